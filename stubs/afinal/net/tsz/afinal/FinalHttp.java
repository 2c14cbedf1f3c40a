/*
 * A small stand-in for the afinal library (net.tsz.afinal), which no registry serves, written
 * from this app's calls: post(url, params, callBack) sends the params as a multipart/form-data
 * POST over HttpURLConnection off the main thread, and hands the progress, the reply text or the
 * failure to the callback on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/** afinal's default timeout and progress rate. */
	private static final int TIMEOUT = 10 * 1000;
	private static final long LOADING_RATE = 1000;
	private static final String CHARSET = "UTF-8";

	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				doPost(handler, url, params, callBack);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T> void doPost(Handler handler, String url, AjaxParams params, final AjaxCallBack<T> callBack) {
		HttpURLConnection conn = null;
		try {
			String boundary = "----afinal" + Long.toHexString(System.nanoTime());
			// The body is a list of text heads, each file part going after its head.
			List<byte[]> heads = new ArrayList<byte[]>();
			List<File> files = new ArrayList<File>();
			StringBuilder text = new StringBuilder();
			for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
				text.append("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
						.append(e.getValue()).append("\r\n");
			}
			for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
				text.append("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(e.getKey())
						.append("\"; filename=\"").append(e.getValue().getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream\r\n\r\n");
				heads.add(text.toString().getBytes(CHARSET));
				files.add(e.getValue());
				text.setLength(0);
				text.append("\r\n");
			}
			text.append("--").append(boundary).append("--\r\n");
			heads.add(text.toString().getBytes(CHARSET));

			long count = 0;
			for (byte[] h : heads) {
				count += h.length;
			}
			for (File f : files) {
				count += f.length();
			}

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(count);

			OutputStream out = conn.getOutputStream();
			long current = 0;
			long lastReport = 0;
			byte[] buf = new byte[8 * 1024];
			for (int i = 0; i < heads.size(); i++) {
				out.write(heads.get(i));
				current += heads.get(i).length;
				if (i < files.size()) {
					InputStream in = new FileInputStream(files.get(i));
					try {
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - lastReport >= LOADING_RATE) {
								lastReport = now;
								postLoading(handler, callBack, count, current);
							}
						}
					} finally {
						in.close();
					}
				}
			}
			out.flush();
			out.close();
			postLoading(handler, callBack, count, current);

			final int code = conn.getResponseCode();
			if (code >= 300) {
				final String msg = conn.getResponseMessage();
				final IOException e = new IOException("HTTP " + code + " " + msg);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(e, code, msg);
					}
				});
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try {
				int n;
				while ((n = in.read(buf)) != -1) {
					reply.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			final T result = (T) reply.toString(CHARSET);
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(result);
				}
			});
		} catch (final Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(e, 0, e.getMessage());
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void postLoading(Handler handler, final AjaxCallBack<?> callBack, final long count, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
