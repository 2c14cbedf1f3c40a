/*
 * Wraps one proximity screen-off wake lock created in the constructor; enable and disable acquire
 * and release it, and both do nothing when the device does not support that lock level.
 */
package com.evtenor.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * 播放语音时的距离感应：靠近耳朵时由系统关闭屏幕，离开后恢复（需要WAKE_LOCK权限）
 */
public class ProximitySensorManager {

	private static final String TAG = "ProximitySensorManager";
	private PowerManager.WakeLock mProximityWakeLock;

	public ProximitySensorManager(Context context) {
		PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		if (pm != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
			mProximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
			// The lock is not reference counted and acquire is skipped while it is held, so any
			// number of enable calls needs only one disable.
			mProximityWakeLock.setReferenceCounted(false);
		}
	}

	/**
	 * 开始监听距离感应
	 */
	public void enable() {
		if (mProximityWakeLock != null && !mProximityWakeLock.isHeld()) {
			try {
				mProximityWakeLock.acquire();
			} catch (SecurityException e) {
				Log.e(TAG, "没有WAKE_LOCK权限", e);
			}
		}
	}

	/**
	 * 停止监听距离感应
	 * 
	 * @param waitForFarState 为true时等到离开后才恢复屏幕
	 */
	public void disable(boolean waitForFarState) {
		if (mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
			// With the flag, the screen stays off until the sensor reports nothing near; 0
			// releases the lock at once.
			mProximityWakeLock.release(waitForFarState ? PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY : 0);
		}
	}
}
