/*
 * Fetches the seller's invite link, shows it as text and a QR code, and lets the user share it.
 * onCreate creates the WeChat API object and the QQ Tencent instance, which it stores on the
 * application object, resolves the user and then calls loadShareUrl. The async reply fills
 * shareUrl and enables the share button, and onClick hands shareUrl, the WeChat API and the user's
 * data to a SharePanel. QQ share results come back through onActivityResult.
 */
package com.elvelin.framework.shanghurez.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 邀请商户：取自己的邀请链接（addressAction get_share_url），显示二维码和链接，可经分享面板发出。
 */
public class ShanghuResginActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Taken from the UserEntity extra, or loaded from UserEntityStore when the extra is absent;
	 * loadShareUrl and the share click both read its seller id.
	 */
	UserEntity userEntity;
	IWXAPI api;
	/**
	 * Null until the link request succeeds; it is set only in the success branch of loadShareUrl's
	 * callback.
	 */
	String shareUrl;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shanghu_resgin);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("邀请商户");
		findViewById(R.id.shanghu_resgin_share).setOnClickListener(this);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		// The fallback matters because loadShareUrl dereferences userEntity right away.
		if (userEntity == null) {
			userEntity = UserEntityStore.loadUserEntity();
		}
		loadShareUrl();
	}

	private void loadShareUrl() {
		try {
			JSONObject json = new JSONObject();
			json.put("addressAction", "get_share_url");
			json.put("seller_id", userEntity.getSeller_id());
			// Shown only once the body is built; an exception above is only logged and no dialog
			// opens.
			showProgressDialog(R.string.loading);
			new AsyncHttpUtils().post(json.toString(), ApiConfig.mainAddressMethod, ApiConfig.addressServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							// Hidden first so every reply path, including a null text after a
							// network failure, closes the dialog.
							hideProgressDialog();
							try {
								JSONObject result = new JSONObject(text);
								if ("0000".equals(result.getString("Code"))) {
									// Data arrives as a JSON string inside the reply, so it is
									// parsed a second time to read url.
									shareUrl = new JSONObject(result.getString("Data")).getString("url");
									NetworkUtil.loadQrCode(shareUrl, (ImageView) findViewById(R.id.shanghu_resgin_qrcode));
									((TextView) findViewById(R.id.shanghu_resgin_url)).setText(shareUrl);
									// The share button is enabled only after the QR code and the
									// link text already show the link.
									findViewById(R.id.shanghu_resgin_share).setEnabled(true);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.shanghu_resgin_share:
			// shareUrl is read at click time, so the panel gets whatever loadShareUrl has stored
			// by then.
			new SharePanel(this, userEntity.getLogo_url(), api, shareUrl, getString(R.string.app_name),
					"邀请您一起开店", 1, userEntity.getSeller_id(), "2").show(findViewById(R.id.shanghu_resgin_main));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ 分享回调
		if (requestCode == 10103 && resultCode == RESULT_OK) {
			// Tencent.handleResultData routes the returned data to qqShareListener.
			Tencent.handleResultData(data, qqShareListener);
		}
	}

	IUiListener qqShareListener = new IUiListener() {
		public void onCancel() {
		}

		public void onComplete(Object response) {
		}

		public void onError(UiError e) {
		}
	};
}
