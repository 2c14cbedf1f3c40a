/*
 * Host hooks for recording start, stop and cancel-hint visibility.
 */
package com.evtenor.view.media.record;

public interface OnRecordCallback {
	void onStartRecord();
	void onStopRecord();
	void onShowCancelStateChanged(boolean show);
}
