/*
 * Reuses the parent's notify and its rule for the notification id, but the id is derived from this
 * subclass's class name, not the parent's. The alert broadcast and the notification both carry the
 * same "platform" value.
 */
package com.elvelin.framework.service;

import android.content.Intent;

import com.elvelin.framework.activity.TabActivity;
import com.u3c4u.b2bapp.R;

/**
 * 账号在别处登录（"platform" 为对方平台）：广播 ACTION_FLICK_ALERT 让前台页面弹框，
 * 同时留一条通知，点击后以 flick=true 打开 TabActivity 再弹框。
 */
public class FlickNotificationService extends AlarmNotificationService {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String platform = intent.getStringExtra("platform");
			sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_FLICK_ALERT").putExtra("platform", platform));
			// The platform fills the format slot in flick_dialog_msg; a null platform is formatted
			// as the text "null".
			notify(getString(R.string.flick_title), String.format(getString(R.string.flick_dialog_msg), platform),
					new Intent(this, TabActivity.class).putExtra("flick", true).putExtra("platform", platform));
		}
		return START_NOT_STICKY;
	}
}
