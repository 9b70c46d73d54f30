/*
 * Singleton access to a private SharedPreferences file whose name comes from the overridable
 * name() hook. getPreferences asks for the file on every call, so a subclass such as SellerPrefs
 * can change the file name at runtime and later calls follow it. Every put uses apply: the value
 * is visible to reads at once and written to disk in the background.
 */
package com.elvelin.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.u3c4u.b2bapp.MaisidiApplication;

/**
 * 应用的设置存储（登录信息 seller_id/euserId 等）。
 */
public class PreferenceHelper {
	private static final PreferenceHelper instance = new PreferenceHelper();

	public static PreferenceHelper getInstance() {
		return instance;
	}

	/** 存储文件名 */
	protected String name() {
		return "maisidi";
	}

	public SharedPreferences getPreferences() {
		// Called on every read and write instead of being cached, so a changed name() takes effect
		// on the next call.
		return MaisidiApplication.getInstance().getSharedPreferences(name(), Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void putString(String key, String value) {
		// apply updates memory synchronously and disk asynchronously, so readers in this process
		// see the value right after this returns.
		getPreferences().edit().putString(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		getPreferences().edit().putLong(key, value).apply();
	}

	public void putFloat(String key, float value) {
		getPreferences().edit().putFloat(key, value).apply();
	}
}
