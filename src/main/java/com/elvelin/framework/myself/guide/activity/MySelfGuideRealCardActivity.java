/*
 * Collects a real name and an ID card number in the shared form layout. They are posted as
 * set_seller_auth for the seller in the UserEntity extra. onClick validates first: the trimmed
 * name must be non-empty and the number must pass IdCardValidator. On code 0000 the page shows a
 * confirmation toast and closes; any other reply shows the server message or the generic error.
 */
package com.elvelin.framework.myself.guide.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.IdCardValidator;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 提现前的实名认证：真实姓名与身份证号，提交后进入“认证中”（提现页的 get_auth_state 显示结果）。
 * extra UserEntity。
 */
public class MySelfGuideRealCardActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Only its seller id is read, in the background request.
	 */
	private UserEntity userEntity;
	private EditText nameEdit, cardEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_form);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("实名认证");
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		((TextView) findViewById(R.id.form_info)).setText("提现需先实名认证，请填写本人信息");
		nameEdit = (EditText) findViewById(R.id.form_edit1);
		nameEdit.setHint("真实姓名");
		cardEdit = (EditText) findViewById(R.id.form_edit2);
		cardEdit.setHint("身份证号");
		// This form needs only two inputs, so the third is hidden.
		findViewById(R.id.form_edit3).setVisibility(View.GONE);
		findViewById(R.id.form_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read before the back check, so this runs on every tap, back included.
		String name = nameEdit.getText().toString().trim();
		String card = cardEdit.getText().toString().trim();
		if (v.getId() == R.id.actionbar_back) {
			finish();
		} else if (TextUtils.isEmpty(name)) {
			showToast("请输入真实姓名");
		} else if (!new IdCardValidator().isValid(card)) {
			showToast("请输入正确的身份证号");
		} else {
			showProgressDialog(R.string.loading);
			new RealNameTask().execute(name, card);
		}
	}

	/** SELLER{set_seller_auth, seller_id, real_name, card_no} */
	private class RealNameTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("sellerAction", "set_seller_auth");
				// A missing extra makes this throw; the catch returns null, which then goes on to
				// onPostExecute.
				json.put("seller_id", userEntity.getSeller_id());
				json.put("real_name", params[0]);
				json.put("card_no", params[1]);
				return new SoapClient().postSoap(json.toString(), ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			BaseResponse response = JsonUtil.fromJson3(result, BaseResponse.class);
			if (response == null) {
				showToast(R.string.dataerr);
			} else if ("0000".equals(response.Code)) {
				showToast("已提交实名认证");
				// The page closes without setting a result.
				finish();
			} else {
				showToast(response.Message);
			}
		}
	}
}
