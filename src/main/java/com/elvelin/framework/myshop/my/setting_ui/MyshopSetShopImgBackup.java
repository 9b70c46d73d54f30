/*
 * The same shop-image screen as MyshopSetShopImg, but ShopPhotoUtil handles capture, picking and
 * cropping, and the cropped image is compressed before upload. Results arrive in onActivityResult
 * under codes 5001 (capture), 5002 (pick) and 5003 (crop). The crop result is read from the static
 * ShopPhotoUtil.cropUri and passed to ShopImgCompressTask. That task's string result becomes
 * imgbase, and ShopImgUploadBackupTask sends it. Success is judged by the response Message rather
 * than a code. Nothing here is written to the instance state bundle; the URIs between steps live
 * in ShopPhotoUtil's static fields.
 */
package com.elvelin.framework.myshop.my.setting_ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.elvelin.framework.myshop.util.ShopPhotoUtil;
import com.elvelin.framework.pickshopping.util.ImageCompressUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

public class MyshopSetShopImgBackup extends SuperActivity implements
		OnClickListener {

	MyShopEntity myShopEntity;
	ImageView shopImgImg;
	RelativeLayout take_photo_rl;
	RelativeLayout pick_photo_rl;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		findViewById(R.id.actionbar_back)
				.setOnClickListener(this);
		findViewById(R.id.option_text).setOnClickListener(this);
		findViewById(R.id.option_text).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.actionbar_title)).setText("店铺头像设置");
		((TextView) findViewById(R.id.option_text)).setText("完成");
		// initView must run before getData, which loads into shopImgImg, and before addListener,
		// which uses the two rows.
		initView();
		getData();
		addListener();
	}
	
	String shopImgUrl;	//店招地址
	UserEntity userEntity;
	private void getData() {
		Intent intent = getIntent();
		// The launching intent must carry extras; shopImgUrl is also reused to restore the preview
		// when compression fails.
		shopImgUrl = intent.getExtras().getString("ShopImgUrl");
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
	 * Set only by a successful ShopImgCompressTask; until then the done button finishes without
	 * uploading.
	 */
	String imgbase;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.option_text:
			// A null, empty or literal "null" imgbase skips the upload, finishes with RESULT_OK
			// and shows a toast.
			if (TextUtils.isEmpty(imgbase) || "".equals(imgbase)||"null".equals(imgbase)) {
				setResult(Activity.RESULT_OK, new Intent());
				this.finish();
				this.showToast("修改店铺头像失败");
			} else {
				new ShopImgUploadBackupTask().execute(new String[0]);
				com.elvelin.framework.myshop.util.LoadingDialogUtil.showLoading(this, "正在上传，请稍候...");	//显示进度框
			}
			break;

		case R.id.myshop_set_shop_signboard_take_photo_RelativeLayout:
			// Both rows delegate to ShopPhotoUtil; their results come back to onActivityResult
			// under the request codes handled there.
			ShopPhotoUtil.takePhoto(this);
			break;

		case R.id.myshop_set_shop_signboard_pick_photo_RelativeLayout:
			ShopPhotoUtil.pickPhoto(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CANCELED is filtered, so any other result code continues the chain;
		// cancelling leaves the earlier preview and imgbase untouched.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 5001:
				// With no stored capture URI there is nothing to crop, and the result is dropped
				// silently.
				if (ShopPhotoUtil.captureUri != null) {
					ShopPhotoUtil.cropPhoto(this, ShopPhotoUtil.captureUri, 1, 1);
				}
				break;

			case 5002:
				if (data != null && data.getData() != null) {
					ShopPhotoUtil.cropPhoto(this, data.getData(), 1, 1);
				}
				break;

			case 5003:
				if (ShopPhotoUtil.cropUri != null) {
					// The compress task ignores its argument and reads ShopPhotoUtil.cropUri
					// itself; the "processing" dialog is dismissed in onPhotoProcessed.
					new ShopImgCompressTask().execute(new Uri[] { ShopPhotoUtil.cropUri });
					LoadingDialogUtil.showLoading(this, "正在处理，请稍候...");
				}
				break;

			default:
				break;
			}
		}
	}


	/**
	 * Success is the Message "成功", not a code. Both other branches show the Message. A missing
	 * Message, or a null response, throws inside the try and shows a failure toast, after the dialog
	 * has already been dismissed.
	 */
	private void getSubmitTaskData(String result) {
		try {
			LoadingDialogUtil.dismissLoading();	//隐藏上传进度框
			JSONObject object = new JSONObject(result);
			// has("Message") guards only the first two branches; the else branch calls getString,
			// which throws when Message is missing, and the catch then shows the failure toast.
			if (object.has("Message")&&object.getString("Message").equals("成功")) {
			    AppDatabase.getInstance().updateGuideByStep(2,2,1);
				setResult(Activity.RESULT_OK, new Intent());
				this.finish();
				MaisidiApplication.getInstance().handler.obtainMessage(0,"上传图片成功").sendToTarget();
			}else if(object.has("Message")&&object.getString("Message").equals("数据错误")){
				this.showToast(object.getString("Message"));		
			}else {
				this.showToast(object.getString("Message"));	
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.showToast("修改店铺头像失败");
		}
	}

	/**
	 * 上传图片接口
	 */
	public class ShopImgUploadBackupTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// The array from execute(new String[0]) has runtime type String[], so the cast holds;
			// the parameters are ignored.
			return uploadImage((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadResult((String) result);
		}

		/**
		 * Returns null when there is no network or any step throws; getSubmitTaskData then reports
		 * failure.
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
					// Unlike the other screen, logoname here is just the extension ".jpg".
					js.put("logoname", ".jpg");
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

			getSubmitTaskData(result);
		}

	}
	
	/**
	 * 图片压缩线程
	 */
	public class ShopImgCompressTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return compressPhoto((Uri[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPhotoProcessed((String) result);
		}

		protected String compressPhoto(Uri... params) {
			// Reads the static cropUri, not params, so a later crop that replaces cropUri before
			// this runs would compress the newer image.
			return ImageCompressUtil.compressImage(ShopPhotoUtil.cropUri, 80.0F, MyshopSetShopImgBackup.this); //压缩图片
		}

		/**
		 * Runs on the UI thread. An empty or null result restores the original shopImgUrl image
		 * and keeps the previous imgbase. Otherwise the result becomes the upload data and the
		 * cropped URI is previewed.
		 */
		protected void onPhotoProcessed(String result) {
			LoadingDialogUtil.dismissLoading();
			if (TextUtils.isEmpty(result)) {
				ImageLoaderUtil.displayImage(
						MyshopSetShopImgBackup.this.getApplicationContext(), shopImgUrl,
						shopImgImg);
				MyshopSetShopImgBackup.this.showToast("图片处理失败,请稍候重试");
			} else {
				imgbase = result;
				shopImgImg.setImageURI(ShopPhotoUtil.cropUri);
			}
		}

	}
}
