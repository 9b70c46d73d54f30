/*
 * Reads this app's version from its own PackageInfo and checks whether another package is
 * installed, both through the application's PackageManager.
 */
package com.elvelin.framework.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.u3c4u.b2bapp.MaisidiApplication;

/**
 * 本应用的版本信息、其他应用是否已安装。
 */
public class PackageUtil {

	private static PackageInfo info() {
		MaisidiApplication app = MaisidiApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is the one running, so a lookup failure is turned into an
			// unchecked exception rather than declared.
			throw new IllegalStateException(e);
		}
	}

	public static int getVersionCode() {
		return info().versionCode;
	}

	public static String getVersionName() {
		return info().versionName;
	}

	public static boolean isPackageInstalled(String packageName) {
		try {
			// Flags 0 fetch only the basic info; the lookup is used just to test existence.
			MaisidiApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
