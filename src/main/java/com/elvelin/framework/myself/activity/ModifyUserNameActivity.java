/*
 * Lets the seller change their name. The form is prefilled with the username extra. A non-empty
 * trimmed name is posted as set_seller_name through SoapClient in a background task. On success
 * the new name is returned to the caller. onClick stores the name in a field that the task reads,
 * then shows a progress dialog that onPostExecute hides.
 */
package com.elvelin.framework.myself.activity;

import android.content.Intent;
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
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 修改姓名：extras UserEntity、username（当前显示的名字）；成功后 RESULT_OK 带回 SellerName。
 */
public class ModifyUserNameActivity extends SuperActivity implements View.OnClickListener {
	private UserEntity userEntity;
	private EditText nameEdit;
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_form);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("修改姓名");
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		// Supplies seller_id for the request; the task dereferences it, so the extra must be
		// present.
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		findViewById(R.id.form_info).setVisibility(View.GONE);
		findViewById(R.id.form_edit2).setVisibility(View.GONE);
		findViewById(R.id.form_edit3).setVisibility(View.GONE);
		nameEdit = (EditText) findViewById(R.id.form_edit1);
		nameEdit.setHint("请输入姓名");
		// Prefills the current name. If the extra is absent the field starts empty.
		nameEdit.setText(getIntent().getStringExtra("username"));
		findViewById(R.id.form_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Returns early so the back button never triggers validation.
		if (v.getId() == R.id.actionbar_back) {
			finish();
			return;
		}
		// Trimming means a name of only spaces counts as empty and is rejected.
		name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入姓名");
		} else {
			showProgressDialog(R.string.loading);
			new SetNameTask().execute();
		}
	}

	/** SELLER{set_seller_name, seller_id, seller_name} */
	private class SetNameTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("sellerAction", "set_seller_name");
				json.put("seller_id", userEntity.getSeller_id());
				json.put("seller_name", name);
				return new SoapClient().postSoap(json.toString(), ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed call yields null, and onPostExecute reports it as a data error when the
				// parse gives null.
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
				// Returns the trimmed name that was sent, not a value read back from the server.
				setResult(RESULT_OK, new Intent().putExtra("SellerName", name));
				finish();
			} else {
				// On failure the page stays open with the entered name so the user can retry.
				showToast(response.Message);
			}
		}
	}
}
