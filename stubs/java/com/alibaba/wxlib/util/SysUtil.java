// Stand-in for the OpenIM base library (com.alibaba.wxlib.util.SysUtil): the app runs no separate TCMS
// service process, so isTCMSServiceProcess is always false.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {
	private static Application application;

	public static void setApplication(Application app) {
		application = app;
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return false;
	}
}
