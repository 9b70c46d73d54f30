// Stand-in for the Sina Weibo SDK's utility class com.sina.weibo.sdk.utils.j (obfuscated name, as the app
// calls it): a() gives a fresh unique id for a media object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class j {
	public static String a() {
		return UUID.randomUUID().toString();
	}
}
