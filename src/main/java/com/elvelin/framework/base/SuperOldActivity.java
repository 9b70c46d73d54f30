/*
 * Base activity that registers itself with ActivityStackManager on create and removes itself on
 * destroy. It owns one progress dialog, which each show call replaces and destroy dismisses. A
 * main-looper Handler lets background threads show or hide that dialog by message.
 */
package com.elvelin.framework.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.elvelin.framework.ActivityStackManager;
import com.elvelin.framework.util.ToastUtils;
import com.u3c4u.b2bapp.R;

/**
 * <b>功能描述：<b>所有页面的基类：提示、进度框，并在页面栈中登记<br/>
 */
public class SuperOldActivity extends AppCompatActivity {
	/** 页面名（类名），用于日志和页面访问统计 */
	public String tag = getClass().getSimpleName();
	public ProgressDialog mProgressDialog;
	/** 供后台线程控制进度框：what 0 显示（obj 为提示文本），1 隐藏 */
	public Handler superHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any what other than 0 hides the dialog.
			if (msg.what == 0) {
				showProgressDialog((String) msg.obj);
			} else {
				hideProgressDialog();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass is recorded for finishAll and popTo as long as it calls super.onCreate.
		ActivityStackManager.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-open dialog before the window goes away.
		hideProgressDialog();
		ActivityStackManager.getInstance().remove(this);
		super.onDestroy();
	}

	public void showToast(String msg) {
		ToastUtils.showToast(msg);
	}

	public void showToast(int resId) {
		ToastUtils.showToastResId(resId);
	}

	/** 自定义（居中）Toast */
	public void showToastCustom(String msg) {
		ToastUtils.showStyledToast(msg);
	}

	/** 显示进度条对话框，不能退出 */
	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	public void showProgressDialog(String msg) {
		showProgressDialog(msg, false);
	}

	/**
	 * 显示进度条对话框
	 * @param msg 提示文本，空时显示“加载中”
	 * @param canCancelAble 是否能点击返回键退出
	 */
	public void showProgressDialog(String msg, boolean canCancelAble) {
		// A showing dialog is dismissed first, so at most one is on screen.
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(TextUtils.isEmpty(msg) ? getString(R.string.loading) : msg);
		mProgressDialog.setCancelable(canCancelAble);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		// Does nothing when no dialog was made or it is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
