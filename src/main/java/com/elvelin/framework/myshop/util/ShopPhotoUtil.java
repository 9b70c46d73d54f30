/*
 * Starts camera, gallery and crop activities for shop images under fixed request codes that the
 * caller's onActivityResult must match. Camera and crop results go to new files in the public
 * Pictures folder. Their addresses are kept in static fields that each new call overwrites, so a
 * result must be read before the next capture or crop starts.
 */
package com.elvelin.framework.myshop.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 店铺图片：拍照（5001）、相册选图（5002）、裁剪（5003）。拍照和裁剪的结果文件记在 captureUri / cropUri。
 */
public class ShopPhotoUtil {
	public static Uri captureUri;
	public static Uri cropUri;

	private static Uri newImageUri(String prefix) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// A file name is the prefix plus the current milliseconds, such as shop_<millis>.jpg, so
		// calls with the same prefix in the same millisecond get the same file.
		return Uri.fromFile(new File(dir, prefix + System.currentTimeMillis() + ".jpg"));
	}

	public static void takePhoto(Activity activity) {
		captureUri = newImageUri("shop_");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		activity.startActivityForResult(intent, 5001);
	}

	public static void pickPhoto(Activity activity) {
		// No file is reserved for the gallery; the picked image comes back only as the data of the
		// returned intent.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 5002);
	}

	/** 按 aspectX:aspectY 裁剪 uri，结果写到 cropUri */
	public static void cropPhoto(Activity activity, Uri uri, int aspectX, int aspectY) {
		cropUri = newImageUri("shop_crop_");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// With return-data false, the cropper writes to EXTRA_OUTPUT instead of returning a bitmap
		// in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		activity.startActivityForResult(intent, 5003);
	}
}
