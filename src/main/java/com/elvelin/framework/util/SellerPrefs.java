/*
 * A PreferenceHelper whose file name is derived from the current seller_id, so each seller gets a
 * separate preference file.
 */
package com.elvelin.framework.util;

import android.content.SharedPreferences;

/**
 * 按当前卖家（seller_id）分开的设置存储。
 */
public class SellerPrefs extends PreferenceHelper {
	private static final SellerPrefs instance = new SellerPrefs();

	public static SellerPrefs getInstance() {
		return instance;
	}

	@Override
	protected String name() {
		// Read on every getPreferences call, so after saveSession changes seller_id the next
		// access opens the new seller's file. With no seller stored, the file name is "seller_0".
		return "seller_" + PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0);
	}

	public SharedPreferences getPrefs() {
		return getPreferences();
	}
}
