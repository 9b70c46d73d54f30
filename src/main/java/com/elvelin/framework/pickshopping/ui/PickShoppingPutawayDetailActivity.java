/*
 * Shows a product's description page in the inherited WebView and adds a share button at the top
 * right. onCreate reads the product and a base URL from the Intent, appends the goods id to that
 * URL and loads it. Links clicked in the page stay inside the same view. Sharing builds its link
 * from a different base URL kept in preferences, and QQ share results come back through
 * onActivityResult. Subclasses can change the Intent key and the button text through entityKey and
 * optionText.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.web.SuperWebViewActivity;
import com.tencent.tauth.Tencent;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

/**
 * 货源商品详情（商品介绍网页 producturl + 商品 id），可分享。extra：UserEntity、producturl、MerchandiseEntity（GlobalEnty）。
 */
public class PickShoppingPutawayDetailActivity extends SuperWebViewActivity {
	protected GlobalEnty entity;
	protected String producturl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Tencent instance is stored on the application object during onCreate, before the
		// share button can be tapped.
		MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// The product must be present: entity.getGoods_id() is called on it unconditionally when
		// the URL is built below.
		entity = (GlobalEnty) getIntent().getSerializableExtra(entityKey());
		producturl = getIntent().getStringExtra("producturl");
		title = "商品详情";
		titleView.setText(title);
		TextView option = (TextView) findViewById(R.id.option_text);
		option.setVisibility(View.VISIBLE);
		option.setText(optionText());
		option.setOnClickListener(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this view and returning true keeps navigation inside the page
				// instead of handing it to an external browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every page that finishes loading, including followed links, and each
				// time ends the pull-to-refresh and hides the progress bar.
				mPtrFrame.refreshComplete();
				progressBar.setVisibility(View.GONE);
			}
		});
		// Plain concatenation: a base of "detail?id=" plus goods id "42" gives "detail?id=42", so
		// the base must end exactly where the id belongs.
		webView.loadUrl(producturl + entity.getGoods_id());
	}

	/** 商品在 Intent 中的 key */
	protected String entityKey() {
		return "MerchandiseEntity";
	}

	protected String optionText() {
		return "分享";
	}

	/** 右上角按钮：分享商品链接（设置项 producturl + 商品 id） */
	protected void onOption() {
		// The share link base comes from preferences, not from the producturl extra used for
		// display. If no base is stored, tapping share does nothing.
		String shareUrl = PreferenceHelper.getInstance().getPreferences().getString("producturl", null);
		if (TextUtils.isEmpty(shareUrl)) {
			return;
		}
		String id = entity.getGoods_id();
		// The shared link is the stored base followed by the goods id; the app name and the shop
		// title go along with it, and the panel is anchored to webview_parent.
		new SharePanel(this, entity.getPath(), MaisidiApplication.getInstance().api, shareUrl + id,
				getString(R.string.app_name), entity.getShopTitle(), 1, id, "1").show(findViewById(R.id.webview_parent));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ 分享回调
		if (requestCode == 10103 && resultCode == RESULT_OK) {
			// Only an OK result is forwarded to the shared listener; cancelled shares are ignored.
			Tencent.handleResultData(data, ToMakeMoneyActivity.qqShareListener);
		}
	}

	@Override
	public void onClick(View v) {
		// The option button is routed to onOption; every other click falls through to the parent
		// handler for the inherited controls.
		if (v.getId() == R.id.option_text) {
			onOption();
		} else {
			super.onClick(v);
		}
	}
}
