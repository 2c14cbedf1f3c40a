/*
 * Classifies the active connection as none, 2G, 3G-or-better or Wi-Fi by its type and, for mobile
 * networks, its subtype.
 */
package com.evtenor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型判断
 */
public class NetWorkUtil {

	/** 没有网络 */
	private static final int NETWORKTYPE_INVALID = 0;
	/** 2G网络 */
	private static final int NETWORKTYPE_2G = 2;
	/** 3G及以上网络 */
	private static final int NETWORKTYPE_3G = 3;
	/** wifi网络 */
	private static final int NETWORKTYPE_WIFI = 4;

	/**
	 * 获取当前网络类型
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service, no active network or one not yet connected all give
		// NETWORKTYPE_INVALID.
		if (info == null || !info.isConnected()) {
			return NETWORKTYPE_INVALID;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORKTYPE_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			switch (info.getSubtype()) {
			// Only these older subtypes count as 2G; every other mobile subtype, unknown ones
			// included, falls to NETWORKTYPE_3G.
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NETWORKTYPE_2G;
			default:
				return NETWORKTYPE_3G;
			}
		}
		// 其它类型（以太网等）按wifi处理
		return NETWORKTYPE_WIFI;
	}
}
