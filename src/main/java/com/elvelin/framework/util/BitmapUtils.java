/*
 * Compresses a Bitmap to PNG bytes in memory, optionally recycling it afterwards.
 */
package com.elvelin.framework.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/** 转成 PNG 字节；recycle 为 true 时随后回收 bitmap */
	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling happens only after compress, since a recycled bitmap can no longer be
		// compressed.
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
