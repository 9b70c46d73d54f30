// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface). There is no push service here: the
// alias and the stopped state are kept in the app's preferences ("jpush"), and deliver() hands a pushed
// message to the app's receiver (receiver.JPushReceiver) as a broadcast, as the push service would.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** 附加字段 JSON，如 {"Typeid":"4","Msg_id":"12"} */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** 以别名（卖家 id）登记本机 */
	public static void setAlias(Context context, String alias) {
		prefs(context).edit().putString("alias", alias).apply();
	}

	public static String getAlias(Context context) {
		return prefs(context).getString("alias", null);
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	/**
	 * 推送到达：以 action（ACTION_MESSAGE_RECEIVED / ACTION_NOTIFICATION_RECEIVED /
	 * ACTION_NOTIFICATION_OPENED）向本应用广播，带标题、内容和附加 JSON。推送已停止时不送达。
	 */
	public static void deliver(Context context, String action, String title, String message, String extraJson) {
		if (isPushStopped(context)) {
			return;
		}
		Intent intent = new Intent(action).setPackage(context.getPackageName())
				.putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_ALERT, message)
				.putExtra(EXTRA_EXTRA, extraJson);
		if (!ACTION_MESSAGE_RECEIVED.equals(action)) {
			intent.putExtra(EXTRA_NOTIFICATION_ID, 1);
		}
		context.sendBroadcast(intent);
	}
}
