/*
 * Changes the seller's bound phone number with one task class used in two modes. With submit
 * false, it asks for a verification code for the entered number. With submit true, it posts the
 * number and code as set_seller_mobile. Both modes run through SoapClient off the UI thread and
 * read the phone and code fields captured in onClick. A successful code request starts a 60 second
 * countdown that disables the code button. A successful submit stores the new mobile, starts the
 * seller info refresh service and closes the page. The seller id comes from UserEntityStore, not
 * from the intent.
 */
package com.elvelin.framework.myself.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 更换绑定手机：extra oldPhone。新号码收验证码（getSellerChgMbCode），提交后刷新卖家资料并关闭。
 */
public class ModifyPhonePwdActivity extends SuperActivity implements View.OnClickListener {
	private EditText phoneEdit, codeEdit;
	private Button codeButton;
	private String sellerId, phone, code;
	/**
	 * Runs 60000 ms with a tick every 1000 ms. Each tick shows whole seconds by integer division,
	 * e.g. 45500 ms shows "45秒". onFinish re-enables the button.
	 */
	private final CountDownTimer timer = new CountDownTimer(60000L, 1000L) {
		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setEnabled(false);
			codeButton.setText((millisUntilFinished / 1000) + "秒");
		}

		@Override
		public void onFinish() {
			codeButton.setEnabled(true);
			codeButton.setText(R.string.resgin_getcode);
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
		((TextView) findViewById(R.id.actionbar_title)).setText("更换手机号");
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		// The seller id is loaded once here and reused for both requests.
		sellerId = UserEntityStore.loadUserEntity().getSeller_id();
		((TextView) findViewById(R.id.form_info)).setText("当前手机号：" + getIntent().getStringExtra("oldPhone"));
		phoneEdit = (EditText) findViewById(R.id.form_edit1);
		phoneEdit.setHint("请输入新手机号");
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEdit = (EditText) findViewById(R.id.form_edit2);
		codeEdit.setHint("请输入验证码");
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		findViewById(R.id.form_edit3).setVisibility(View.GONE);
		codeButton = (Button) findViewById(R.id.form_code);
		codeButton.setVisibility(View.VISIBLE);
		codeButton.setOnClickListener(this);
		findViewById(R.id.form_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both values are stored in fields that PhoneTask reads in the background, so each task
		// uses the values from the latest click.
		phone = phoneEdit.getText().toString().trim();
		code = codeEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.form_code:
			// A code request needs only a valid phone. Submit also checks the code with
			// NetworkUtil.isValidCode and a length of 6.
			if (!NetworkUtil.isValidPhone(phone)) {
				showToast(R.string.phoneerr);
			} else {
				showProgressDialog(R.string.loading);
				new PhoneTask(false).execute();
			}
			break;
		case R.id.form_submit:
			if (!NetworkUtil.isValidPhone(phone)) {
				showToast(R.string.phoneerr);
			} else if (!NetworkUtil.isValidCode(code, 6)) {
				showToast("请输入6位验证码");
			} else {
				showProgressDialog(R.string.loading);
				new PhoneTask(true).execute();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from touching the button after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	/** 取验证码 {seller_id, mobile} @getSellerChgMbCode；提交 SELLER{set_seller_mobile, seller_id, mobile, checkcode} */
	private class PhoneTask extends AsyncTask<Void, Void, String> {
		private final boolean submit;

		PhoneTask(boolean submit) {
			this.submit = submit;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				JSONObject json = new JSONObject();
				// The code request sends only seller_id and mobile, to the separate code method.
				// Submit adds sellerAction and checkcode and goes to sellerMainMethod.
				if (submit) {
					json.put("sellerAction", "set_seller_mobile");
					json.put("checkcode", code);
				}
				json.put("seller_id", sellerId);
				json.put("mobile", phone);
				return new SoapClient().postSoap(json.toString(),
						submit ? ApiConfig.sellerMainMethod : ApiConfig.sellerChgMbCodeMethod, ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed call gives null, which onPostExecute passes to the parser and, if the
				// result is null, reports as a data error.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			BaseResponse response = JsonUtil.fromJson3(result, BaseResponse.class);
			if (response == null) {
				showToast(R.string.dataerr);
			} else if (!"0000".equals(response.Code)) {
				showToast(response.Message);
			} else if (!submit) {
				// The countdown starts only after the server accepts, so a failed request leaves
				// the button usable right away.
				timer.start();
			} else {
				// 登录用的手机号随之更新；资料刷新后个人资料页经 ACTION_SELLER_BASIC_INFO 重绘
				PreferenceHelper.getInstance().putString("mobile", phone);
				startService(new Intent(ModifyPhonePwdActivity.this, SellerBasicInfoService.class));
				showToast("手机号已更换");
				// Closes without setResult; callers learn about the change through the refreshed
				// seller info instead.
				finish();
			}
		}
	}
}
