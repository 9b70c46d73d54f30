// Stand-in for the OpenIM SDK's log helper com.alibaba.mobileim.channel.util.k (obfuscated name, as the app
// calls it): i = info, e = error, to the Android log.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class k {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
