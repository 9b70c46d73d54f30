// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): app key, redirect url and scope of a
// Weibo authorisation; nothing here reads them back.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
