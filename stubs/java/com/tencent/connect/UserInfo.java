// Stand-in for the QQ SDK (com.tencent.connect.UserInfo): QQ user info handle; the app only creates it.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}
}
