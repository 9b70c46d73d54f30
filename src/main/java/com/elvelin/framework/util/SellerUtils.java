package com.elvelin.framework.util;

import android.text.TextUtils;

public class SellerUtils {
	/** true：未登录的游客（没有 euserId，退出登录时清空），需先登录 */
	public static boolean isSeller() {
		return TextUtils.isEmpty(PreferenceHelper.getInstance().getPreferences().getString("euserId", null));
	}
}
