/*
 * Keeps one shared Toast so only one message is on screen at a time. Each show cancels the
 * previous toast before making a new one, and calls from non-main threads are re-posted to the
 * main thread through a Handler on the main looper.
 */
package com.evtenor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast统一管理类，同一时间只显示一个Toast；非主线程调用时转到主线程显示
 */
public class T {

	private static Toast mToast;
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 短时间显示Toast
	 */
	public static void showShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * 短时间显示Toast
	 */
	public static void showShort(Context context, int resId) {
		show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * 长时间显示Toast
	 */
	public static void showLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	/**
	 * 隐藏当前的Toast
	 */
	public static void hideToast() {
		// Even the cancel is posted, so it runs after any show a worker thread queued earlier, and
		// mToast is only touched on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}
			}
		});
	}

	private static void show(final Context context, final CharSequence message, final int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					show(context, message, duration);
				}
			});
			return;
		}
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), message, duration);
		mToast.show();
	}
}
