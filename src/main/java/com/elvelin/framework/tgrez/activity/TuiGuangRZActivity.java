/*
 * Collects a real name, an ID card number and two ID card photos, and posts them to the upload
 * service. onCreate wires the clicks and passes the DATA extra to fill, which fills the fields,
 * keeps the stored photo URLs and reads the status. Each photo view sets photoIndex before opening
 * the picker, and onActivityResult stores the picked image as Base64 in that slot. submit checks
 * the form, sends new photos or empty strings, and closes with RESULT_OK when the reply Code is
 * "0000".
 */
package com.elvelin.framework.tgrez.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.ShopPhotoUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 推广认证：填写真实姓名、身份证号，选身份证正反面照片，提交审核（UploadAction set_auth_info）。
 * extra "DATA" 是 get_auth_info 的 Data 原文，用来回填和判断状态：审核中、已通过时不能再提交。
 * 提交成功返回 RESULT_OK。
 */
public class TuiGuangRZActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * PHOTO_KEYS, PHOTO_IDS, photoUrls and photoData share slot index 0 for the card photo and 1
	 * for its back.
	 */
	private static final String[] PHOTO_KEYS = { "card_photo", "card_photo_back" };
	private static final int[] PHOTO_IDS = { R.id.tg_card_photo, R.id.tg_card_photo_back };
	/**
	 * Indexed by status only after it passes the single-digit 0..3 check in fill.
	 */
	private static final String[] STATUS = { "已上传", "审核中", "通过", "驳回" };

	UserEntity userEntity;
	/**
	 * Stored photo URLs from DATA; an empty entry means that slot has no uploaded photo.
	 */
	String[] photoUrls = new String[2];
	/** 新选照片的 Base64，未换的为 null */
	String[] photoData = new String[2];
	/**
	 * Set by onClick right before the picker opens and read in onActivityResult, which fills that
	 * slot.
	 */
	int photoIndex;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuiguang_rz_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("推广认证");
		findViewById(R.id.tg_submit).setOnClickListener(this);
		findViewById(R.id.tg_card_photo).setOnClickListener(this);
		findViewById(R.id.tg_card_photo_back).setOnClickListener(this);
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		fill(getIntent().getStringExtra("DATA"));
	}

	private void fill(String data) {
		// No extra, or the literal text "null", leaves the form blank and the submit button
		// enabled.
		if (TextUtils.isEmpty(data) || "null".equals(data)) {
			return;
		}
		try {
			JSONObject auth = new JSONObject(data);
			((EditText) findViewById(R.id.tg_true_name)).setText(auth.optString("true_name"));
			((EditText) findViewById(R.id.tg_card_no)).setText(auth.optString("card_no"));
			for (int i = 0; i < PHOTO_KEYS.length; i++) {
				photoUrls[i] = auth.optString(PHOTO_KEYS[i]);
				if (!TextUtils.isEmpty(photoUrls[i])) {
					ImageLoaderUtil.displayImage(getApplicationContext(), photoUrls[i], (ImageView) findViewById(PHOTO_IDS[i]));
				}
			}
			// status 为空表示未上传
			String status = auth.optString("status");
			// status is read as text, so only a single character 0..3 picks a label; "" or "10"
			// fail the match, which also keeps parseInt from throwing.
			if (status.matches("[0-3]")) {
				((TextView) findViewById(R.id.tg_status)).setText("认证状态：" + STATUS[Integer.parseInt(status)]);
			}
			// Statuses 0 and 3, and any unmatched value, keep submit enabled.
			if ("1".equals(status) || "2".equals(status)) {
				findViewById(R.id.tg_submit).setEnabled(false);
			}
		} catch (Exception e) {
			// A parse failure stops filling part-way; fields set earlier keep what was written.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.tg_card_photo:
			photoIndex = 0;
			ShopPhotoUtil.pickPhoto(this);
			break;
		case R.id.tg_card_photo_back:
			photoIndex = 1;
			ShopPhotoUtil.pickPhoto(this);
			break;
		case R.id.tg_submit:
			submit();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 5002 and a Uri is handled; a cancel leaves
		// the slot unchanged.
		if (requestCode == 5002 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = FileUtils2.getPathFromUri(this, data.getData());
			// A null path or a failed conversion resets the slot to null, dropping an earlier
			// pick, so submit falls back to the stored URL.
			photoData[photoIndex] = path == null ? null : NetworkUtil.fileToBase64(path);
			if (photoData[photoIndex] == null) {
				showToast("从相册获取图片失败");
			} else {
				((ImageView) findViewById(PHOTO_IDS[photoIndex])).setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}
	}

	private void submit() {
		String name = ((EditText) findViewById(R.id.tg_true_name)).getText().toString().trim();
		String cardNo = ((EditText) findViewById(R.id.tg_card_no)).getText().toString().trim();
		// Only the shape is checked: 17 digits, then a digit or X/x, so 18 characters ending in x
		// pass; a 15-digit number fails, and no check digit is computed.
		if (TextUtils.isEmpty(name) || !cardNo.matches("\\d{17}[0-9Xx]")) {
			showToast("请填写真实姓名和18位身份证号");
			return;
		}
		for (int i = 0; i < PHOTO_KEYS.length; i++) {
			// Each slot needs a new pick or a stored URL; a missing back photo alone blocks
			// submission.
			if (photoData[i] == null && TextUtils.isEmpty(photoUrls[i])) {
				showToast("请选择身份证正反面照片");
				return;
			}
		}
		try {
			JSONObject json = new JSONObject();
			json.put("UploadAction", "set_auth_info");
			json.put("seller_id", userEntity.getSeller_id());
			json.put("true_name", name);
			json.put("card_no", cardNo);
			for (int i = 0; i < PHOTO_KEYS.length; i++) {
				// Unchanged photos are sent as empty strings; only newly picked ones carry Base64.
				json.put(PHOTO_KEYS[i], photoData[i] == null ? "" : photoData[i]);
			}
			// Shown after the body is built, so an exception while building it, such as a null
			// userEntity, is only logged.
			showProgressDialog("正在提交，请稍候...");
			new AsyncHttpUtils().post(json.toString(), ApiConfig.uploadExtensionFileMethod, ApiConfig.uploadServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							// On a network failure text is null, parsing throws, and the data
							// error toast appears instead of a server message.
							hideProgressDialog();
							try {
								JSONObject result = new JSONObject(text);
								showToast(result.getString("Message"));
								// Message is shown for every parsed reply; only Code "0000"
								// returns RESULT_OK and closes.
								if ("0000".equals(result.getString("Code"))) {
									setResult(RESULT_OK);
									finish();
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
