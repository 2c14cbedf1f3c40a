/*
 * Converts timestamp strings for display and parses day strings into Date.
 */
package com.evtenor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串形式的时间转换
 */
public class DateUtils {

	/**
	 * 毫秒数字符串转为 yyyy-MM-dd HH:mm:ss 格式；不是数字时原样返回
	 */
	public static String strToDateString(String time) {
		try {
			// Non-numeric input, null included, makes parseLong throw NumberFormatException, so
			// "abc" comes back as "abc".
			return HFTimeUtil.getDateTime(Long.parseLong(time));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * yyyy-MM-dd 格式（月、日可以是一位）的字符串转为Date，格式不对时返回null
	 */
	public static Date strToDate(String str) {
		try {
			// A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
