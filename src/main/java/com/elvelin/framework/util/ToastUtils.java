/*
 * Hands toast requests to the application's shared handler as messages; showing them is left to
 * that handler. Message what 0 carries either a String or an Integer resource id, and what 1
 * carries a String for the centered style.
 */
package com.elvelin.framework.util;

import com.u3c4u.b2bapp.MaisidiApplication;

/** 任意线程显示 toast（经应用的 handler） */
public class ToastUtils {
	public static void showToast(String msg) {
		// obtainMessage reuses a pooled Message, and sendToTarget queues it on the handler's own
		// thread.
		MaisidiApplication.getInstance().handler.obtainMessage(0, msg).sendToTarget();
	}

	public static void showToastResId(int resId) {
		MaisidiApplication.getInstance().handler.obtainMessage(0, resId).sendToTarget();
	}

	/** 居中的 toast */
	public static void showStyledToast(String msg) {
		MaisidiApplication.getInstance().handler.obtainMessage(1, msg).sendToTarget();
	}
}
