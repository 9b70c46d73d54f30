/*
 * Turns the shared form layout into a three-field bank-card form, checks the input on submit and
 * posts it in a background task. Subclasses change the title by overriding title(), which onCreate
 * reads, and can reach the edit fields once onCreate has assigned them. The task sends
 * set_seller_bank with the seller id from the UserEntity extra. On code 0000 it returns resultCode
 * 1 and closes; otherwise it shows the server message or the generic data-error toast.
 */
package com.elvelin.framework.myself.guide.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 绑定提现银行卡（持卡人、开户行、卡号）：extra UserEntity；成功后 resultCode 1 带回 UserEntity，
 * 账户页据此重新读取账户。
 */
public class MySelfGuideBindBankCardActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Received in the extra and sent back unchanged on success; only its seller id goes into the
	 * request.
	 */
	protected UserEntity userEntity;
	/**
	 * Null until onCreate runs, so subclasses can fill them only after calling super.onCreate.
	 */
	protected EditText nameEdit, bankEdit, cardEdit;

	/** 页面标题 */
	protected String title() {
		return "绑定银行卡";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_form);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText(title());
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		((TextView) findViewById(R.id.form_info)).setText("请绑定持卡人本人的银行卡");
		nameEdit = (EditText) findViewById(R.id.form_edit1);
		nameEdit.setHint("持卡人姓名");
		bankEdit = (EditText) findViewById(R.id.form_edit2);
		bankEdit.setHint("开户银行");
		cardEdit = (EditText) findViewById(R.id.form_edit3);
		cardEdit.setHint("银行卡号");
		// Brings up a number keyboard for the card field; the submit check only looks at its
		// length.
		cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		findViewById(R.id.form_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			finish();
		} else if (TextUtils.isEmpty(nameEdit.getText().toString().trim())
				|| TextUtils.isEmpty(bankEdit.getText().toString().trim())
				|| cardEdit.getText().toString().trim().length() < 12) {
			// Shown when the trimmed holder name or bank is empty, or the trimmed card number is
			// under 12 characters. For example, an 11-digit entry is rejected and a 12-digit one
			// passes.
			showToast("请填写完整的银行卡信息");
		} else {
			showProgressDialog(R.string.loading);
			// The three trimmed values are passed in this order and read back as params[0] to
			// params[2] in the task.
			new BindBankTask().execute(nameEdit.getText().toString().trim(), bankEdit.getText().toString().trim(),
					cardEdit.getText().toString().trim());
		}
	}

	/** SELLER{set_seller_bank, seller_id, name, bank_name, keyid} */
	private class BindBankTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("sellerAction", "set_seller_bank");
				// Without a UserEntity extra this throws, and the catch turns that into a null
				// result.
				json.put("seller_id", userEntity.getSeller_id());
				json.put("name", params[0]);
				json.put("bank_name", params[1]);
				json.put("keyid", params[2]);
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
				// Shown when no response object could be parsed from the result, including after a
				// failed request.
				showToast(R.string.dataerr);
			} else if ("0000".equals(response.Code)) {
				// The entity sent back is the one this page received; nothing in it is changed
				// here.
				setResult(1, new Intent().putExtra("UserEntity", userEntity));
				finish();
			} else {
				showToast(response.Message);
			}
		}
	}
}
