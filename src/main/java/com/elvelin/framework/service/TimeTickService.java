/*
 * Registers for ACTION_TIME_TICK in onCreate and unregisters in onDestroy, so the checks run once
 * a minute only while the service lives. START_STICKY asks the system to recreate the service if
 * it is killed. onTick reads the preferences afresh on every tick and returns at the first failed
 * condition. When every condition passes, it records today in "sign_remind_date" before starting
 * the notification, which blocks any further reminder that day.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.TimeUtil;
import com.u3c4u.b2bapp.R;

/**
 * 分钟通知定时服务：每分钟（ACTION_TIME_TICK）检查一次签到提醒。
 * 提醒开着（"sign_timetick" 为 "true"、"push_switch"）、非游客、在推送时段
 * [push_start_time, push_end_time)（当天毫秒数）内、今天还没签到（"sign_statuold"）也还没提醒过时，
 * 由 AlarmNotificationService 提醒一次。
 */
public class TimeTickService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onTick();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	private void onTick() {
		SharedPreferences prefs = PreferenceHelper.getInstance().getPreferences();
		// Returns early unless the flag is exactly the text "true" and the switch is on; it also
		// returns when SellerUtils.isSeller() is true.
		if (!"true".equals(prefs.getString("sign_timetick", null)) || !prefs.getBoolean("push_switch", false) || SellerUtils.isSeller()) {
			return;
		}
		long now = System.currentTimeMillis();
		// Milliseconds since the day start given by TimeUtil. Example: 09:30 gives 34,200,000,
		// which passes a window stored as 32,400,000 to 79,200,000.
		long timeOfDay = now - TimeUtil.getDayStart(now);
		// Both bounds default to 0, so when nothing is stored the window is empty and no reminder
		// is sent.
		if (timeOfDay < prefs.getLong("push_start_time", 0) || timeOfDay >= prefs.getLong("push_end_time", 0)) {
			return;
		}
		String today = NetworkUtil.formatDate(now);
		// Dates are compared as formatted strings, so the stored values must use the same
		// NetworkUtil.formatDate format.
		if (today.equals(prefs.getString("sign_statuold", null)) || today.equals(prefs.getString("sign_remind_date", null))) {
			return;
		}
		PreferenceHelper.getInstance().putString("sign_remind_date", today);
		startService(new Intent(this, AlarmNotificationService.class)
				.putExtra("title", getString(R.string.app_name)).putExtra("text", "今天还没有签到，签到可领积分哦"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
