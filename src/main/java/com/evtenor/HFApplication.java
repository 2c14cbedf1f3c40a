/*
 * Holds the one application object and its application Context in static fields set in onCreate,
 * and lets any screen post work to the main looper, now or after a delay, or queue it on one
 * background thread. The statics stay null until onCreate has run, so nothing may read them
 * earlier.
 */
package com.evtenor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evtenor.utils.ProximitySensorManager;
import com.evtenor.view.media.LinxunCoreUiHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局Application：提供全局Context，以及主线程/后台线程的执行方法
 */
public class HFApplication extends Application {

	/** 系统版本号 */
	public static int SDK_INT = Build.VERSION.SDK_INT;

	private static HFApplication instance;
	private static Context mContext;

	/** 主线程Handler */
	private Handler mUiHandler = new Handler(Looper.getMainLooper());
	/** 后台线程，任务按提交顺序执行 */
	private ExecutorService mBackground = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();
		// 播放语音时的距离感应：LinxunCoreUiHelper播放时开启，停止或聊天页面暂停时关闭
		LinxunCoreUiHelper.setSensorManager(new ProximitySensorManager(this));
	}

	public static HFApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * 投递到主线程执行
	 */
	public void runOnUiThread(Runnable runnable) {
		mUiHandler.post(runnable);
	}

	/**
	 * 延时在主线程执行
	 */
	public void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
		mUiHandler.postDelayed(runnable, delayMillis);
	}

	/**
	 * 移除尚未执行的主线程任务
	 */
	public void removeOnUiThreadRunable(Runnable runnable) {
		// Removes only pending posts of this same Runnable object; one that is already running is
		// not stopped.
		mUiHandler.removeCallbacks(runnable);
	}

	/**
	 * 在后台线程执行
	 */
	public void runInBackground(Runnable runnable) {
		mBackground.execute(runnable);
	}
}
