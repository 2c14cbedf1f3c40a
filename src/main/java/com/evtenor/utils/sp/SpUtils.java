/*
 * Stores single values in the hf_user_data SharedPreferences file. putValue and getValue pick the
 * typed editor or getter from the runtime type of the value or default, and SpUtilsPublic and
 * SpUtilsSever reuse them for their own files.
 */
package com.evtenor.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户数据的SharedPreferences（清除缓存、数据库升级时一起清空）
 */
public class SpUtils {

	/** 保存的文件名 */
	private static final String FILE_NAME = "hf_user_data";

	/**
	 * 保存数据，按值的类型选择写入方法
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		putValue(editor, key, object);
		// commit writes synchronously, so put and clear block the calling thread until the file is
		// written.
		editor.commit();
	}

	/**
	 * 读取数据，按默认值的类型选择读取方法
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		return getValue(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
	}

	/**
	 * 清除所有数据
	 */
	public static void clear(Context context) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	static void putValue(SharedPreferences.Editor editor, String key, Object object) {
		// Checks run in order on the runtime type. Null removes the key, and any other type, such
		// as a Double 1.5, is stored through toString as the String "1.5", to be read back with a
		// String default.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object == null) {
			editor.remove(key);
		} else {
			editor.putString(key, object.toString());
		}
	}

	static Object getValue(SharedPreferences sp, String key, Object defaultObject) {
		// The default decides the getter, so it must match the stored type; reading an int key
		// with a String default makes SharedPreferences throw ClassCastException.
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else {
			return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
		}
	}
}
