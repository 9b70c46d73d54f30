/*
 * Reads the UMENG_CHANNEL entry from the application's manifest meta-data through the package
 * manager.
 */
package com.elvelin.framework.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.u3c4u.b2bapp.MaisidiApplication;

/**
 * 下载渠道：清单里 meta-data UMENG_CHANNEL 的值，没有时为 ""。
 */
public class ChannelHelper {

	public static String getChannel() {
		MaisidiApplication app = MaisidiApplication.getInstance();
		try {
			// GET_META_DATA is needed, or metaData comes back null.
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				// String.valueOf also turns non-string meta-data, such as a purely numeric value,
				// into text.
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached when the key is absent or the package lookup fails.
		return "";
	}
}
