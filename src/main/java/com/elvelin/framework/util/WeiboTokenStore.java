/*
 * Persists a Weibo OAuth token's uid, token string and expiry time in a private preference file,
 * and rebuilds the token from those values later.
 */
package com.elvelin.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权令牌存在设置项 "com_weibo_sdk_android" 里。
 */
public class WeiboTokenStore {
	private static final String PREFS = "com_weibo_sdk_android";

	public static void saveWeiboToken(Context context, Oauth2AccessToken token) {
		// All three values go into one edit and one apply, so they are written together.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_in", token.getExpiresTime())
				.apply();
	}

	/** 没存过时返回 null */
	public static Oauth2AccessToken readWeiboToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Only the access_token key decides whether a token exists. A stored token without uid
		// comes back with uid "", and one without an expiry comes back with expiry 0.
		if (!prefs.contains("access_token")) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(prefs.getString("uid", ""));
		token.setToken(prefs.getString("access_token", ""));
		// The value saved from getExpiresTime is restored unchanged with setExpiresTime, so the
		// pair must keep the same meaning.
		token.setExpiresTime(prefs.getLong("expires_in", 0));
		return token;
	}
}
