/*
 * Writes a Bitmap to a file as JPEG at quality 100 and creates the parent directories first;
 * saveBitmapToFile simply calls saveBitmap.
 */
package com.elvelin.framework.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils2 {

	/** 以 JPEG 写入 path，必要时建上级目录 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			// Closing in finally releases the file even when compress throws; an IOException from
			// opening or closing reaches the caller.
			out.close();
		}
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		saveBitmap(bitmap, path);
	}
}
