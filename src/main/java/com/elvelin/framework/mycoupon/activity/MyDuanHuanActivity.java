/*
 * Redeems a coupon code for the seller. A non-empty trimmed code is posted as a setcouponsuser
 * request. On success the seller info refresh service is started and the progress dialog stays up.
 * The redeemed flag links the HTTP callback to the broadcast receiver: once it is set, the next
 * ACTION_SELLER_BASIC_INFO broadcast hides the dialog, sets result 1 and closes the page. A
 * broadcast that arrives before a successful redemption is ignored.
 */
package com.elvelin.framework.mycoupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 兑换优惠券：输入兑换码领取（CouponsAction setcouponsuser）。成功后刷新卖家资料（优惠券张数），
 * 资料到达后 resultCode 1 关闭，优惠券页据此重画张数。extra UserEntity。
 */
public class MyDuanHuanActivity extends SuperActivity implements View.OnClickListener {
	private UserEntity userEntity;
	private EditText codeEdit;
	/** 兑换成功、正在等刷新后的资料 */
	private boolean redeemed;

	/**
	 * Only this receiver ends a successful redemption, so the page stays open with the dialog
	 * shown until a matching broadcast arrives.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Drops any seller info broadcast that arrives while no redemption has succeeded, so
			// the page never closes without redeeming.
			if (!redeemed) {
				return;
			}
			hideProgressDialog();
			MyDuanHuanActivity.this.setResult(1);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_form);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("兑换优惠券");
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		// Supplies seller_id for the request; the submit path dereferences it, so the extra must
		// be present.
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		((TextView) findViewById(R.id.form_info)).setText("输入兑换码，领取优惠券");
		codeEdit = (EditText) findViewById(R.id.form_edit1);
		codeEdit.setHint("请输入兑换码");
		findViewById(R.id.form_edit2).setVisibility(View.GONE);
		findViewById(R.id.form_edit3).setVisibility(View.GONE);
		Button submit = (Button) findViewById(R.id.form_submit);
		submit.setText(R.string.dd_coupon);
		submit.setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so the receiver is active exactly while
		// the activity exists.
		registerReceiver(receiver, new IntentFilter("com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The code is read before the view check, so the back button works even when the field is
		// empty.
		String code = codeEdit.getText().toString().trim();
		if (v.getId() == R.id.actionbar_back) {
			finish();
		} else if (TextUtils.isEmpty(code)) {
			showToast("请输入兑换码");
		} else {
			// A failure while building the JSON is only logged; it happens before
			// showProgressDialog, so no dialog is left showing.
			try {
				JSONObject json = new JSONObject();
				json.put("CouponsAction", "setcouponsuser");
				json.put("seller_id", userEntity.getSeller_id());
				json.put("coupons_code", code);
				showProgressDialog(R.string.loading);
				new AsyncHttpUtils().post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.couponsServiceUrl,
						new AsyncHttpUtils.OnResponseListener() {
							@Override
							public void onResponse(int status, String text, Throwable error) {
								BaseResponse response = JsonUtil.fromJson3(text, BaseResponse.class);
								// "0000" is the success code. On this path the dialog is
								// deliberately left up; the receiver hides it later.
								if (response != null && "0000".equals(response.Code)) {
									showToast("兑换成功");
									// Set before the service starts so the broadcast that follows
									// is accepted by the receiver.
									redeemed = true;
									startService(new Intent(MyDuanHuanActivity.this, SellerBasicInfoService.class));
								} else {
									// On failure the dialog is hidden here. A null response gets
									// the generic request error text instead of the server
									// Message.
									hideProgressDialog();
									showToast(response != null ? response.Message : getString(R.string.requesterror));
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
