/*
 * Loads one vendor's shop details once, on creation, and fills the name, description and logo
 * views from the reply. The request sends the signed-in seller id and the vendor id taken from the
 * "vid" extra. Only a Code of "0000" fills the views. Any other code shows the server's Message.
 */
package com.elvelin.framework.myshop.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 店铺详情：供应商（extra "vid"）的名称、标志和介绍（供应商记录的 vendor_name / vendor_logo / text），
 * 取自专卖店服务（"MainPage" ActionName get_shops_detail）。
 */
public class ShopDetailActivity extends SuperActivity implements View.OnClickListener {

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("店铺详情");

		try {
			JSONObject json = new JSONObject();
			json.put("ActionName", "get_shops_detail");
			json.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
			// A missing vid extra is sent as 0.
			json.put("vid", getIntent().getLongExtra("vid", 0));
			showProgressDialog(R.string.loading);
			new AsyncHttpUtils().post(json.toString(), "MainPage", ApiConfig.squareMainServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							hideProgressDialog();
							try {
								// Unparseable text, or a missing Code, Message or Data, throws and
								// ends in the requesterror toast.
								JSONObject result = new JSONObject(text);
								if ("0000".equals(result.getString("Code"))) {
									// The optString reads return an empty string for a missing
									// field, so one absent field does not fail the whole reply.
									JSONObject shop = result.getJSONObject("Data");
									((TextView) findViewById(R.id.shop_detail_name)).setText(shop.optString("vendor_name"));
									((TextView) findViewById(R.id.shop_detail_desc)).setText(shop.optString("text"));
									ImageLoaderUtil.displayImage(getApplicationContext(), shop.optString("vendor_logo"),
											(ImageView) findViewById(R.id.shop_detail_logo));
								} else {
									showToast(result.getString("Message"));
								}
							} catch (Exception e) {
								showToast(R.string.requesterror);
							}
						}
					});
		} catch (Exception e) {
			// Failures while building or sending the request are only logged, and the screen stays
			// with empty fields.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v.getId() == R.id.actionbar_back) {
			finish();
		}
	}
}
