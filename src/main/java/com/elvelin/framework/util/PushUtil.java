/*
 * Registers the push alias for the signed-in account and stops push delivery on sign-out.
 */
package com.elvelin.framework.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送：登录卖家以卖家 id 为别名接收推送。
 */
public class PushUtil {

	public static void setAlias(Context context, String alias) {
		// Resumed first so that an earlier stopPush does not leave delivery off after the alias is
		// set.
		JPushInterface.resumePush(context);
		JPushInterface.setAlias(context, alias);
	}

	public static void stopPush(Context context) {
		JPushInterface.stopPush(context);
	}
}
