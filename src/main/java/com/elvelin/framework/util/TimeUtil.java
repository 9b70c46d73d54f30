/*
 * Formats and parses times with SimpleDateFormat in the Chinese locale, converts the server's
 * "/Date(millis)/" text, and builds Chinese relative labels. Day boundaries come from Calendar in
 * the device's default time zone, and parse failures become 0 millis.
 */
package com.elvelin.framework.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化与解析。
 */
public class TimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static String formatTime(String pattern, long millis) {
		// A new formatter each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** 按 pattern 解析，失败返回 0 */
	public static long parseTime(String pattern, String text) {
		try {
			// Any failure, including null text or a pattern mismatch, gives 0.
			// formatRelativeTimeFromString then formats that 0 through the date branch.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** 服务器的 "/Date(毫秒)/" 按 pattern 格式化；不带括号的文本原样返回 */
	public static String formatServerTime(String pattern, String text) {
		if (text == null || text.indexOf('(') < 0) {
			return text;
		}
		// Takes the digits between '(' and ')': "/Date(0)/" is formatted as epoch millis 0.
		return formatTime(pattern, Long.parseLong(text.substring(text.indexOf('(') + 1, text.indexOf(')'))));
	}

	/** millis 所在那天 0 点 */
	public static long getDayStart(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Truncates to local midnight of the same day; all four fields must be cleared, or the
		// leftover minutes, seconds and millis would remain.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 刚刚 / n分钟前 / n小时前 / 昨天 / yyyy-MM-dd */
	public static String formatRelativeTime(long millis) {
		long now = System.currentTimeMillis();
		long diff = now - millis;
		// A future time gives a negative diff and so also shows "刚刚".
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			// Integer division rounds down: 90 s ago gives "1分钟前".
			return diff / MINUTE + "分钟前";
		} else if (millis >= getDayStart(now)) {
			return diff / HOUR + "小时前";
		} else if (millis >= getDayStart(now) - 24 * HOUR) {
			return "昨天";
		}
		return formatTime("yyyy-MM-dd", millis);
	}

	/** 文本为 yyyy/MM/dd HH:mm:ss */
	public static String formatRelativeTimeFromString(String timestamp) {
		return formatRelativeTime(parseTime("yyyy/MM/dd HH:mm:ss", timestamp));
	}

	/** 聊天时间：当天 HH:mm，否则 yyyy-MM-dd HH:mm */
	public static String formatChatTime(long millis) {
		// Times from today show only HH:mm; anything earlier, or a future day, shows the full
		// date.
		return formatTime(millis >= getDayStart(System.currentTimeMillis()) ? "HH:mm" : "yyyy-MM-dd HH:mm", millis);
	}
}
