/*
 * Resolves a picker Uri to a filesystem path. File Uris return their own path, and content Uris
 * are looked up in the media store's _data column. The two verification screens feed the result to
 * Base64 conversion and bitmap decoding.
 */
package com.elvelin.framework.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 选图返回的 Uri 转成文件路径。
 */
public class FileUtils2 {

	/** file:// 直接取路径；content:// 查媒体库的 _data 列（含图库文档 "image:id"）；查不到为 null */
	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] args = null;
		// Media document ids look like "image:42"; the part after the colon, 42, becomes the _id
		// looked up among the external images.
		if (DocumentsContract.isDocumentUri(context, uri) && "com.android.providers.media.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = "_id=?";
			args = new String[] { split[1] };
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
		// A null cursor, or one with no rows, yields null, which callers treat as a failed pick.
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closed in finally so the cursor is released on every return path.
			cursor.close();
		}
	}
}
