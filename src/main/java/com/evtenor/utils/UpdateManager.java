/*
 * Checks a server for a newer build. checkUpdate fetches a Properties text on a background thread
 * and passes the parsed result to HFApplication's runOnUiThread. There, onChecked on the singleton
 * compares versionCode with the installed package and shows an AlertDialog whose positive button
 * opens the download url. The dialog is kept in mDialog so that a later check or exitDialog can
 * close it. With isAuto true, failures and up-to-date results stay silent.
 */
package com.evtenor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.HFApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * 版本更新检查：GET checkVerUrl，返回Properties格式的文本
 * 
 * <pre>
 * versionCode=2
 * versionName=1.1
 * url=http://.../new.apk
 * </pre>
 * 
 * 服务器的versionCode大于本应用的versionCode时弹出更新提示，确定后用浏览器打开url下载。
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";
	private static final int TIMEOUT = 10000;

	private static UpdateManager instance;
	private AlertDialog mDialog;

	public static UpdateManager getUpdateManager() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * 检查更新
	 * 
	 * @param activity 显示提示的界面
	 * @param url 版本检查地址
	 * @param isAuto true：自动检查，已是最新版本或检查失败时不提示；false：用户手动检查，每种结果都提示
	 */
	public static void checkUpdate(final Activity activity, final String url, final boolean isAuto) {
		if (TextUtils.isEmpty(url)) {
			if (!isAuto) {
				T.showShort(activity, "检查更新失败");
			}
			return;
		}
		// The request runs on its own thread, named after TAG, because Android rejects network
		// access on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Properties version = getServerVersion(url);
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getUpdateManager().onChecked(activity, version, isAuto);
					}
				});
			}
		}, TAG).start();
	}

	/**
	 * 关闭更新提示框
	 */
	public void exitDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	private static Properties getServerVersion(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200, and any exception below, returns null, which onChecked
			// treats as a failed check.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Properties version = new Properties();
			try {
				// Loading through a UTF-8 Reader keeps non-ASCII text such as versionName intact;
				// Properties.load on a raw stream would read ISO-8859-1.
				version.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
			return version;
		} catch (Exception e) {
			Log.e(TAG, "检查更新失败", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void onChecked(final Activity activity, Properties version, boolean isAuto) {
		// The activity may have started finishing while the request ran; in that case nothing is
		// shown.
		if (activity.isFinishing()) {
			return;
		}
		int serverCode;
		int localCode;
		try {
			// A null version or a missing versionCode throws NullPointerException, and a
			// non-numeric value throws NumberFormatException; both end in the catch below. A value
			// of " 3 " trims to 3.
			serverCode = Integer.parseInt(version.getProperty("versionCode").trim());
			localCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// 没有结果或格式不对
			if (!isAuto) {
				T.showShort(activity, "检查更新失败");
			}
			return;
		}
		final String apkUrl = version.getProperty("url");
		// Equal codes count as current, so server 2 against local 2 gives no prompt; so does a
		// missing url.
		if (serverCode <= localCode || TextUtils.isEmpty(apkUrl)) {
			if (!isAuto) {
				T.showShort(activity, "当前已是最新版本");
			}
			return;
		}
		exitDialog();
		mDialog = new AlertDialog.Builder(activity).setTitle("发现新版本 " + version.getProperty("versionName", ""))
				.setMessage("是否下载并安装新版本？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
						} catch (ActivityNotFoundException e) {
							T.showShort(activity, "没有找到可以下载的应用");
						}
					}
				}).setNegativeButton("以后再说", null).create();
		mDialog.show();
	}
}
