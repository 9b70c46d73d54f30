/*
 * A base Fragment that gives subclasses toast helpers and one managed progress dialog. The toast
 * helpers post a Message to the application's shared Handler, with what 0 for text or a resource
 * id and 1 for a custom object; that Handler does the showing. showProgressDialog replaces any
 * dialog already open, and onDestroyView closes it. The remaining lifecycle overrides only call
 * super.
 */
package com.elvelin.framework.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

public class SuperFragment extends Fragment {
	/**
	 * The simple name of the runtime subclass, not of SuperFragment.
	 */
	private String tag = getClass().getSimpleName();
	public ProgressDialog mProgressDialog;

	public void showToast(String msg) {
		Handler handler = MaisidiApplication.getInstance().handler;
		Message msgs = handler.obtainMessage(0, msg);
		handler.sendMessage(msgs);
	}
	public void showToast(int resId) {
		Handler handler = MaisidiApplication.getInstance().handler;
		// Here obj is a boxed Integer, while the String overload sends a String, both with what 0.
		Message msgs = handler.obtainMessage(0, resId);
		handler.sendMessage(msgs);
	}
	public void showToastCustom(Object o) {
		Handler handler = MaisidiApplication.getInstance().handler;
		Message msgs = handler.obtainMessage(1, o);
		handler.sendMessage(msgs);
	}
	/**显示进度条对话框不能退出*/
	public void showProgressDialog(int resId) {
		showProgressDialog(resId, false);
	}
	/**
	 * 显示进度条对话框
	 * @param resId 提示文本
	 * @param canCancelAble 是否能点击返回键退出
	 */
	public void showProgressDialog(int resId, boolean canCancelAble) {
		// If getString throws, for example when the fragment is detached or the id is missing, str
		// stays null. The String overload then falls back to R.string.loading.
		String str = null;
		try {
			str = getString(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgressDialog(str, canCancelAble);
	}
	/**
	 * 显示进度条对话框
	 * @param msg 提示文本
	 * @param canCancelAble 是否能点击返回键退出
	 */
	public void showProgressDialog(String msg, boolean canCancelAble) {
		// Closing the previous dialog first keeps a second call from leaving an earlier dialog on
		// screen with its reference overwritten.
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(getActivity());
		// A null or empty msg shows the loading text; for example, showProgressDialog("", true)
		// shows R.string.loading.
		mProgressDialog.setMessage(TextUtils.isEmpty(msg)?getString(R.string.loading):msg);
		mProgressDialog.setCancelable(canCancelAble);
		mProgressDialog.show();
	}
	
	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		// Closes the dialog before the view is torn down, so it does not outlive the fragment's
		// view on the activity window.
		hideProgressDialog();
		super.onDestroyView();
	}

}
