/*
 * Reads the image at the Uri through the content resolver, decodes it, re-encodes it as JPEG and
 * returns the bytes as one unwrapped Base64 line.
 */
package com.elvelin.framework.pickshopping.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片压缩成 JPEG 并转 Base64，用于上传。
 */
public class ImageCompressUtil {

	/** quality 为 JPEG 质量（0-100）；读不到图片时返回 null */
	public static String compressImage(Uri uri, float quality, Context context) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				// The finally block closes the stream even if decoding throws; any exception,
				// including one from close, ends in the catch and returns null.
				in.close();
			}
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// quality is truncated to an int, e.g. 80.9 becomes 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, (int) quality, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
