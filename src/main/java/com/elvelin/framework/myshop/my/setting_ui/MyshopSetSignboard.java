/*
 * Replaces the shop banner. The take and pick buttons hand off to ShopPhotoUtil, and its results
 * return through onActivityResult. Request 5001 crops ShopPhotoUtil.captureUri, 5002 crops the
 * returned data URI, and 5003 reads the cropped file into imgbase and the preview. The done button
 * uploads imgbase with the seller id. Only a reply Code of "0000" ends the screen with RESULT_OK.
 */
package com.elvelin.framework.myshop.my.setting_ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.ShopPhotoUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 店招设置：拍照或从相册选图，裁成 16:5 的横幅，点“完成”上传（UploadSellerFile）。
 * 上传成功返回 RESULT_OK，设置页随即重新加载店铺信息。
 */
public class MyshopSetSignboard extends SuperActivity implements View.OnClickListener {
	/**
	 * Every upload sends this same file name as logoname.
	 */
	private static final String IMAGENAME = "shopsignboardimg.jpg";

	UserEntity userEntity;
	ImageView signboardImg;
	/** 裁剪后图片的 Base64，未选图时为 null */
	String imgbase;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshop_set_signboard);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("店招设置");
		TextView option = (TextView) findViewById(R.id.option_text);
		option.setText("完成");
		option.setVisibility(View.VISIBLE);
		option.setOnClickListener(this);
		findViewById(R.id.myshop_set_signboard_take_photo).setOnClickListener(this);
		findViewById(R.id.myshop_set_signboard_pick_photo).setOnClickListener(this);

		signboardImg = (ImageView) findViewById(R.id.myshop_set_signboard_image);
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		// The current banner is shown from this URL until a new crop replaces the preview.
		String signboardUrl = getIntent().getStringExtra("Signboard");
		if (!TextUtils.isEmpty(signboardUrl)) {
			ImageLoaderUtil.displayImage(getApplicationContext(), signboardUrl, signboardImg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.myshop_set_signboard_take_photo:
			ShopPhotoUtil.takePhoto(this);
			break;
		case R.id.myshop_set_signboard_pick_photo:
			ShopPhotoUtil.pickPhoto(this);
			break;
		case R.id.option_text:
			// imgbase is set only by a crop result, so pressing done before cropping just shows a
			// toast.
			if (TextUtils.isEmpty(imgbase)) {
				showToast("请先选择店招图片");
			} else {
				upload();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or crop result returns here and leaves imgbase and the
		// preview as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 5001:
			ShopPhotoUtil.cropPhoto(this, ShopPhotoUtil.captureUri, 16, 5);
			break;
		case 5002:
			// The gallery may return no URI, in which case nothing is cropped.
			if (data != null && data.getData() != null) {
				ShopPhotoUtil.cropPhoto(this, data.getData(), 16, 5);
			}
			break;
		case 5003:
			// The cropped file is read twice: as Base64 for the upload and decoded as the preview
			// bitmap.
			String path = ShopPhotoUtil.cropUri.getPath();
			imgbase = NetworkUtil.fileToBase64(path);
			signboardImg.setImageBitmap(BitmapFactory.decodeFile(path));
			break;
		}
	}

	private void upload() {
		try {
			JSONObject json = new JSONObject();
			json.put("seller_id", userEntity.getSeller_id());
			json.put("logoname", IMAGENAME);
			json.put("logodata", imgbase);
			showProgressDialog("正在上传，请稍候...");
			new AsyncHttpUtils().post(json.toString(), ApiConfig.uploadSellerFileMethod, ApiConfig.uploadServiceUrlAlt,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							hideProgressDialog();
							try {
								JSONObject result = new JSONObject(text);
								// Any other Code shows the server's Message. Text that is not a
								// JSON object, or that lacks Code or Message, throws into the
								// catch and shows the data error toast.
								if ("0000".equals(result.getString("Code"))) {
									// The result is set before finish() so the caller receives
									// RESULT_OK.
									setResult(RESULT_OK, new Intent());
									finish();
									// The success message is posted as message 0 to the
									// application-wide handler, not through this activity's
									// showToast.
									MaisidiApplication.getInstance().handler.obtainMessage(0, "上传图片成功").sendToTarget();
								} else {
									showToast(result.getString("Message"));
								}
							} catch (Exception e) {
								showToast(R.string.dataerr);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
