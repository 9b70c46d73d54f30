/*
 * Collects merchant verification details and three photos, then posts them as one JSON request to
 * the upload service. onCreate wires the clicks and calls fill, which copies the optional JSON
 * from the DATA extra into the form and keeps the stored photo URLs and address object. Tapping a
 * photo view records its slot and opens the picker, and onActivityResult stores the picked file as
 * Base64 in that slot. submit checks the form, builds the body from the fields, checkbox, address
 * and photo slots, and closes with RESULT_OK when the reply Code is "0000".
 */
package com.elvelin.framework.shanghurez.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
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
 * 商户认证：填写店铺、企业、负责人、联系人、地址、线上店铺资料，选营业执照和身份证正反面照片，
 * 提交审核（UploadAction set_shops_auth）。extra "DATA" 是 get_shops_details 的 Data 原文（可为空），
 * 用来回填和判断状态：审核中、已认证时不能再提交。提交成功返回 RESULT_OK。
 */
public class ShangHuRZActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * KEYS and IDS are parallel: KEYS[i] is the JSON key both read into and written from the
	 * EditText IDS[i], so an entry added to one must be added to the other at the same position.
	 */
	private static final String[] KEYS = { "shops_name", "shops_full_name", "legal_person", "contact_name",
			"contact_phone", "contact_email", "online_shops_name", "online_website" };
	private static final int[] IDS = { R.id.rz_shops_name, R.id.rz_shops_full_name, R.id.rz_legal_person,
			R.id.rz_contact_name, R.id.rz_contact_phone, R.id.rz_contact_email, R.id.rz_online_shops_name,
			R.id.rz_online_website };
	/**
	 * PHOTO_KEYS, PHOTO_IDS, photoUrls and photoData all share the slot index 0..2, which
	 * photoIndex also uses.
	 */
	private static final String[] PHOTO_KEYS = { "business_license", "card_photo", "card_photo_back" };
	private static final int[] PHOTO_IDS = { R.id.rz_business_license, R.id.rz_card_photo, R.id.rz_card_photo_back };
	/**
	 * Indexed by the numeric status from DATA; a status outside 0..3 leaves the status label
	 * untouched.
	 */
	private static final String[] STATUS = { "已上传", "审核中", "已认证", "驳回" };

	UserEntity userEntity;
	/** 已上传照片的地址（来自 DATA） */
	String[] photoUrls = new String[3];
	/** 新选照片的 Base64，未换的为 null */
	String[] photoData = new String[3];
	/**
	 * Slot of the photo view last tapped; set before the picker opens and read when the result
	 * comes back, so it decides which slot the picked image fills.
	 */
	int photoIndex;
	/** 已有地址（来自 DATA），提交时保留其余字段 */
	JSONObject shopsAddress;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shanghu_rz_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("商户认证");
		findViewById(R.id.rz_submit).setOnClickListener(this);
		for (int id : PHOTO_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		fill(getIntent().getStringExtra("DATA"));
	}

	/** 用已有资料回填 */
	private void fill(String data) {
		// A missing extra or the literal text "null" means there is nothing to restore, so the
		// form stays blank and submit stays enabled.
		if (TextUtils.isEmpty(data) || "null".equals(data)) {
			return;
		}
		try {
			JSONObject shop = new JSONObject(data);
			for (int i = 0; i < KEYS.length; i++) {
				((EditText) findViewById(IDS[i])).setText(shop.optString(KEYS[i]));
			}
			((CheckBox) findViewById(R.id.rz_online)).setChecked("1".equals(shop.optString("online_offline")));
			String addr = shop.optString("shops_address");
			// Only an address stored as a JSON object string is parsed; any other value leaves
			// shopsAddress null and the address field empty.
			if (addr.startsWith("{")) {
				shopsAddress = new JSONObject(addr);
				((EditText) findViewById(R.id.rz_address)).setText(shopsAddress.optString("address"));
			}
			for (int i = 0; i < PHOTO_KEYS.length; i++) {
				photoUrls[i] = shop.optString(PHOTO_KEYS[i]);
				if (!TextUtils.isEmpty(photoUrls[i])) {
					ImageLoaderUtil.displayImage(getApplicationContext(), photoUrls[i], (ImageView) findViewById(PHOTO_IDS[i]));
				}
			}
			// optInt falls back to -1 when status is absent or not a number, which the range check
			// below then skips.
			int status = shop.optInt("status", -1);
			if (status >= 0 && status < STATUS.length) {
				((TextView) findViewById(R.id.rz_status)).setText("认证状态：" + STATUS[status]);
			}
			// 审核中、已认证不能再提交
			if (status == 1 || status == 2) {
				findViewById(R.id.rz_submit).setEnabled(false);
			}
		} catch (Exception e) {
			// A malformed DATA stops filling at the failing step; fields set before it keep their
			// values.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.rz_submit:
			submit();
			break;
		default:
			// Any other clicked view is matched against the photo slots; a view that is none of
			// them does nothing.
			for (int i = 0; i < PHOTO_IDS.length; i++) {
				if (v.getId() == PHOTO_IDS[i]) {
					photoIndex = i;
					ShopPhotoUtil.pickPhoto(this);
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a Uri leaves the slot as it was.
		if (requestCode == 5002 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = FileUtils2.getPathFromUri(this, data.getData());
			// A failed path lookup or conversion resets the slot to null, discarding an earlier
			// pick for it, so submit falls back to the stored URL for that slot.
			photoData[photoIndex] = path == null ? null : NetworkUtil.fileToBase64(path);
			if (photoData[photoIndex] == null) {
				showToast("从相册获取图片失败");
			} else {
				((ImageView) findViewById(PHOTO_IDS[photoIndex])).setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}
	}

	/**
	 * Trimmed text of an EditText, so a field holding only spaces counts as empty.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void submit() {
		// Checks run in the order required fields, phone, photos, and the first failure shows its
		// toast and stops; an empty address reports the missing-fields message even when the phone
		// is also invalid.
		if (TextUtils.isEmpty(text(R.id.rz_shops_name)) || TextUtils.isEmpty(text(R.id.rz_legal_person))
				|| TextUtils.isEmpty(text(R.id.rz_contact_name)) || TextUtils.isEmpty(text(R.id.rz_address))) {
			showToast("请填写店铺名称、负责人、联系人和地址");
			return;
		}
		if (!NetworkUtil.isValidPhone(text(R.id.rz_contact_phone))) {
			showToast(R.string.phoneerr);
			return;
		}
		for (int i = 0; i < PHOTO_KEYS.length; i++) {
			// Each photo slot needs either a newly picked image or a URL from DATA.
			if (photoData[i] == null && TextUtils.isEmpty(photoUrls[i])) {
				showToast("请选择营业执照和身份证正反面照片");
				return;
			}
		}
		try {
			JSONObject json = new JSONObject();
			json.put("UploadAction", "set_shops_auth");
			json.put("seller_id", userEntity.getSeller_id());
			json.put("shops_id", userEntity.getSeller_id());
			for (int i = 0; i < KEYS.length; i++) {
				json.put(KEYS[i], text(IDS[i]));
			}
			json.put("online_offline", ((CheckBox) findViewById(R.id.rz_online)).isChecked() ? "1" : "0");
			// JSONObject.put returns the same object, so the address from DATA is changed in
			// place: its other keys are kept, only address is replaced, and the whole object is
			// sent as a string.
			json.put("shops_address", (shopsAddress == null ? new JSONObject() : shopsAddress)
					.put("address", text(R.id.rz_address)).toString());
			// 只发新选的照片，没换的为空串
			for (int i = 0; i < PHOTO_KEYS.length; i++) {
				json.put(PHOTO_KEYS[i], photoData[i] == null ? "" : photoData[i]);
			}
			// The dialog appears only after the body is complete, so an exception while building
			// it, such as a null userEntity, is just logged and leaves no dialog open.
			showProgressDialog("正在提交，请稍候...");
			new AsyncHttpUtils().post(json.toString(), ApiConfig.uploadMainMethod, ApiConfig.uploadServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							// After a network failure text is null, the parse below throws and the
							// data error toast is shown.
							hideProgressDialog();
							try {
								JSONObject result = new JSONObject(text);
								// The server message is shown on success and failure alike; only
								// Code "0000" closes the screen with RESULT_OK.
								showToast(result.getString("Message"));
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
