/*
 * Loads the seller's shop record in onCreate, and again whenever ShangHuRZActivity returns under
 * request code 0, whatever its result. The raw Data string is kept in data and passed on as
 * "DATA". Its parsed form in shop drives the status line and the detail text, and decides whether
 * the photo buttons do anything. The same seller id is sent as both seller_id and shops_id.
 */
package com.elvelin.framework.shanghurez.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 商户中心：自己的商户认证资料（sellerAction get_shops_details）和审核状态，可查看执照、身份证照片，
 * “商户认证”进入 ShangHuRZActivity 提交或修改资料，返回后重新加载。
 */
public class MyShanghuInfoActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Indexed by the record's status, so 0 to 3 pick a label. Any other value, including the -1
	 * used when status is missing, leaves the label empty.
	 */
	private static final String[] STATUS = { "已上传", "审核中", "已认证", "驳回" };

	UserEntity userEntity;
	/** get_shops_details 的 Data 原文，传给 ShangHuRZActivity */
	String data = "";
	/**
	 * Null until a record is shown, and null again when the server has none; the photo buttons
	 * check it before opening anything.
	 */
	JSONObject shop;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shanghu_info);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("商户中心");
		findViewById(R.id.my_shanghu_license).setOnClickListener(this);
		findViewById(R.id.my_shanghu_card).setOnClickListener(this);
		findViewById(R.id.my_shanghu_auth).setOnClickListener(this);

		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		// Falls back to the stored user when the intent carries no "UserEntity" extra.
		if (userEntity == null) {
			userEntity = UserEntityStore.loadUserEntity();
		}
		loadShopDetails();
	}

	private void loadShopDetails() {
		try {
			JSONObject json = new JSONObject();
			json.put("sellerAction", "get_shops_details");
			json.put("seller_id", userEntity.getSeller_id());
			json.put("shops_id", userEntity.getSeller_id());
			// The dialog is hidden at the very start of the callback, so it closes on any reply,
			// even one that fails to parse.
			showProgressDialog(R.string.loading);
			new AsyncHttpUtils().post(json.toString(), ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							hideProgressDialog();
							try {
								// A null or non-JSON body, a missing Code or Message, or an
								// exception from showShop all end in the catch, which shows
								// dataerr.
								JSONObject result = new JSONObject(text);
								if ("0000".equals(result.getString("Code"))) {
									// optString gives an empty string when Data is absent and the
									// text "null" when it is JSON null; showShop handles both.
									showShop(result.optString("Data"));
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

	private void showShop(String data) throws Exception {
		this.data = data;
		TextView statusTv = (TextView) findViewById(R.id.my_shanghu_status);
		// Covers both forms of "no record", the empty string and the text "null", and clears shop
		// so the photo buttons do nothing.
		if (TextUtils.isEmpty(data) || "null".equals(data)) {
			shop = null;
			statusTv.setText("认证状态：未上传");
			((TextView) findViewById(R.id.my_shanghu_detail)).setText("");
			return;
		}
		shop = new JSONObject(data);
		int status = shop.optInt("status", -1);
		// Example: status 2 shows STATUS[2]; status 4 or a missing status shows nothing after the
		// colon.
		statusTv.setText("认证状态：" + (status >= 0 && status < STATUS.length ? STATUS[status] : ""));
		String addr = shop.optString("shops_address");
		// An address that does not start with "{" counts as no address, so every part prints
		// empty. An address that starts with "{" but is not valid JSON throws, which ends in the
		// caller's dataerr toast.
		JSONObject address = addr.startsWith("{") ? new JSONObject(addr) : new JSONObject();
		StringBuilder sb = new StringBuilder();
		sb.append("店铺名称：").append(shop.optString("shops_name"))
				.append("\n企业名称：").append(shop.optString("shops_full_name"))
				.append("\n法定负责人：").append(shop.optString("legal_person"))
				.append("\n联系人：").append(shop.optString("contact_name"))
				.append("\n联系人手机：").append(shop.optString("contact_phone"))
				.append("\n邮箱：").append(shop.optString("contact_email"))
				.append("\n联系地址：").append(address.optString("province")).append(address.optString("city"))
				.append(address.optString("district")).append(address.optString("streetName"))
				.append(address.optString("address")).append(address.optString("streetNumber"));
		// online_offline：1 线上，0 线下；线上店铺才有平台名称和店铺ID
		if ("1".equals(shop.optString("online_offline"))) {
			sb.append("\n平台名称：").append(shop.optString("online_shops_name"))
					.append("\n店铺ID：").append(shop.optString("online_website"));
		}
		((TextView) findViewById(R.id.my_shanghu_detail)).setText(sb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.my_shanghu_license:
			if (shop != null) {
				startActivity(new Intent(this, ShanghuInfoImgActivity.class).putExtra("title", "执照查询")
						.putExtra("business_license", shop.optString("business_license")));
			}
			break;
		case R.id.my_shanghu_card:
			if (shop != null) {
				// The card front is sent under the "business_license" key, the same key the
				// licence button uses; the back photo is added under its own key.
				startActivity(new Intent(this, ShanghuInfoImgActivity.class).putExtra("title", "证件查询")
						.putExtra("business_license", shop.optString("card_photo"))
						.putExtra("card_photo_back", shop.optString("card_photo_back")));
			}
			break;
		case R.id.my_shanghu_auth:
			// Opens even when shop is null; data is then empty or the text "null".
			startActivityForResult(new Intent(this, ShangHuRZActivity.class).putExtra("UserEntity", userEntity)
					.putExtra("DATA", data), 0);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on any result code, including cancel, so the page shows the server's current
		// record after returning.
		if (requestCode == 0) {
			loadShopDetails();
		}
	}
}
