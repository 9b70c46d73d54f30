// Stand-in for the Tencent app-store link SDK class com.tencent.assistant.link.sdk.a_2 (obfuscated name, as
// the app calls it): a(context) gives the link the app was opened with - the system property
// assistant.link.url, empty when nothing is set; b(context) marks that link as used (a() is then empty).
package com.tencent.assistant.link.sdk;

import android.content.Context;

public class a_2 {
	public static String a(Context context) {
		return System.getProperty("assistant.link.url", "");
	}

	public static void b(Context context) {
		System.clearProperty("assistant.link.url");
	}
}
