/*
 * Records uncaught exceptions as text files in the app's private crash folder and uploads them on
 * a later call to sendPreviousReportsToServer. init must run first, because it stores the context
 * used to locate the folder and chains to the previously installed handler. The upload runs on its
 * own thread and deletes a file only after the server answers 200, so failed reports stay for the
 * next attempt.
 */
package com.evtenor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 未捕获异常处理：把崩溃信息保存为文件，下次启动时发送到reportErrorUrl，然后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final String CRASH_DIR = "crash";
	private static final String CRASH_SUFFIX = ".log";

	/**
	 * Eagerly created singleton; the same instance is both the registered handler and the report
	 * sender.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 注册为默认的未捕获异常处理器
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		// Guards against a second init: without it, mDefaultHandler would become this handler and
		// uncaughtException would call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Saving is wrapped in a Throwable catch, so a failure while writing the file still lets
		// the previous handler run.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable e) {
			Log.e(TAG, "保存崩溃信息失败", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 把之前保存的崩溃报告发送到服务器，发送成功的删除
	 */
	public void sendPreviousReportsToServer() {
		// Uses mContext through getCrashDir, so init must have run; nothing is started when no URL
		// is configured or the folder is empty.
		final String url = HFUtil.initConfig().getReportErrorUrl();
		final File[] reports = getCrashDir().listFiles();
		if (TextUtils.isEmpty(url) || reports == null || reports.length == 0) {
			return;
		}
		// Network work runs off the calling thread, since Android rejects network access on the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (File report : reports) {
					// Only .log files are sent; other files in the folder are left alone.
					if (report.getName().endsWith(CRASH_SUFFIX) && postReport(url, report)) {
						report.delete();
					}
				}
			}
		}, TAG).start();
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The report is key=value lines for time, package, version, device, SDK and thread,
		// followed by the stack trace.
		pw.println("time=" + HFTimeUtil.getDateTime(System.currentTimeMillis()));
		PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		pw.println("package=" + mContext.getPackageName());
		pw.println("versionName=" + pi.versionName);
		pw.println("versionCode=" + pi.versionCode);
		pw.println("model=" + Build.MANUFACTURER + " " + Build.MODEL);
		pw.println("sdk=" + Build.VERSION.SDK_INT);
		pw.println("thread=" + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		// The name carries the current millisecond, so each crash gets its own file.
		OutputStream out = new FileOutputStream(new File(getCrashDir(), "crash-" + System.currentTimeMillis()
				+ CRASH_SUFFIX));
		try {
			out.write(sw.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private boolean postReport(String url, File report) {
		HttpURLConnection conn = null;
		try {
			byte[] body = UploadFileUtil.readFile(report.getPath());
			if (body == null) {
				return false;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			// Fixed-length mode sends the body with a Content-Length header instead of buffering
			// or chunking it.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e(TAG, "发送崩溃报告失败", e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private File getCrashDir() {
		File dir = new File(mContext.getFilesDir(), CRASH_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
