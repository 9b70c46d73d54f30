/*
 * Shows and edits the signed-in seller's profile: name, phone, id, avatar, level badges,
 * verification states and a QR code. onCreate builds a custom action bar, then initView takes the
 * UserEntity from the launching Intent and the seller type and pass flag from shared preferences,
 * and uses them to choose which rows, badges and background tasks appear. Each AsyncTask posts a
 * JSON request through SoapClient and, back on the UI thread, hides the progress dialog and
 * updates views or opens another screen. A changed avatar goes popup, then camera or album, then
 * crop, then a saved file, then base64, then UploadLogoTask, then SellerBasicInfoService. The
 * refreshed entity comes back through the registered broadcast receiver, which replaces userEntity
 * and calls resetView. onResume runs AuthOpenCheckTask each time, and on success that task chains
 * AuthStatusTask.
 */
package com.elvelin.framework.myself.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.annualmeeting.AuthActivity;
import com.elvelin.framework.annualmeeting.Entity.AuthOpenResponse;
import com.elvelin.framework.annualmeeting.Entity.AuthResponse;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.pickshopping.util.AvatarLoader;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.shanghurez.activity.ShangHuRZActivity;
import com.elvelin.framework.tgrez.activity.TuiGuangRZActivity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserActivity extends SuperActivity implements View.OnClickListener {
	private LinearLayout mLlyt_setting_header, mLlyt_setting_phone,
			mLlyt_setting_usename, mLlyt_setting_accound, mllyt_user_addr,
			lly_shanghu_user, lly_shanghu_user_rz, lly_tg_user_rz,
			llytg_user_annualmeeting_auth,user_level, mllyt_user_modpass;
	private TextView mUserphone, mUserid, shanghu_user_txt, usernameshow,
			user_level_txt, mUsername,tg_status,user_status,user_annualmeeting_auth_status;
	private ImageView mUsercema, shanghu_user_rz, shanghu_user_ewm;
	/**
	 * Starts as an empty entity, but initView overwrites it with the Intent's "UserEntity" extra
	 * before any view reads it, and the broadcast receiver replaces it again whenever a refreshed
	 * entity arrives.
	 */
	private UserEntity userEntity = new UserEntity();

	// 目标文件夹
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_photo/";
	/**
	 * Full path of the saved cropped avatar, ALBUM_PATH plus IMAGENAME, set just before it is
	 * encoded for upload.
	 */
	private String realPath = null;
	/**
	 * Base64 text of the saved avatar file, set on the UI thread before UploadLogoTask starts,
	 * then read by that task in the background.
	 */
	private String imgbase;

	/**
	 * Every cropped avatar is saved under this one name, so each new crop overwrites the previous
	 * file in ALBUM_PATH.
	 */
	private static final String IMAGENAME = "headerimg.jpg";
	// 照相获取图片
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	// 从相册获取图片
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪图片
	/**
	 * Content for the QR code and for the full-size QR screen. It comes from the "shopurl"
	 * preference for seller type 1, or from ShareUrlTask for the other types that run it.
	 */
	private String erwema_str;
	
	/**
	 * Being static, the path outlives this activity instance while the process lives, so the
	 * capture result can still locate the file if the activity is recreated.
	 */
	private static String picFileFullName;//拍照之后调用相机图片的保存路径

	/**
	 * Listens for the seller-info broadcast that follows a SellerBasicInfoService run. Those runs
	 * are started with a progress dialog showing, which is why the dialog is hidden first.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO")) {

				hideProgressDialog();

				UserEntity entity = null;

				if (intent.hasExtra("entity")) {
					entity = (UserEntity) intent.getSerializableExtra("entity");
				}

				// A broadcast without a usable "entity" extra is treated as a failure, and its
				// "Message" extra is shown as a toast.
				if (entity == null) {
					String msg = intent.getStringExtra("Message");
					showToast(msg);
				} else {
					userEntity = entity;
					resetView();
				}
			}
		}
	};

	/**
	 * Copies userEntity into the header views. The avatar loads only when a logo URL exists, and
	 * an empty seller_name falls back to the mobile number for both name labels. For example,
	 * seller_name "" with mobile "138…" shows the number in both places.
	 */
	private void resetView() {
		if (!TextUtils.isEmpty(userEntity.getLogo_url())) {
			AvatarLoader.loadRoundAvatar(getApplicationContext(), userEntity.getLogo_url(), mUsercema,"2");
		}
		final String sellerNameDefault =getIntent().getStringExtra("SellerName");
		if (!TextUtils.isEmpty(userEntity.seller_name)) {
			mUsername.setText(userEntity.seller_name);
			usernameshow.setText(userEntity.seller_name);
		} else {
			mUsername.setText(userEntity.getMobile());
			usernameshow.setText(userEntity.getMobile());
		}
		mUserid.setText(userEntity.getSeller_id());
		mUserphone.setText(userEntity.getMobile());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_user);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		// The custom view fills the whole bar and is centred. Passing DISPLAY_SHOW_CUSTOM alone
		// clears the other display flags, so only this custom view (title and back button) is
		// drawn.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(mActionBarView,layout);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.myself_user);
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		// initView must run before initEvent, because initEvent attaches listeners to the views
		// that initView looks up.
		initView();

		initEvent();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		registerReceiver(receiver, filter);
	}

	private void initEvent() {
		mllyt_user_modpass.setOnClickListener(this);
		mLlyt_setting_header.setOnClickListener(this);
		mLlyt_setting_phone.setOnClickListener(this);
		mLlyt_setting_usename.setOnClickListener(this);
		mLlyt_setting_accound.setOnClickListener(this);
		mllyt_user_addr.setOnClickListener(this);
		lly_shanghu_user_rz.setOnClickListener(this);
		lly_tg_user_rz.setOnClickListener(this);
		llytg_user_annualmeeting_auth.setOnClickListener(this);

		mUsercema.setOnClickListener(this);
		shanghu_user_ewm.setOnClickListener(this);
	}

	/**
	 * Looks up all views, renders the entity, and then branches on the "dt_seller_type" preference
	 * (default "0"). Only types "0", "1", "3" and "4" trigger extra work. The verification icon
	 * and labels depend on "is_pass" whenever the type is not "0".
	 */
	private void initView() {
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		mllyt_user_modpass = (LinearLayout) this
				.findViewById(R.id.llyt_user_modpass);
		mUserid = (TextView) this.findViewById(R.id.userid);
		mUsername = (TextView) this.findViewById(R.id.username);
		mUserphone = (TextView) this.findViewById(R.id.userphone);
		usernameshow = (TextView) this.findViewById(R.id.usernameshow);
		shanghu_user_txt = (TextView) this.findViewById(R.id.shanghu_user_txt);
		user_level_txt = (TextView) this.findViewById(R.id.user_level_txt);
		user_status = (TextView) this.findViewById(R.id.user_status);
		tg_status = (TextView) this
				.findViewById(R.id.tg_status);
		user_annualmeeting_auth_status = (TextView) this
				.findViewById(R.id.user_annualmeeting_auth_status);
		mUsercema = (ImageView) this.findViewById(R.id.usercema);
		shanghu_user_rz = (ImageView) this.findViewById(R.id.shanghu_user_rz);
		shanghu_user_ewm = (ImageView) this.findViewById(R.id.shanghu_user_ewm);

		mLlyt_setting_header = (LinearLayout) this
				.findViewById(R.id.llyt_setting_header);
		mLlyt_setting_phone = (LinearLayout) this
				.findViewById(R.id.llyt_setting_phone);
		mLlyt_setting_usename = (LinearLayout) this
				.findViewById(R.id.llyt_setting_usename);
		mLlyt_setting_accound = (LinearLayout) this
				.findViewById(R.id.llyt_setting_accound);
		mllyt_user_addr = (LinearLayout) findViewById(R.id.llyt_user_addr);
		lly_shanghu_user = (LinearLayout) this
				.findViewById(R.id.lly_shanghu_user);
		lly_shanghu_user_rz = (LinearLayout) this
				.findViewById(R.id.lly_shanghu_user_rz);
		lly_tg_user_rz = (LinearLayout) this.findViewById(R.id.lly_tg_user_rz);
		llytg_user_annualmeeting_auth = (LinearLayout) this
				.findViewById(R.id.llytg_user_annualmeeting_auth);
		user_level = (LinearLayout) this.findViewById(R.id.user_level);
		// Must come after the views are found and userEntity is taken from the Intent, because
		// resetView writes into those views.
		resetView();
		String dt_seller_type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
		String is_pass = PreferenceHelper.getInstance().getPreferences().getString("is_pass", null);

		if (dt_seller_type.equals("0")) {
			shanghu_user_rz.setVisibility(View.GONE);
			user_level_txt.setVisibility(View.GONE);
			shanghu_user_txt.setVisibility(View.GONE);
		} else {
			if (is_pass.equals("0")) {
				shanghu_user_rz
						.setBackgroundResource(R.drawable.dt_not_verified);
				shanghu_user_txt.setText("未认证");
				user_status.setText("未认证");
			} else {
				shanghu_user_rz.setBackgroundResource(R.drawable.dt_renzhen);
				shanghu_user_txt.setText("已认证");
				user_status.setText("已认证");
			}
		}

		// Types "0", "4" and "3" fetch their share URL from the server, while type "1" reuses the
		// shop URL already stored in preferences to draw the QR code.
		if (dt_seller_type.equals("0") || dt_seller_type.equals("4")) {
			new ShareUrlTask().execute(new String[0]);
		} else if (dt_seller_type.equals("1")) {
			lly_shanghu_user_rz.setVisibility(View.VISIBLE);
			erwema_str = PreferenceHelper.getInstance().getPreferences()
					.getString("shopurl", null);
			NetworkUtil.loadQrCode(erwema_str, shanghu_user_ewm);
		} else if (dt_seller_type.equals("3")) {
			lly_tg_user_rz.setVisibility(View.VISIBLE);
			new ShareUrlTask().execute(new String[0]);
		}

		// Picks the badge renderer for the type. Type "1" also queries the shop verification
		// status, and type "3" queries the promotion verification status with action "1", which
		// only updates the status label.
		if (dt_seller_type.equals("0")) {
			level();
		} else if (dt_seller_type.equals("1")) {
			level_sh();
			new ShopStatusTask().execute();
			showProgressDialog(R.string.loading);
		} else if (dt_seller_type.equals("3")) {
			new TuiGuangTask().execute(new String[]{"1"});
			showProgressDialog(R.string.loading);
			level_tg();
		} else if (dt_seller_type.equals("4")) {
			level_xs();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check runs on every resume, so the annual-meeting row reflects any change made while
		// another screen was on top, for example after returning from AuthActivity.
		this.showProgressDialog(R.string.loading);
		new AuthOpenCheckTask().execute(new String[0]);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.actionbar_back:
			// The caller receives result code 2 when the user leaves through the action-bar back
			// button.
			MyUserActivity.this.setResult(2);
			finish();
			break;
		case R.id.llyt_setting_phone:
			intent = new Intent(getApplicationContext(),
					ModifyPhonePwdActivity.class);
			intent.putExtra("oldPhone", userEntity.getMobile());
			startActivity(intent);
			break;
		case R.id.usercema:
			// A new popup is built on each avatar tap. Its item listener, itemsOnClick, dismisses
			// this instance before opening the camera or the album.
			myshopPopupWindow = new MyUserPhotoPopupWindow(this,itemsOnClick);
			// 显示窗口
			myshopPopupWindow.showAtLocation((View) this.findViewById(R.id.myuser_set_activity_main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
			break;
		case R.id.shanghu_user_ewm:
			intent = new Intent();
			intent.putExtra("erwema", erwema_str);
			intent.setClass(this.getApplicationContext(), MyUserImgActivity.class);
			startActivity(intent);
			break;
		// 个人资料
		case R.id.llyt_setting_usename:
			Intent camera = new Intent(getApplicationContext(),
					ModifyUserNameActivity.class);
			camera.putExtra("UserEntity", userEntity);
			camera.putExtra("username", mUsername.getText().toString());
			// Request code 2 comes back to onActivityResult, which updates only mUsername from the
			// returned "SellerName".
			startActivityForResult(camera, 2);
			break;
		case R.id.llyt_setting_accound:

			intent = new Intent(getApplicationContext(),
					MySetSQAccountActivity.class);
			intent.putExtra("UserEntity", userEntity);
			startActivity(intent);
			break;
		case R.id.llyt_user_modpass:// 修改密码
			intent = new Intent(this.getApplicationContext(),
					MySelfModifyPasswordActivity.class);
			intent.putExtra("UserId", userEntity.getSeller_id());
			// Request code 11 triggers a fresh SellerBasicInfoService run when this screen gets
			// the result.
			startActivityForResult(intent, 11);
			break;
		case R.id.llyt_user_addr:
			intent = new Intent();
			intent.putExtra("UserEntity", userEntity);
			intent.setClass(MyUserActivity.this.getApplicationContext(),AddressActivity.class);
			startActivityForResult(intent,ApiConfig.codeFirstAlt);
			break;

		case R.id.lly_shanghu_user_rz: // 商户认证
			// Fetches shop details first, and ShopAuthTask opens the shop verification screen only
			// if the server answers with Code "0000".
			new ShopAuthTask().execute();
			showProgressDialog(R.string.loading);
			break;
		case R.id.lly_tg_user_rz: // 推广认证
			// Action "2" makes TuiGuangTask open the promotion verification screen with the
			// fetched data, rather than just updating the status label.
			new TuiGuangTask().execute(new String[]{"2"});
			showProgressDialog(R.string.loading);
			break;
		case R.id.llytg_user_annualmeeting_auth: // 年会认证，未认证时进入认证页
			// The tag is set only by AuthStatusTask. A missing tag (status not loaded yet) or
			// false opens AuthActivity, while true leaves the tap without effect.
			if (llytg_user_annualmeeting_auth.getTag() == null
					|| (llytg_user_annualmeeting_auth.getTag() instanceof Boolean
					&& llytg_user_annualmeeting_auth.getTag() != null
					&& ((Boolean) llytg_user_annualmeeting_auth.getTag()) == false)) {
				Intent i = new Intent(this, AuthActivity.class);
				startActivity(i);
			}

			break;
		}

	}

	/**
	 * 使回意图处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 1 and 11 refresh the entity through the service, and the receiver later redraws
		// the header. Code 5 is the return from TuiGuangRZActivity and re-reads the promotion
		// status. The last three cases form the avatar pipeline.
		switch (requestCode) {
		case 1:
			startService(new Intent(this, SellerBasicInfoService.class));
			showProgressDialog(R.string.loading);
			break;
		case 2:
			if (data == null) {
				return;
			}
			String sellerName = data.getStringExtra("SellerName");
			if (!TextUtils.isEmpty(sellerName)) {
				mUsername.setText(sellerName);
			}
			break;
		case 5:
			new TuiGuangTask().execute(new String[]{"1"});
			showProgressDialog(R.string.loading);
			break;
		case 11: // 修改密码
			startService(new Intent(this, SellerBasicInfoService.class));
			showProgressDialog(R.string.loading);
			break;

			case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
				switch (resultCode){
					case Activity.RESULT_OK://请求成功
						// The camera wrote the full-size photo to the file chosen in takePicture,
						// so that file is handed to the crop screen.
						crop( Uri.fromFile(new File(picFileFullName)));
						break;
					case Activity.RESULT_CANCELED://取消请求
						break;
					default:
						showToast("拍照失败");
				}
				break;

			case PICK_IMAGE_ACTIVITY_REQUEST_CODE://选择相册
				switch (resultCode){
					case Activity.RESULT_OK://请求成功
						Uri uri = data.getData();
						if (uri != null) {
							crop(uri);
						}else{
							showToast("从相册获取图片失败");
						}
						break;
					case Activity.RESULT_CANCELED://取消
						break;
				}
				break;
			case PHOTO_REQUEST_CUT:
				if (resultCode == RESULT_OK) {
					// With "return-data" set in crop, the cropped bitmap arrives inline in the
					// "data" extra instead of as a file.
					Bitmap photo = data.getParcelableExtra("data");
					mUsercema.setImageBitmap(photo);
					// 新生成用来保存大头照
					NetworkUtil.saveBitmap(photo, IMAGENAME, ALBUM_PATH);
					realPath = ALBUM_PATH + IMAGENAME;

					// The bitmap is saved first and then read back from disk, so imgbase holds the
					// encoded file contents. It must be set before the task starts, because
					// uploadLogo reads it on the background thread.
					imgbase = NetworkUtil.encodeFileToBase64(realPath);
					new UploadLogoTask().execute(new String[0]);
					showProgressDialog("正在加载，请稍后...");
				}
				break;
			default:
				break;
		}
	}
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on myshopPopupWindow having been created by the avatar click that showed
			// these items.
			myshopPopupWindow.dismiss();
			switch (v.getId()) {
				case R.id.relativeLayout://相机
					takePicture();
					break;
				case R.id.RelativeLayout2://相册
					openAlbum();
					break;
			}
		}
	};

	MyUserPhotoPopupWindow myshopPopupWindow;

	//相机获取图片
	public void takePicture() {
		// The capture target lives on external storage, so the camera is launched only when that
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File  dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if(!dir.exists()){
				dir.mkdirs();
			}
			// The timestamp in milliseconds gives each capture its own file name inside the public
			// Pictures folder.
			File file = new File(dir,System.currentTimeMillis()+ ".jpg");
			picFileFullName = file.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent,CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} else {
			showToast("请确认已经插入SD卡");
		}
	}

	//相册获取图片
	public void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * 加载照片
	 *
	 * @param path
	 *            照片所在路径
	 * @param imageView
	 *            显示照片的控件
	 */
	public static void setImageView(String path, ImageView imageView) {


		// Shows the image from path, rotated by its EXIF angle. For example, a 400×300 photo
		// tagged with a 90° rotation is drawn as a 300×400 bitmap, while an angle of 0 shows the
		// decoded bitmap unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(path);

		int degree = readPictureDegree(path);
		if(degree<=0){
			imageView.setImageBitmap(bitmap);
		}else{
			// 旋转后的
			Matrix m = new Matrix();
			m.postRotate(degree);
			Bitmap  outBitmap =Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m, true);
			imageView.setImageBitmap(outBitmap);
		}
	}

	/**
	 * 截取图像
	 */
	private void crop(Uri uri) {
		// Asks an external crop activity for a square 1:1 region scaled to 250×250 JPEG. Because
		// "return-data" is true, the result comes back as a bitmap extra under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*"); // uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true);  // face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Resolves a content URI to a file path through the media DATA column. Any exception, such as
	 * a missing column or a failed query, falls back to the URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return contentUri.getPath();
		}
	}

	/**
	 * 读取照片旋转角度
	 *
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readPictureDegree(String path) {
		// Stays 0 when the EXIF orientation is normal, any other value outside the three rotations
		// (flips included), or unreadable because of an IOException.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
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
	 * Reads leveldis one digit at a time and subtracts 1, drawing star, moon, sun or crown for 1
	 * to 4 and a dash for 0. For example, "120" gives n = 0, 1 and -1: a star, a moon and a dash.
	 * Digits 5 to 9 add nothing, and a non-digit makes parseInt throw NumberFormatException, which
	 * is not caught here.
	 */
	private void level() {

		for (int i = 0; i < userEntity.getLeveldis().length(); i++) {
			int n = Integer
					.parseInt(userEntity.getLeveldis().substring(i, i + 1)) - 1;
			if (i != -1) {
				if (n == 0) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(3);
					lvText.setBackgroundResource(R.drawable.user_level_star);
					user_level.addView(lvText);
				} else if (n == 1) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(3);
					lvText.setBackgroundResource(R.drawable.user_level_moon);
					user_level.addView(lvText);
				} else if (n == 2) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(3);
					lvText.setBackgroundResource(R.drawable.user_level_sun);
					user_level.addView(lvText);
				} else if (n == 3) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(3);
					lvText.setBackgroundResource(R.drawable.user_level_crown);
					user_level.addView(lvText);
				} else if (n == -1) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(12);
					lvText.setText("—");
					user_level.addView(lvText);
				}
			}
		}
	}

	/**
	 * Compares the whole leveldis string. "1" adds an empty spacer with only the text label, and
	 * "2" to "7" add a medal drawable with its label. Any other value adds no badge but still
	 * leaves the level label visible.
	 */
	private void level_tg() {
		user_level_txt.setVisibility(View.VISIBLE);
		if (userEntity.getLeveldis().equals("1")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(12);
			user_level.addView(lvText);
			user_level_txt.setText("初始认证推广");
		} else if (userEntity.getLeveldis().equals("2")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.iron48);
			user_level.addView(lvText);
			user_level_txt.setText("铁牌推广");
		} else if (userEntity.getLeveldis().equals("3")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.bronze48);
			user_level.addView(lvText);
			user_level_txt.setText("铜牌推广");
		} else if (userEntity.getLeveldis().equals("4")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.silver48);
			user_level.addView(lvText);
			user_level_txt.setText("银牌推广");
		} else if (userEntity.getLeveldis().equals("5")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.gold48);
			user_level.addView(lvText);
			user_level_txt.setText("金牌推广");
		} else if (userEntity.getLeveldis().equals("6")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.pt48);
			user_level.addView(lvText);
			user_level_txt.setText("铂金推广");
		} else if (userEntity.getLeveldis().equals("7")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.diamond_48);
			user_level.addView(lvText);
			user_level_txt.setText("钻石推广");
		}
	}

	/**
	 * Maps the whole leveldis string "1" to "8" onto one of eight drawables without changing the
	 * level label. Any other value adds nothing.
	 */
	private void level_xs() {
		if (userEntity.getLeveldis().equals("1")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.v1_48);
			user_level.addView(lvText);
		} else if (userEntity.getLeveldis().equals("2")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.v2_48);
			user_level.addView(lvText);
		} else if (userEntity.getLeveldis().equals("3")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.v3_48);
			user_level.addView(lvText);
		} else if (userEntity.getLeveldis().equals("4")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.v4_48);
			user_level.addView(lvText);
		} else if (userEntity.getLeveldis().equals("5")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.v5_48);
			user_level.addView(lvText);
		} else if (userEntity.getLeveldis().equals("6")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.v6_48);
			user_level.addView(lvText);
		} else if (userEntity.getLeveldis().equals("7")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.v7_48);
			user_level.addView(lvText);
		} else if (userEntity.getLeveldis().equals("8")) {
			TextView lvText = new TextView(this);
			lvText.setTextSize(3);
			lvText.setBackgroundResource(R.drawable.v8_48);
			user_level.addView(lvText);
		}
	}

	/**
	 * Works digit by digit like level(), using the same digit-minus-one rule but the seller
	 * drawables. For example, "13" gives n = 0 and 2, a heart followed by a red crown.
	 */
	private void level_sh() {
		for (int i = 0; i < userEntity.getLeveldis().length(); i++) {
			int n = Integer
					.parseInt(userEntity.getLeveldis().substring(i, i + 1)) - 1;
			if (i != -1) {
				if (n == 0) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(3);
					lvText.setBackgroundResource(R.drawable.heart_seller);
					user_level.addView(lvText);
				} else if (n == 1) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(3);
					lvText.setBackgroundResource(R.drawable.diamond_seller);
					user_level.addView(lvText);
				} else if (n == 2) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(3);
					lvText.setBackgroundResource(R.drawable.crown_seller_red);
					user_level.addView(lvText);
				} else if (n == 3) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(3);
					lvText.setBackgroundResource(R.drawable.user_level_crown);
					user_level.addView(lvText);
				} else if (n == -1) {
					TextView lvText = new TextView(this);
					lvText.setTextSize(12);
					lvText.setText("—");
					user_level.addView(lvText);
				}
			}
		}

	}



	/**
	 * Starts the basic-info service. Its result reaches this screen only through the broadcast
	 * receiver registered in onCreate.
	 */
	private void initUser() {
		Intent intent = new Intent(this, SellerBasicInfoService.class);
		startService(intent);
	}

	public class ShareUrlTask extends AsyncTask {
		private String response = null;

		@Override
		protected Object doInBackground(Object[] params) {

			// Called with an empty String array, so the cast holds. The request needs only
			// seller_id.
			return fetchShareUrl((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleResult((String) result);
		}

		protected String fetchShareUrl(String... params) {

			try {
				JSONObject jo = new JSONObject();
				jo.put("addressAction", "get_share_url");
				jo.put("seller_id", userEntity.getSeller_id());

				String json = jo.toString();
				response = new SoapClient().postSoap(json,
						ApiConfig.mainAddressMethod,
						ApiConfig.addressServiceUrl);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return response;
		}

		protected void handleResult(String result) {
			handleShareUrlResult(result);
		}

		private void handleShareUrlResult(String result) {

			hideProgressDialog();

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("Code");
					String message = jsonObject.getString("Message");
					// Any code other than "0000" is ignored without a message. "Data" arrives as a
					// JSON string and has to be parsed a second time to reach "url".
					if (code.equals("0000")) {
						JSONObject dataOb = new JSONObject(
								jsonObject.getString("Data"));
						// Stored as well as drawn, so a later tap on the QR image passes this same
						// URL to MyUserImgActivity.
						erwema_str = dataOb.getString("url");
						NetworkUtil.loadQrCode(dataOb.getString("url"),
								shanghu_user_ewm);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	}

	public class ShopAuthTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {

			return fetchShopDetails(params);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleResult((String) result);
		}

		/**
		 * Sends the seller id as both seller_id and shops_id. Any exception, network failures
		 * included, leaves response null, and the handler then shows the data-error toast.
		 */
		protected String fetchShopDetails(Object... params) {
			String response = null;
			try {
				JSONObject jo = new JSONObject();
				jo.put("sellerAction", "get_shops_details");
				jo.put("seller_id", userEntity.getSeller_id());
				jo.put("shops_id", userEntity.getSeller_id());
				String json = jo.toString();
				response = new SoapClient().postSoap(json,
						ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		protected void handleResult(String result) {

			try {
				handleShopAuthResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private void handleShopAuthResult(String result) {

			hideProgressDialog();

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("Code");

					// On success the raw "Data" string is handed on unparsed, and the verification
					// screen is started with request code 0. Other codes show the server's
					// Message.
					if (code.equals("0000")) {
						Intent intent = new Intent();
						intent.putExtra("UserEntity", userEntity);
						intent.putExtra("DATA", jsonObject.getString("Data"));
						intent.setClass(getApplicationContext(),
								ShangHuRZActivity.class);
						startActivityForResult(intent, 0);
					} else {
						String message = jsonObject.getString("Message");
						showToast(message);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				showToast(R.string.dataerr);
			}
		}
	}

	/**
	 * Sends the same request as ShopAuthTask but only renders the verification state into
	 * user_status. It overwrites the label that initView derived from "is_pass".
	 */
	public class ShopStatusTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {

			return fetchShopDetails(params);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleResult((String) result);
		}

		protected String fetchShopDetails(Object... params) {
			String response = null;
			try {
				JSONObject jo = new JSONObject();
				jo.put("sellerAction", "get_shops_details");
				jo.put("seller_id", userEntity.getSeller_id());
				jo.put("shops_id", userEntity.getSeller_id());
				String json = jo.toString();
				response = new SoapClient().postSoap(json,
						ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		protected void handleResult(String result) {

			try {
				showSellerStatus(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private void showSellerStatus(String result) {
			hideProgressDialog();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("Code");

					if (code.equals("0000")) {
						String data = jsonObject.getString("Data");
						// An empty Data string means nothing has been submitted yet. Status values
						// "0" to "3" map to uploaded, reviewing, verified and rejected, and any
						// other value leaves the label unchanged.
						if (TextUtils.isEmpty(data)) {
							user_status.setText("未上传");
						} else {
							JSONObject status = new JSONObject(data);
							String status_txt = status.getString("status");
							if (status_txt.equals("0")) {
								user_status.setText("已上传");
							} else if (status_txt.equals("1")) {
								user_status.setText("审核中");
							} else if (status_txt.equals("2")) {
								user_status.setText("已认证");
							} else if (status_txt.equals("3")) {
								user_status.setText("驳回");
							}
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				showToast(R.string.dataerr);
			}

		}
	}

	public class TuiGuangTask extends AsyncTask {
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask runs the second only
		 * after the first finishes, so the handler sees the value passed to execute.
		 */
		private String actionType;
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchAuthInfo((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleResult((String) result);
		}

		protected String fetchAuthInfo(String... params) {
			String response = null;
			// execute must be given at least one String. Callers pass "1" to refresh the status
			// label, and anything else opens the verification screen.
			actionType = params[0];

			try {
				JSONObject jo = new JSONObject();
				jo.put("UploadAction", "get_auth_info");
				jo.put("seller_id", userEntity.getSeller_id());

				String json = jo.toString();
				response = new SoapClient().postSoap(json,
						ApiConfig.uploadExtensionFileMethod,
						ApiConfig.uploadServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void handleResult(String result) {
			try {
				handleAuthInfo(result, actionType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void handleAuthInfo(String result, String actionType) {
			hideProgressDialog();

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("Code");
					if (code.equals("0000")) {

						if (actionType.equals("1")) {
							String data = jsonObject.getString("Data");
							JSONObject d1 = new JSONObject(data);
							String status = d1.getString("status");
							// Status values "0" to "3" map to uploaded, reviewing, passed and
							// rejected labels, and an empty status shows not uploaded.
							if (TextUtils.isEmpty(status)) {
								tg_status.setText("未上传");
							} else if(status.equals("0")) {
								tg_status.setText("已上传");
							} else if (status.equals("1")) {
								tg_status.setText("审核中");
							}else if(status.equals("2")){
								tg_status.setText("通过");
							}else if(status.equals("3")){
								tg_status.setText("驳回");
							}
						} else {
							Intent intent = new Intent();
							intent.putExtra("UserEntity", userEntity);
							intent.putExtra("DATA", jsonObject.getString("Data"));
							intent.setClass(getApplicationContext(),
									TuiGuangRZActivity.class);
							// Request code 5 brings control back to onActivityResult, which reruns
							// this task with "1" so the label shows the new state.
							startActivityForResult(intent, 5);
						}
					}


				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				showToast(R.string.dataerr);
			}

		}
	}

	public class UploadLogoTask extends AsyncTask {
		private String response = null;

		@Override
		protected Object doInBackground(Object[] params) {

			return uploadLogo((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleResult((String) result);
		}

		protected String uploadLogo(String... params) {

			try {
				JSONObject jo = new JSONObject();
				// Sends the base64 text prepared in onActivityResult under the fixed logo name.
				jo.put("UploadAction", "seller_add_logo");
				jo.put("seller_id", userEntity.getSeller_id());
				jo.put("logoName", IMAGENAME);
				jo.put("logofile", imgbase);
				String json = jo.toString();
				response = new SoapClient().postSoap(json,
						ApiConfig.uploadLogoMethod, ApiConfig.uploadServiceUrl);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return response;
		}

		protected void handleResult(String result) {
			try {
				handleUploadResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void handleUploadResult(String result) {
			hideProgressDialog();
			try {
				// Any parsable response shows its Message and starts the info refresh whatever its
				// Code, so the header gets reloaded from the server. A null response shows the
				// upload-failed toast.
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("Code");
					String message = jsonObject.getString("Message");
					showToast(message);
					initUser();
				} else {
					showToast("头像上传失败");
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	private class AuthStatusTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchAuthStatus((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		protected String fetchAuthStatus(String... params) {
			JSONObject jo = null;
			String response = null;
			try {
				jo = new JSONObject();
				jo.put("AnnualMeetingAction", "get_elvelin_account");
				jo.put("seller_id", userEntity.getSeller_id());
				// Uses authtype 1 to ask whether this seller's annual-meeting account is verified.
				// Only is_auth == 1 counts as verified.
				jo.put("authtype", 1);

				response = new SoapClient().postSoap(jo.toString(),
						ApiConfig.annualMeetingMainMethod,
						ApiConfig.annualMeetingServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void handleResult(String result) {
			try {
				handleAuthStatus(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void handleAuthStatus(String result) throws Exception {
			hideProgressDialog();

			AuthResponse authResponse = JsonUtil.fromJson3(result,
					AuthResponse.class);
			if (authResponse != null
					&& !TextUtils.isEmpty(authResponse.Code)
					&& authResponse.Code.equals("0000")) {
				// The tag written here is what onClick reads to decide whether tapping the
				// annual-meeting row opens AuthActivity.
				switch (authResponse.Data.is_auth) {
					case 1: // 已经认证
						llytg_user_annualmeeting_auth.setTag(true);
						user_annualmeeting_auth_status.setText("已认证");
						break;
					default: // 未认证
						llytg_user_annualmeeting_auth.setTag(false);
						user_annualmeeting_auth_status.setText("未认证");
						break;
				}
			} else if (authResponse != null
					&& !TextUtils.isEmpty(authResponse.Message)) {
				showToast(authResponse.Message);
			}
		}
	}

	private class AuthOpenCheckTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return checkAuthOpened((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		protected String checkAuthOpened(String... params) {
			JSONObject jo = null;
			String response = null;
			try {
				jo = new JSONObject();
				jo.put("AnnualMeetingAction", "is_elvelin_account_opened");
				jo.put("seller_id", userEntity.getSeller_id());

				response = new SoapClient().postSoap(jo.toString(),
						ApiConfig.annualMeetingMainMethod,
						ApiConfig.annualMeetingServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void handleResult(String result) {
			try {
				handleAuthOpened(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Hides the dialog shown in onResume. When the feature is open, it shows the dialog again
		 * for AuthStatusTask, which hides it when done.
		 */
		private void handleAuthOpened(String result) throws Exception {
			hideProgressDialog();

			AuthOpenResponse response = JsonUtil.fromJson3(result,
					AuthOpenResponse.class);

			if (response != null && !TextUtils.isEmpty(response.Code)
					&& response.Code.equals("0000")) {
				// Only a value of 1 reveals the row and loads its status. Any other value leaves
				// the row's visibility and tag as they were.
				if (response.Data.is_auth_opened == 1) { // 开启了
					llytg_user_annualmeeting_auth.setVisibility(View.VISIBLE);

					showProgressDialog(R.string.loading);
					new AuthStatusTask().execute(new String[0]);
				}
			} else if (response != null && !TextUtils.isEmpty(response.Message)) {
				showToast(response.Message);
			}
		}
	}
}
