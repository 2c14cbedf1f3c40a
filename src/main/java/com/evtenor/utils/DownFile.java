/*
 * Downloads a URL to a file on a new thread, writing into a .tmp sibling and renaming it over the
 * target only after the whole body has arrived. Any exception, a non-200 status included, goes to
 * onFailure instead of onSuccess.
 */
package com.evtenor.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP下载文件到本地，在后台线程中执行，结果通过downStatusListener回调（回调也在该线程）
 */
public class DownFile {

	private static final String TAG = DownFile.class.getSimpleName();
	private static final int TIMEOUT = 15000;

	/**
	 * 下载资源
	 * 
	 * @param url 下载地址
	 * @param filePath 保存的本地路径，已存在时覆盖
	 * @param listener 下载状态监听
	 */
	public void downloadRes(final String url, final String filePath, final HfFileStorage.downStatusListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = download(url, filePath);
					if (listener != null) {
						listener.onSuccess(file);
					}
				} catch (Exception e) {
					Log.e(TAG, "下载失败 " + url, e);
					if (listener != null) {
						listener.onFailure(e, e.getMessage());
					}
				}
			}
		}, TAG).start();
	}

	private File download(String url, String filePath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		InputStream in = null;
		OutputStream out = null;
		File file = new File(filePath);
		// 先写临时文件，完整下载后再改名，避免留下不完整的文件
		File tmp = new File(filePath + ".tmp");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closed before the rename so all data is on disk; setting it to null keeps the
			// finally block from closing it twice.
			out.close();
			out = null;
			// The old file is removed first because File.renameTo can fail when the target exists.
			if (file.exists()) {
				file.delete();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed: " + file);
			}
			return file;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			// After a successful rename the .tmp no longer exists and this does nothing; after a
			// failure it removes the partial download.
			tmp.delete();
			conn.disconnect();
		}
	}
}
