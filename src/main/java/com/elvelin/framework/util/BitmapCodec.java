/*
 * Turns cached image bytes into a Bitmap and back; encode writes PNG through BitmapUtils without
 * recycling, so the caller can keep using the bitmap.
 */
package com.elvelin.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片磁盘缓存的编解码（PNG）。
 */
public class BitmapCodec {

	public static Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static byte[] encode(Bitmap bitmap) {
		return BitmapUtils.bitmapToPngBytes(bitmap, false);
	}
}
