// Stand-in for the OpenIM SDK's preference helper com.alibaba.mobileim.utility.l (obfuscated name, as the
// app calls it): a(context, key, value) saves a string in the "openim" preferences.
package com.alibaba.mobileim.utility;

import android.content.Context;

public class l {
	public static void a(Context context, String key, String value) {
		context.getSharedPreferences("openim", Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
