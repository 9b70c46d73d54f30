/*
 * The receiver is registered in onCreate and removed in onDestroy, so it listens exactly as long
 * as the service lives. CONNECTIVITY_ACTION arrives on every network change, and only a change
 * that leaves no connection sends the alert and stops the service.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.elvelin.framework.util.NetworkUtil;

/**
 * 网络恢复后由 SuperActivity 启动，监视网络：一旦断开就发 ACTION_CONNECTVITY_ALERT，
 * 让当前页面弹出断网提示框，然后停止，等下次恢复时再被启动。
 */
public class CheckConnectivityService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Changes that leave a connection up, such as switching between networks, are ignored.
			if (!NetworkUtil.isConnected()) {
				sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_CONNECTVITY_ALERT"));
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
