/*
 * Keeps at most one progress dialog in a static field. showProgress dismisses any earlier dialog
 * before creating a new one, and dismissProgress may be called even when nothing is shown.
 */
package com.elvelin.framework.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载进度框。
 */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	public static void showProgress(Context context, String message) {
		dismissProgress();
		// The context must be able to show a window, such as an Activity.
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismissProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog is not showing, so the next call never reuses a stale
		// dialog.
		dialog = null;
	}
}
