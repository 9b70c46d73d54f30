/*
 * Each start that carries "text" posts one notification; a start without it posts nothing. Every
 * notification uses the same id, the hash of the runtime class name, so a later start replaces the
 * earlier notification. A subclass gets an id from its own name, and onDestroy cancels that id.
 */
package com.elvelin.framework.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.elvelin.framework.activity.TabActivity;
import com.u3c4u.b2bapp.R;

/**
 * 定时提醒通知（由 TimeTickService 启动）：按 "title"、"text" 显示一条通知，点击回到 TabActivity。
 * 停止服务时收回通知（TabActivity 打开时就会停止它）。
 */
public class AlarmNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only "text" is required; a missing title is passed as null.
		if (intent != null && intent.hasExtra("text")) {
			notify(intent.getStringExtra("title"), intent.getStringExtra("text"), new Intent(this, TabActivity.class));
		}
		return START_NOT_STICKY;
	}

	/** 显示（或替换）本服务的那条通知。 */
	protected void notify(String title, String text, Intent target) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager().notify(getClass().getName().hashCode(), builder.build());
	}

	private NotificationManager manager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		// Uses the same id as notify, so stopping the service removes whatever it posted last.
		manager().cancel(getClass().getName().hashCode());
		super.onDestroy();
	}
}
