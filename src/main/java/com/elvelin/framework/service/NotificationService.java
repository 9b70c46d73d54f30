/*
 * Posts a notification built from the title and text extras. The message type comes from a
 * serialized MessageEntity extra when present, and otherwise from an int "type" extra. Every
 * notification uses the same id, so each new one replaces the previous one, and a running count is
 * shown as its content info. Sound and vibration follow two preference flags, but a notification
 * within ten seconds of the previous one gets lights only. Tapping opens MessageNewActivity, and
 * destroying the service resets the stored message type and cancels the notification.
 */
package com.elvelin.framework.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.elvelin.framework.message.MessageNewActivity;
import com.elvelin.framework.message.entity.MessageEntity;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.u3c4u.b2bapp.R;

/**
 * 显示Notification通知服务
 */
public class NotificationService extends Service {

	private String tag = this.getClass().getSimpleName();

	/**
	 * Only grows; a new service instance starts again at 0.
	 */
	private int count;
	/**
	 * Starts at 0, so the first notification is never throttled.
	 */
	private long lastTimeMillis;
	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		LogUtil.debug(tag, "onCreate()");

		mNotificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.debug(tag, "onStartCommand()");
		// Nothing is shown unless both title and text are present.
		if (intent == null || !intent.hasExtra("title")
				|| !intent.hasExtra("text")) {
			return super.onStartCommand(intent, flags, startId);
		}
		// The entity's type takes precedence over any "type" extra; an intent with title and text
		// but neither extra shows nothing.
		if (intent.hasExtra("message")) {
			MessageEntity entity = (MessageEntity) intent
					.getSerializableExtra("message");
			showNotification(intent.getStringExtra("title"),
					intent.getStringExtra("text"), entity.type);
			return super.onStartCommand(intent, flags, startId);
		}

		if (intent.hasExtra("type")) {
			int type = intent.getIntExtra("type", 0);
			showNotification(intent.getStringExtra("title"),
					intent.getStringExtra("text"), type);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(String title, String text, int type) {
		count++;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		
		builder.setSmallIcon(R.drawable.stat_notify_chat);

		// The last shown type stays in preferences until onDestroy resets it to 0.
		PreferenceHelper.getInstance().putInt("message_type", type);

		// Below Lollipop the large icon depends on the type: types 1 to 5 each pick their own
		// icon, and any other value keeps the app logo.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int resource = R.drawable.logo;
			switch (type) {
			case 1:
				resource = R.drawable.message_icon_school;
				break;
			case 2:
				resource = R.drawable.message_icon_system;
				break;
			case 3:
				resource = R.drawable.message_icon_newproduct;
				break;
			case 4:
				resource = R.drawable.message_icon_order;
				break;
			case 5:
				resource = R.drawable.message_icon_account;
				break;
			}

			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
					resource));
			builder.setTicker(title);
		}

		builder.setContentInfo(String.valueOf(count));
		builder.setContentTitle(title);
		builder.setContentText(text);
		if (Build.VERSION.SDK_INT >= 16) {
			builder.setPriority(Notification.PRIORITY_HIGH);
		}


		long currentTimeMillis = System.currentTimeMillis();
		// Throttle example: a second notification 4 s after the first gets lights only, while one
		// 12 s after follows the sound and vibrate preferences; both flags default to false.
		if (currentTimeMillis - lastTimeMillis < 10 * 1000) {
			// 间隔时间太短
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
		} else if (PreferenceHelper
				.getInstance()
				.getPreferences()
				.getBoolean("notification_sound",
						false)
				&& PreferenceHelper
						.getInstance()
						.getPreferences()
						.getBoolean(
								"notification_vibrate",
								false)) {
			// 声音+震动
			builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			setSound(type, builder);
		} else if (PreferenceHelper
				.getInstance()
				.getPreferences()
				.getBoolean("notification_sound",
						false)
				&& !PreferenceHelper
						.getInstance()
						.getPreferences()
						.getBoolean(
								"notification_vibrate",
								false)) {
			// 只有声音
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
			setSound(type, builder);
		} else if (!PreferenceHelper
				.getInstance()
				.getPreferences()
				.getBoolean("notification_sound",
						false)
				&& PreferenceHelper
						.getInstance()
						.getPreferences()
						.getBoolean(
								"notification_vibrate",
								false)) {
			// 只有震动
			builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		} else {
			// 都没有
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
		}
		// Updated on every notification, throttled or not, so a steady stream every 5 s stays
		// silent after the first one.
		lastTimeMillis = currentTimeMillis;

		builder.setAutoCancel(true);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MessageNewActivity.class), 
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		mNotificationManager.notify(R.string.app_name, builder.build());
	}

	private void setSound(int type, NotificationCompat.Builder builder) {
		// Type 5 plays the bundled money sound, and every other type uses the system default
		// notification sound.
		if (type == 5) {
			Uri uri = Uri.parse("android.resource://" + getPackageName() + "/"
					+ R.raw.money);
			builder.setSound(uri);
		} else {
			Uri uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSound(uri);
		}
	}

	@Override
	public void onDestroy() {
		PreferenceHelper.getInstance().putInt("message_type", 0);
		cancelNotification();
		super.onDestroy();
	}

	private void cancelNotification() {
		mNotificationManager.cancel(R.string.app_name);
	}

}
