/*
 * Turns millisecond timestamps into display strings and calendar fields, using the default locale
 * and time zone. The relative formatters take midnight of the current day from getToday0AmMS, turn
 * it and the target into day-of-year numbers with getDayOfYear, and pick a pattern from their
 * difference. Each method builds its own SimpleDateFormat or Calendar, so calls share no state.
 */
package com.evtenor.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.jnxq.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
@SuppressLint("NewApi")
public class HFTimeUtil {
	/**
	 * 格式化时间为 :yyyy-MM-dd HH:mm:ss 模式
	 */
	public static String getDateTime(long time) {
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sfd.format(new Date(time));
	}

	/**
	 * 格式化时间为：yyyy-MM-dd 模式
	 */
	public static String getDate(long time) {
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sfd.format(new Date(time));
	}

	/**
	 * 格式化时间为：dd 模式
	 */
	public static String getDay(long time) {
		SimpleDateFormat sfd = new SimpleDateFormat("dd", Locale.getDefault());
		return sfd.format(new Date(time));
	}

	// 返回今年是第几天
	private static int getDayOfYear(long millis) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		Date date = new Date(millis);
		calendar.setTime(date);
		// Yields 1 for January 1 and up to 366; the year is not part of the result, so callers
		// compare positions within a year only.
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 格式化时间：今天之内为 HH:mm，否则为 yyyy-MM-dd HH:mm:ss
	 * @param time 要转换的时间
	 */
	public static String getFormatData(Long time) {
		long timeCurrent = getToday0AmMS();
		String strFormat;
		int dayCurrent = getDayOfYear(timeCurrent);
		int dayTarget = getDayOfYear(time);
		// Only a difference of 0 passes the test below, e.g. today and the target both on day 120;
		// a later day (negative) or any earlier day gets the full pattern.
		int intervalDay = dayCurrent - dayTarget;
		Log.e("当前", "当前时间 " + timeCurrent + " " + time + " " + dayTarget + " " + getDayOfYear(timeCurrent) + " " + intervalDay);
		if (intervalDay < 1 && intervalDay >= 0) {// 今天之内
			strFormat = "HH:mm";
		} else {
			strFormat = "yyyy-MM-dd HH:mm:ss";
		}

		SimpleDateFormat sfd = new SimpleDateFormat(strFormat, Locale.getDefault());

		return sfd.format(new Date(time));
	}

	/**
	 * 格式化时间：昨天、前天、星期几、HH:mm 或 yyyy-MM-dd
	 * @param time 时间戳
	 */
	@SuppressLint("NewApi")
	public static String getFormatTime(Long time) {
		long time_current = getToday0AmMS();
		int day_current = getDayOfYear(time_current);
		int day_target = getDayOfYear(time);
		// Example: today is day 120 and the target is on day 117, giving 3, which takes the
		// weekday branch and returns the localized long day name.
		int interval = day_current - day_target;

		String value = "";
		if (interval == 1) {// 昨天
			value = HFApplication.getContext().getString(R.string.yesterday);
		} else if (interval == 2) {// 前天
			value = HFApplication.getContext().getString(R.string.the_day_before_yesterday);
		} else if (interval >= 3 && interval <= 7) {// XXXday,from yesterday
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			Date date = new Date(time);
			calendar.setTime(date);
			value = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		} else if (interval <= 7 && interval >= 0) {
			// hh:mm
			SimpleDateFormat sfd = new SimpleDateFormat("HH:mm", Locale.getDefault());
			// Reached only for 0, since 1 through 7 are taken by the branches above; negative
			// differences and those over 7 fall through to the date pattern.
			value = sfd.format(new Date(time));
		} else {
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			value = sfd.format(new Date(time));
		}

		return value;
	}

	/**
	 * 返回月份
	 */
	public static int getMonth(long time) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		Date date = new Date(time);
		calendar.setTime(date);
		// Calendar.MONTH counts from 0, so January yields 0 and December 11.
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * 获取0点时间戳
	 */
	private static long getToday0AmMS() {
		// Starts from now and zeroes the hour, minute, second and millisecond fields, giving the
		// start of today.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static int getYear(long time) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		Date date = new Date(time);
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

}
