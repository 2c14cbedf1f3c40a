/*
 * A small stand-in for the afinal library (net.tsz.afinal), which no registry serves, written
 * from this app's calls: FinalHttp calls these on the main thread; subclasses override them and
 * call super.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** count: total bytes to send, current: bytes sent so far. */
	public void onLoading(long count, long current) {
	}

	/** t: the reply text. */
	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status code, or 0 when no reply came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
