/*
 * Formatting goes through TimeUtil with one of two patterns. toMillis chooses its path by whether
 * the text contains an opening parenthesis.
 */
package com.elvelin.framework.pickshopping.util;

import com.elvelin.framework.util.TimeUtil;

/**
 * 商品特价/限购日期：服务器的 "/Date(毫秒)/" 转成 yyyy-MM-dd HH:mm:ss，比较时再转回毫秒。
 */
public class DateUtil {
	private static final String DATE = "yyyy-MM-dd";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	public static String formatDate(String serverDate) {
		return TimeUtil.formatServerTime(TIME, serverDate);
	}

	public static String parseDate(String serverDate) {
		return formatDate(serverDate);
	}

	public static String today() {
		return TimeUtil.formatTime(DATE, System.currentTimeMillis());
	}

	public static String getCurrentTime() {
		return TimeUtil.formatTime(TIME, System.currentTimeMillis());
	}

	public static String getCurrentDate() {
		return getCurrentTime();
	}

	/** 日期文本（yyyy-MM-dd[ HH:mm:ss]，"/" 分隔亦可，或 "/Date(毫秒)/"）转毫秒，失败为 0 */
	public static long toMillis(String date) {
		if (date == null) {
			return 0;
		}
		if (date.indexOf('(') >= 0) {
			int start = date.indexOf('(') + 1;
			int end = date.indexOf(')', start);
			if (end < 0) {
				return 0;
			}
			String ms = date.substring(start, end);
			// A trailing offset after the milliseconds is cut, e.g. 1500000000000+0800 keeps
			// 1500000000000; tz > 0 keeps a leading minus as part of a negative number.
			int tz = Math.max(ms.lastIndexOf('+'), ms.lastIndexOf('-'));
			if (tz > 0) {
				ms = ms.substring(0, tz);
			}
			try {
				return Long.parseLong(ms.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		// Text longer than 10 characters is parsed as date and time, otherwise as date only, after
		// slashes become dashes.
		return TimeUtil.parseTime(date.length() > 10 ? TIME : DATE, date.replace('/', '-'));
	}

	public static long parseTime(String date) {
		return toMillis(date);
	}
}
