/*
 * Scans QR codes with ZXing, from the camera preview or from an image picked through the "相册"
 * option. The camera opens when the preview surface is created and closes on pause, when the
 * surface is lost and after a hit. Frames are requested one at a time, and each frame that fails
 * to decode asks for the next. onScanned turns decoded text into a goods id, broadcasts it as
 * scannerSuccessAction with extra good_id, and closes the screen.
 */
package com.elvelin.framework.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.u3c4u.b2bapp.R;

import java.io.InputStream;

/**
 * 扫一扫：用 ZXing 识别二维码（相机预览帧，或“相册”里选的图片）。识别出的商品 id（链接里的 id 参数，
 * 没有时为整段文字）以 scannerSuccessAction 广播（extra good_id）给 TabActivity，随后关闭。
 */
public class CaptureActivity extends SuperActivity implements View.OnClickListener, SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private static final int REQUEST_IMAGE = 1;
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null), lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("扫一扫");
		TextView album = (TextView) findViewById(R.id.option_text);
		album.setVisibility(View.VISIBLE);
		album.setText("相册");
		album.setOnClickListener(this);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Each request delivers only one frame, so frames do not pile up while one is being
			// decoded.
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// 没有相机或没有权限：只能从相册选图
			e.printStackTrace();
			// Releases whatever was opened before the failure, leaving camera null.
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears any pending preview callback before stopping and releasing the camera. The
			// field is then set to null, which onPreviewFrame checks before asking for another
			// frame.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The whole frame is scanned, with no crop and no mirroring.
		String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width,
				size.height, false));
		if (text != null) {
			onScanned(text);
		} else if (camera != null) {
			// When no code is found, the next frame is requested, but only while the camera is
			// still open.
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** 识别一帧；没有二维码时返回 null */
	private String decode(LuminanceSource source) {
		try {
			// MultiFormatReader throws when it finds no code, and every exception here becomes
			// null.
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	private String decode(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// This needs one int per pixel, so a 1000 by 1000 picture takes a million ints.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return decode(new RGBLuminanceSource(w, h, pixels));
	}

	/** 广播商品 id 并关闭 */
	private void onScanned(String text) {
		String goodId = text;
		Uri uri = Uri.parse(text);
		// A link whose query has id=123 yields "123". Text without an id query parameter, or an
		// opaque URI, is sent whole.
		if (uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("id"))) {
			goodId = uri.getQueryParameter("id");
		}
		// The camera closes first so that no more frames arrive while the activity finishes.
		closeCamera();
		sendBroadcast(new Intent(BroadcastActions.scannerSuccessAction).putExtra("good_id", goodId));
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancelled picker and replies that carry no image Uri.
		if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String text = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data it cannot read as an image, which leads to the
			// "未发现二维码" toast.
			if (bitmap != null) {
				text = decode(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (text != null) {
			onScanned(text);
		} else {
			showToast("未发现二维码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			case R.id.option_text:
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
				break;
		}
	}
}
