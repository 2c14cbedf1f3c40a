/*
 * Static helpers for time text and file bytes: formatting dates and second counts, turning epoch
 * seconds into relative labels from string resources, parsing minute-second marks and GMT
 * timestamps, and reading a whole file. TIME_FORMAT is shared across calls, while getDate replaces
 * formatBuilder on each call.
 */
package com.evtenor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.jnxq.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeRender {
	private static final String LOGTAG = TimeRender.class.getSimpleName();
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"mm:ss");
	private static final int SECONDS_PER_HOUR = 60 * 60;
	private static final int SECONDS_PER_MINUTE = 60;
	private static SimpleDateFormat formatBuilder;
	
	private static final int MINUTES_PER_HOUR = 60;
	
	public static String formatDateDT(Date date) {
		if (date == null) return null;
		SimpleDateFormat formater =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formater.format(date);
	}
	
	/**
	 * Treats duration as seconds and keeps minutes modulo 60 plus seconds; e.g. 3725 gives 62 % 60
	 * = 2 minutes and 5 seconds, "02:05". Zero or negative gives "00:00".
	 */
	public static String formatTime(long duration) {
		Date date = new Date();
		String time = null;
		if (duration <= 0) {
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			time = formateTime(date);
		} else {
			int minutes, seconds;
			minutes = (int) duration / (SECONDS_PER_MINUTE);
			minutes = minutes % MINUTES_PER_HOUR;
			seconds = (int) duration % SECONDS_PER_MINUTE;
			date.setMinutes(minutes);
			date.setSeconds(seconds);
			time = formateTime(date);
		}
		return time;
	}

	public static String formateTime(Date date) {
		return TIME_FORMAT.format(date);
	}

	/**
	 * Returns null when the file is missing or a read fails, otherwise its full contents read in
	 * 1024-byte chunks.
	 */
	public static byte[] getBytes(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	public static String getDate() {
		return getDate("hh:mm:ss");
	}
	
	public static String getDate(String format) {
		formatBuilder = new SimpleDateFormat(format);
		return formatBuilder.format(new Date());
	}
	
	public static String getDateFromSeconds(Context context, String second) {
		Resources res = context.getResources();
		String date = "";
		long sent = 0;
		if (TextUtils.isEmpty(second)) {
			return "";
		} else {
			// Input is epoch seconds; Long.parseLong throws NumberFormatException here on
			// non-numeric text.
			sent = 1000 * (Long.parseLong(second));// 转换成毫秒
		}
		long now = System.currentTimeMillis();
		long d = now - sent;
		// Thresholds are two days, one day and one hour in milliseconds; anything older than two
		// days shows month-day.
		if (d > 172800000) {
			Date d2 = new Date();
			try {
				d2.setTime(sent);
			} catch (NumberFormatException e) { // 以下代码没有被执行
				Log.d(LOGTAG, e.toString());
				return "";
			}
			SimpleDateFormat s = new SimpleDateFormat("MM-dd");
			date = s.format(d2);
		} else if (d > 86400000) { // 向前一天，提示一天
			date = res.getString(R.string.yesterday);
		} else if (d > 3600000) {
			// Hours and minutes round up by adding 1; e.g. 90 minutes is 5,400,000 ms, giving 1 +
			// 1 = 2 hours.
			long hour = ((d / 3600000) + 1);
			date = hour + " " + res.getString(R.string.before_hour);
		} else {
			long minute = ((d / 60000) + 1);
			date = minute + " " + res.getString(R.string.before_minute);
		}
		return date;
	}
	
	/**
	 * Parses marks like 3'20" as minutes before the apostrophe and seconds before the double
	 * quote: 3 * 60 + 20 = 200; without an apostrophe only minutes count.
	 */
	public static int getSencond(String str){   
	      String [] times = str.split("'");
	      Log.i("info", "str.length:"+str.length());
	       int num_m = 60 * Integer.parseInt(times[0]);
	      if (times.length > 1) {
	       String [] ss = times[1].split("\"");  
	       return num_m + Integer.parseInt(ss[0]);
	      } else {
	       return num_m;
	      }
	       
	  }
	
	public static String getTime(final long time) {
		// Any time above 58 shows as 60", otherwise the value modulo 60 followed by a double
		// quote.
		return (time > 58) ? "60\"" : (time % 60) + "\"";
	}
	
	public static long getTimestamp(final String time) {
		// Empty input or a parse failure returns the current time; a trailing Z is removed and the
		// rest is read as GMT.
		long timestamp = System.currentTimeMillis();
		if (!TextUtils.isEmpty(time)) {
			String str = time.replaceAll("Z", "");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				timestamp = sdf.parse(str).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return timestamp;
	}
	
}
