/*
 * An activity that lets a seller replace the shop image and uploads the result. It first shows the
 * current image named by the ShopImgUrl extra. The camera or the gallery supplies a picture, which
 * goes to the system crop activity as a 250x250 square. The returned bitmap is saved over one
 * fixed file, and that file's Base64 text is kept in imgbase. Tapping the option text runs
 * ShopImgUploadTask, and getSubmitTaskData finishes with RESULT_OK when Code is "0000".
 * takePicture must record picFileFullName before the camera returns, because onActivityResult
 * rebuilds the photo URI from it.
 */
package com.elvelin.framework.myshop.my.setting_ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class MyshopSetShopImg extends SuperActivity implements OnClickListener {

	/**
	 * ALBUM_PATH plus IMAGENAME name the one file that every crop result overwrites; realPath and
	 * the upload's logoname are built from these two constants.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_photo/";
	private static final String IMAGENAME = "shopheaderimg.jpg";
	/**
	 * Static and also written to the saved-instance bundle, so the camera output path still exists
	 * when the activity is recreated while the camera app is in front.
	 */
	private static String picFileFullName;
	/**
	 * The three request codes must stay distinct from each other and from 1, 2 and 11, which
	 * onActivityResult also dispatches on.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0x64;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 0xC8;
	private static final int PHOTO_REQUEST_CUT = 0x03;

	MyShopEntity myShopEntity;
	ImageView shopImgImg;
	RelativeLayout take_photo_rl;
	RelativeLayout pick_photo_rl;
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle value is used only when the static field is null; if the process survived,
		// the static field already holds the path.
		if (savedInstanceState != null && picFileFullName == null) {
			picFileFullName = savedInstanceState.getString("picFileFullName");
		}
		setContentView(R.layout.myshop_set_shopimg);
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// These ids are found on the activity only because setCustomView has already attached the
		// inflated action bar view.
		findViewById(R.id.actionbar_back)
				.setOnClickListener(this);
		findViewById(R.id.option_text).setOnClickListener(this);
		findViewById(R.id.option_text).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.actionbar_title)).setText("店铺头像设置");
		((TextView) findViewById(R.id.option_text)).setText("完成");
		// initView must run first: getData loads the image into shopImgImg, and addListener
		// registers on the two rows it finds.
		initView();
		getData();
		addListener();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picFileFullName", picFileFullName);
	}

	String shopImgUrl;	//店招地址
	UserEntity userEntity;
	private void getData() {
		Intent intent = getIntent();
		// The launching intent must carry extras; an absent or empty ShopImgUrl just leaves the
		// image view unloaded.
		shopImgUrl = intent.getExtras().getString("ShopImgUrl");
		// userEntity supplies seller_id for the upload request, so it is read here before any
		// upload can start.
		userEntity = (UserEntity) intent.getExtras().getSerializable("UserEntity");

		if(!TextUtils.isEmpty(shopImgUrl)&&!"".equals(shopImgUrl)){
		ImageLoaderUtil.displayImage(
				getApplicationContext(), shopImgUrl,
				shopImgImg);
		}
	}

	private void initView() {
		shopImgImg = (ImageView) findViewById(R.id.myshop_set_shop_signboard_imageView);
		take_photo_rl = (RelativeLayout) findViewById(R.id.myshop_set_shop_signboard_take_photo_RelativeLayout);
		pick_photo_rl = (RelativeLayout) findViewById(R.id.myshop_set_shop_signboard_pick_photo_RelativeLayout);
	}

	private void addListener() {
		take_photo_rl.setOnClickListener(this);
		pick_photo_rl.setOnClickListener(this);
	}

	/**
	 * Stays unset until a crop result is saved and encoded in onActivityResult.
	 */
	String imgbase;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.option_text:
			// A null, empty or literal "null" imgbase counts as no new image: the activity still
			// finishes with RESULT_OK and shows a toast without uploading.
			if (TextUtils.isEmpty(imgbase) || "".equals(imgbase)||"null".equals(imgbase)) {
				setResult(Activity.RESULT_OK, new Intent());
				this.finish();
				this.showToast("修改店铺头像失败");
			} else {
				// The task is started before the loading dialog appears; getSubmitTaskData
				// dismisses the dialog when the response comes back.
				new ShopImgUploadTask().execute(new String[0]);
				com.elvelin.framework.myshop.util.LoadingDialogUtil.showLoading(this, "正在上传，请稍候...");	//显示进度框
			}
			break;

		case R.id.myshop_set_shop_signboard_take_photo_RelativeLayout:
			try {
				takePicture();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.myshop_set_shop_signboard_pick_photo_RelativeLayout:
			try {
				openAlbum();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}


	/**
	 * Dismissing the dialog before parsing matters. A null response (no network or a failed
	 * request) makes the JSONObject constructor throw; the exception is printed and a failure message shown. Success
	 * is Code "0000"; anything else shows the server's Message.
	 */
	private void getSubmitTaskData(String result) {
		// Hides the SuperActivity dialog that onActivityResult shows for request codes 1 and 11;
		// the upload dialog is a separate one.
		hideProgressDialog();	//隐藏默认的进度框
		
		try {
			LoadingDialogUtil.dismissLoading();	//隐藏上传进度框
			JSONObject object = new JSONObject(result);
			if (object.getString("Code").equals("0000")) {
			    // Runs AppDatabase.updateGuideByStep(2,2,1) only on success, before the result is
			    // set and the activity closes.
			    AppDatabase.getInstance().updateGuideByStep(2,2,1);
				setResult(Activity.RESULT_OK, new Intent());
				this.finish();
				// The success text goes through the application's handler, so it can still be
				// shown after this activity has finished.
				MaisidiApplication.getInstance().handler.obtainMessage(0,"上传图片成功").sendToTarget();
			}else{
				this.showToast(object.getString("Message"));		
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.showToast("修改店铺头像失败");
		}
	}
	
	public void takePicture() {
		// Without mounted external storage there is nowhere to write the full-size photo, so
		// capture is refused with a toast.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			this.showToast("请确认已经插入SD卡");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!path.exists()) {
			path.mkdirs();
		}
		// The file name is the current epoch milliseconds plus ".jpg", so each capture gets a new
		// file in the public Pictures directory.
		File file = new File(path, System.currentTimeMillis() + ".jpg");
		// Must be set before startActivityForResult; the CAPTURE case in onActivityResult reads it
		// to build the URI it crops.
		picFileFullName = file.getAbsolutePath();
		// 指定存储路径，这样就可以保存原图了
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	public void openAlbum() {
		// ACTION_PICK over external image content; the chosen item comes back as data.getData() in
		// the PICK case.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * 选择照片设置头像
	 * 
	 * @param path
	 * @param imageView
	 */
	public static void setImageView(String path, ImageView imageView) {
		Bitmap bitmap = BitmapFactory.decodeFile(path); // 在内存创建bitmap
		// For example, EXIF ROTATE_90 gives 90, and a 4000x3000 bitmap is redrawn as 3000x4000,
		// rotated clockwise; 0 skips rotation.
		int degree = readPictureDegree(path); // 获取图片角度
		// 图片没有角度时不需要旋转
		if (degree <= 0) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		Matrix matrix = new Matrix();

		// 根据图片角度顺时针旋转对应的角度
		matrix.postRotate(degree);

		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);// 生成一个旋转后的bitmap
		imageView.setImageBitmap(rotatedBitmap); // 显示旋转后的bitmap
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees. A missing tag defaults to NORMAL, and
	 * any other value, including mirrored ones, gives 0. An IOException reading the file also
	 * gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Because return-data is true, the cropped 250x250 bitmap comes back in the "data" extra
	 * rather than a file, which the PHOTO_REQUEST_CUT case reads.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT); // 返回裁剪后的照片
	}

	/**
	 * Looks up the DATA column for a content URI; any exception, such as a missing column or an
	 * empty cursor, falls back to the URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * Set after each crop to ALBUM_PATH + IMAGENAME, the file that is then Base64-encoded.
	 */
	private String realPath = null;

	/**
	 * 
	 * 回调函数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Codes 1 and 11 start SellerBasicInfoService and show the default progress dialog, which
		// getSubmitTaskData hides.
		case 1:
			startService(new Intent(MyshopSetShopImg.this,
					SellerBasicInfoService.class));
			showProgressDialog(R.string.loading);
			break;
		case 2:
			if (data != null
					&& !TextUtils.isEmpty(data.getStringExtra("SellerName"))) {
			}
			break;
		case 11:
			startService(new Intent(MyshopSetShopImg.this,
					SellerBasicInfoService.class));
			showProgressDialog(R.string.loading);
			break;
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE: // 相机获取图片
			// Only RESULT_OK crops the photo at picFileFullName; a cancel is silent, and any other
			// result code shows a toast.
			if (resultCode == RESULT_OK) {
				Uri uri = Uri.fromFile(new File(picFileFullName));
				crop(uri); // 裁剪功能
			} else if (resultCode != RESULT_CANCELED) {
				showToast("拍照失败");
			}
			break;
		case PICK_IMAGE_ACTIVITY_REQUEST_CODE: {
			if (resultCode == RESULT_OK) {
				// On RESULT_OK, data must carry the picked URI; a null URI shows a toast instead
				// of cropping.
				Uri uri = data.getData();
				if (uri != null) {
					crop(uri); // 裁剪功能
				} else {
					showToast("从相册获取图片失败");
				}
			}
			break;
		}
		case PHOTO_REQUEST_CUT:
			if (resultCode == RESULT_OK) {

				// Shows the crop, saves it over the fixed file and encodes that file into imgbase.
				// A later crop therefore replaces both the file and the pending upload data.
				Bitmap photo = data.getParcelableExtra("data");
				shopImgImg.setImageBitmap(photo);

				NetworkUtil.saveBitmap(photo, IMAGENAME,
						ALBUM_PATH);

				realPath = ALBUM_PATH + IMAGENAME;
				imgbase = NetworkUtil.fileToBase64(realPath);
			}
			break;
		}
	}


	/**
	 * 上传图片接口
	 */
	public class ShopImgUploadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// execute(new String[0]) passes an array whose runtime type is String[], so this cast
			// succeeds; the parameters themselves are not used.
			return uploadImage((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadResult((String) result);
		}

		/**
		 * Sends seller_id, the fixed file name and imgbase as JSON through SoapClient. Returns
		 * null when neither Wi-Fi nor mobile data is connected, or when any step throws;
		 * getSubmitTaskData turns that null into a failure toast.
		 */
		protected String uploadImage(String... params) {
			String response = null;
			try {
				Boolean network_wifi = NetworkUtil.isWifiConnected();
				Boolean network_phone = NetworkUtil
						.isMobileConnected();
				if (network_wifi | network_phone) {

					JSONObject js = new JSONObject();
					js.put("seller_id", userEntity.getSeller_id());
					js.put("logoname", IMAGENAME);
					js.put("logodata", imgbase);

					String request = js.toString();
					SoapClient client = new SoapClient();
					response = client.postSoap(request,
							ApiConfig.uploadSellerImgMethod,
							ApiConfig.uploadServiceUrlAlt);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		/**
		 * Note that this runs on the UI thread
		 * 
		 * @param result
		 */
		protected void onUploadResult(String result) {

			// Runs from onPostExecute, so the response is handled on the UI thread, where
			// finishing the activity and showing toasts are allowed.
			getSubmitTaskData(result);
		}

	}
}
