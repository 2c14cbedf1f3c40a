/*
 * Same put, get and clear as SpUtils, with the type dispatch shared from SpUtils, but on the
 * separate hf_public_data file, so SpUtils.clear leaves these values in place.
 */
package com.evtenor.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 与用户无关的全局SharedPreferences（地区、考勤卡列表标识、引导页等）
 */
public class SpUtilsPublic {

	/** 保存的文件名 */
	private static final String FILE_NAME = "hf_public_data";

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		SpUtils.putValue(editor, key, object);
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		return SpUtils.getValue(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
	}

	public static void clear(Context context) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
