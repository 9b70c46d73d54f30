/*
 * Offers several alias names for showing and hiding the progress dialog. Each show variant ends in
 * ProgressDialogUtil.showProgress and each dismiss variant ends in
 * ProgressDialogUtil.dismissProgress, so a dialog opened under one name can be closed under any
 * other.
 */
package com.elvelin.framework.myshop.util;

import android.app.Activity;

import com.elvelin.framework.util.ProgressDialogUtil;

/**
 * 加载框，各种叫法都落到 ProgressDialogUtil 的同一个对话框上。
 */
public class LoadingDialogUtil {

	public static void show(Activity activity, String message) {
		ProgressDialogUtil.showProgress(activity, message);
	}

	public static void showLoading(Activity activity, String message) {
		show(activity, message);
	}

	public static void showLoadingDialog(Activity activity, String message) {
		show(activity, message);
	}

	public static void showDialog(Activity activity, String message) {
		show(activity, message);
	}

	public static void dismiss() {
		ProgressDialogUtil.dismissProgress();
	}

	public static void dismissLoading() {
		dismiss();
	}

	public static void hideLoading() {
		dismiss();
	}

	public static void dismissLoadingDialog() {
		dismiss();
	}

	public static void dismissDialog() {
		dismiss();
	}
}
