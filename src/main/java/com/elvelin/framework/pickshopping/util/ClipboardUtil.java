/*
 * Small money and clipboard helpers: price formatting, lenient parsing of typed amounts, and
 * copying text with a confirmation message.
 */
package com.elvelin.framework.pickshopping.util;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.u3c4u.b2bapp.MaisidiApplication;

import java.text.DecimalFormat;

public class ClipboardUtil {
	static ClipboardManager clipboardManager = null;
	
	/**
	 * Always two decimals and at least one integer digit: 3.5 gives "3.50", 0.5 gives "0.50".
	 */
	public static String formatPrice(double price) {
		DecimalFormat df = new DecimalFormat("##0.00");
		String result = df.format(price);
		return result;
	}

	/** A typed amount; empty or unreadable text (such as ".") counts as 0. */
	public static double parseMoney(String text) {
		try {
			return TextUtils.isEmpty(text) ? 0d : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0d;
		}
	}
	
	public static void copyText(Activity activity, String text) {
		// The manager is cached in a static field from the first activity passed in and reused by
		// later calls.
		if(clipboardManager == null) {
			clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		clipboardManager.setText(text);
		MaisidiApplication.getInstance().handler.obtainMessage(3,"复制成功").sendToTarget();
	}
}
