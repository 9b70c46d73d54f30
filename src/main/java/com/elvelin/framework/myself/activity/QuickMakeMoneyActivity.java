/*
 * Shows the quick-earning form page and fetches the seller's share link in a background task as
 * soon as it opens. The request uses the seller id of the UserEntity extra and is posted through
 * SoapClient. A 0000 reply stores the returned ShareData, which the share button hands to
 * BountyShareDispatcher. Until then the button only shows an error toast. QQ share results from
 * onActivityResult go to the listener shared with ToMakeMoneyActivity.
 */
package com.elvelin.framework.myself.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bounty.util.BountyShareDispatcher;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.task.entity.ShareData;
import com.elvelin.framework.task.entity.response.ShareDataResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.tencent.tauth.Tencent;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 快速赚钱：分享自己的邀请链接（addressAction get_share_url）；分享成功由 ShareTaskFinishTask 按本页记为任务完成。
 * extra UserEntity，由任务详情页打开。
 */
public class QuickMakeMoneyActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Taken from the UserEntity extra; only its seller id is read, in the background request.
	 */
	private UserEntity userEntity;
	/**
	 * Null until ShareUrlTask gets a 0000 reply; onClick checks it before sharing.
	 */
	private ShareData shareData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_form);
		// Stores a new Tencent instance in the application each time the page is created,
		// replacing any instance set before.
		MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("快速赚钱");
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		((TextView) findViewById(R.id.form_info)).setText("把店铺分享给好友，好友注册、下单你都有奖励");
		for (int id : new int[] { R.id.form_edit1, R.id.form_edit2, R.id.form_edit3 }) {
			findViewById(id).setVisibility(View.GONE);
		}
		Button share = (Button) findViewById(R.id.form_submit);
		share.setText("立即分享");
		share.setOnClickListener(this);
		// The dialog stays up until onPostExecute hides it, whether or not the request worked.
		showProgressDialog(R.string.loading);
		new ShareUrlTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			finish();
		} else if (shareData == null) {
			showToast(R.string.dataerr);
		} else {
			// Same share panel as ToMakeMoneyActivity.showSharePanel, except that the second
			// string argument here is "1" where that method passes "0".
			new BountyShareDispatcher(this, shareData.logo, MaisidiApplication.getInstance().api, shareData.url,
					shareData.title, shareData.txt, 1, "1", "1").show(v);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ 分享回调
		if (requestCode == 10103 && resultCode == RESULT_OK) {
			// QQ's result data goes to the listener shared with ToMakeMoneyActivity, and only
			// results with this request code and RESULT_OK are passed on.
			Tencent.handleResultData(data, ToMakeMoneyActivity.qqShareListener);
		}
	}

	/** addressAction get_share_url {seller_id} → ShareData */
	private class ShareUrlTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("addressAction", "get_share_url");
				// Throws if the page opened without a UserEntity extra; the catch below turns that
				// into a null result.
				json.put("seller_id", userEntity.getSeller_id());
				return new SoapClient().postSoap(json.toString(), ApiConfig.mainAddressMethod, ApiConfig.addressServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				// A null result still reaches onPostExecute, which hides the dialog.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			ShareDataResponse response = JsonUtil.fromJson3(result, ShareDataResponse.class);
			if (response != null && "0000".equals(response.Code)) {
				shareData = response.Data;
			} else if (response != null) {
				showToast(response.Message);
			}
		}
	}
}
