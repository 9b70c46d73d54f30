/*
 * Extends SuperOldActivity with a non-cancelable dialog shown while connectivity is reported lost.
 * onCreate builds the dialog once and starts an UploadLogInfoTask with the inherited tag. Between
 * onResume and onPause a receiver listens for the connectivity-alert broadcast and shows the
 * dialog. onPause hides the dialog and unregisters the receiver. Retry waits 500 ms, then starts
 * CheckConnectivityService and hides the dialog if NetworkUtil reports a connection. Exit or Back
 * closes every activity through ActivityStackManager.
 */
package com.elvelin.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.elvelin.framework.ActivityStackManager;
import com.elvelin.framework.bounty.adapter.UploadLogInfoTask;
import com.elvelin.framework.service.CheckConnectivityService;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

/** 
 * <b>功能描述：<b>SuperOldActivity的扩展，网络断开时弹出提示框<br/>
 * */
public class SuperActivity extends SuperOldActivity {
	/**
	 * Created in onCreate, so show and dismiss guard against null.
	 */
	private AlertDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAlertDialog();
		// Runs on every onCreate, including when the activity is recreated.
		new UploadLogInfoTask().execute(tag);
	}
	
	/**
	 * 初始化默认提示框
	 */
	private void initAlertDialog() {
		dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
		// Back does not cancel the dialog; the key listener below handles it instead.
		dialog.setCancelable(false);
		// Inflated with no parent, since AlertDialog.setView supplies the container.
		final View retryView = LayoutInflater.from(this).inflate(R.layout.dialog_connectivity, null);
		retryView.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the button row for a progress bar for the 500 ms wait.
				retryView.findViewById(R.id.retry_layout).setVisibility(View.INVISIBLE);
				retryView.findViewById(R.id.retry_progressbar).setVisibility(View.VISIBLE);
				// 延时0.5秒后再检查网络
				Handler retryHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						retryView.findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
						retryView.findViewById(R.id.retry_progressbar).setVisibility(View.INVISIBLE);
						// If still offline, the row comes back and the dialog stays open for
						// another try.
						if (NetworkUtil.isConnected()) {
							SuperActivity.this.startService(new Intent(
									MaisidiApplication.getInstance(),
									CheckConnectivityService.class));
							SuperActivity.this.dismiss();
						}
					}

				};
				retryHandler.sendEmptyMessageDelayed(0, 500);
			}
		});
		retryView.findViewById(R.id.retry_exit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SuperActivity.this.stop();
			}
		});
		dialog.setView(retryView);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Both key down and key up reach this listener. Checking ACTION_UP makes one press
				// exit once, and returning false leaves the event unconsumed.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
					SuperActivity.this.stop();
				}
				return false;
			}
		});
		
	}
	
	/**
	 * 退出APP
	 */
	private void stop(){
		dismiss();
		ActivityStackManager.getInstance().finishAll();
	}
	
	/**
	 * 弹出网络断开警告
	 */
	private void show(){
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 隐藏网络断开警告
	 */
	private void dismiss(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	private BroadcastReceiver superReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the connectivity action shows the dialog. The flick action registered in
			// onResume arrives here and does nothing.
			if (intent != null && intent.getAction().equals("com.u3c4u.b2bapp.ACTION_CONNECTVITY_ALERT")) {
				show();
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u3c4u.b2bapp.ACTION_CONNECTVITY_ALERT");
		filter.addAction("com.u3c4u.b2bapp.ACTION_FLICK_ALERT");
		// Paired with unregisterReceiver in onPause, so alerts are shown only while this activity
		// is in the foreground.
		registerReceiver(superReceiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		dismiss();
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, so the failure is caught and only logged.
			unregisterReceiver(superReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
