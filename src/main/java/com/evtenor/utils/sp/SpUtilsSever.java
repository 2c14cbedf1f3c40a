/*
 * Typed put and get on the hf_server_data SharedPreferences file, reusing the type dispatch from
 * SpUtils. This class has no clear, and the clear methods of the other two classes touch only
 * their own files.
 */
package com.evtenor.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 服务器切换设置的SharedPreferences（测试服务器开关、地址、端口、开发者模式）
 */
public class SpUtilsSever {

	/** 保存的文件名 */
	private static final String FILE_NAME = "hf_server_data";

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		SpUtils.putValue(editor, key, object);
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		return SpUtils.getValue(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
	}
}
