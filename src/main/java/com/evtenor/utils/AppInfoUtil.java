/*
 * Static helpers for vibration, screen state and foreground checks; vibrate uses the application
 * context, and the others use the context the caller passes.
 */
package com.evtenor.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.Vibrator;

import com.evtenor.HFApplication;

/**
 * 设备与应用状态相关工具
 */
public class AppInfoUtil {

	/**
	 * 震动指定的毫秒数
	 */
	@SuppressWarnings("deprecation")
	public static void vibrate(long milliseconds) {
		Vibrator vibrator = (Vibrator) HFApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}

	/**
	 * 屏幕是否亮着
	 */
	@SuppressWarnings("deprecation")
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Reports the screen as on when no PowerManager is available.
		return pm == null || pm.isScreenOn();
	}

	/**
	 * 应用是否已退到后台
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		// Simply negates HFUtil.isAppOnForeground.
		return !HFUtil.isAppOnForeground();
	}
}
