// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.WebpageObject): a web page shared to Weibo.
// Field names are the ones the app calls (a build against the obfuscated SDK).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	/** 网页地址 */
	public String a;
	/** 唯一标识 */
	public String c_3;
	/** 描述 */
	public String d;
	/** 标题 */
	public String e;
	/** 默认文案 */
	public String g;
	public Bitmap thumb;

	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}
