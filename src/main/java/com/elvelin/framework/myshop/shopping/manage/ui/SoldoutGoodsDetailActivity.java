/*
 * Shows a taken-down product as a web page and offers three actions: edit its price, put it back
 * on sale, or delete it. The product, the user and an optional state come in as extras. Put-away
 * and delete both go through setGoodState, which posts a state change to the goods service. On a
 * "成功" reply it broadcasts the product and closes the screen. Any other reply shows the server's
 * message and keeps the screen open.
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下架商品详情：网页预览（produbasecturl + 商品id），可编辑价格、重新上架（state "0"，
 * 广播 ACTION_SHOPPING_ADDGOODS）或删除（state "1"，广播 ACTION_SHOPPING_DELETE2），广播带 "entity"。
 */
public class SoldoutGoodsDetailActivity extends SuperActivity implements View.OnClickListener {
	GlobalEnty merchandiseEntity;
	UserEntity userEntity;
	String state;

	@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soldout_goods_detail);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.soldout_goods_detail_edtBtn).setOnClickListener(this);
		findViewById(R.id.soldout_goods_detail_putawayBtn).setOnClickListener(this);
		findViewById(R.id.soldout_goods_detail_delBtn).setOnClickListener(this);

		merchandiseEntity = (GlobalEnty) getIntent().getSerializableExtra("MerchandiseEntity");
		userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
		// Callers that give no state get "2". The value is only forwarded to the price edit
		// screen.
		state = getIntent().hasExtra("state") ? getIntent().getStringExtra("state") : "2";
		((TextView) findViewById(R.id.actionbar_title)).setText(merchandiseEntity.getShopTitle());

		WebView webView = (WebView) findViewById(R.id.soldout_goods_detail_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		// The preview address is the stored produbasecturl followed directly by the goods id, so
		// the stored base must end where the id belongs.
		String url = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
		webView.loadUrl(url + merchandiseEntity.getGoods_id());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.soldout_goods_detail_edtBtn:
			// 没库存不能改价；多规格用 GoodsEdtMoreActivity
			if (merchandiseEntity.getStore().contains("无")) {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没有库存哦").sendToTarget();
				return;
			}
			// sku_nums is parsed as an integer: 1 opens the single-spec editor, and 2 or more
			// opens the multi-spec one. A non-numeric value throws here.
			Intent intent = new Intent(this, Integer.parseInt(merchandiseEntity.getSku_nums()) > 1
					? GoodsEdtMoreActivity.class : NewGoodsEdtOneActivity.class);
			intent.putExtra("MerchandiseEntity", merchandiseEntity);
			intent.putExtra("UserEntity", userEntity);
			intent.putExtra("state", state);
			startActivity(intent);
			break;
		case R.id.soldout_goods_detail_putawayBtn:
			// Putting the product back on sale runs at once, with no confirmation, unlike delete.
			setGoodState("0");
			break;
		case R.id.soldout_goods_detail_delBtn:
			// Deletion runs only after the user confirms. The negative button only closes the
			// dialog.
			new AlertDialog.Builder(this).setTitle("亲，您确定删除该商品吗")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setGoodState("1");
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
	}

	/** action "0" 上架，"1" 删除 */
	private void setGoodState(final String action) {
		// Builds the setgood_pricestate request with the goods, seller and commend ids. products
		// is sent as an empty array, so the request carries only the new state and no price
		// entries.
		try {
			JSONObject json = new JSONObject();
			json.put("goodAction", "setgood_pricestate");
			json.put("goods_id", merchandiseEntity.getGoods_id());
			json.put("state", action);
			json.put("seller_id", userEntity.getSeller_id());
			json.put("com_id", merchandiseEntity.getCommend_id());
			json.put("products", new JSONArray());
			// The dialog is hidden as the callback's first step, whatever the outcome.
			showProgressDialog(R.string.loading);
			new AsyncHttpUtils().post(json.toString(), ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							hideProgressDialog();
							try {
								// Null or non-JSON text, or a missing Message key, throws and ends
								// in the dataerr toast.
								JSONObject result = new JSONObject(text);
								if ("成功".equals(result.getString("Message"))) {
									// Action "0" broadcasts ACTION_SHOPPING_ADDGOODS and reports
									// 上架成功. Any other action broadcasts ACTION_SHOPPING_DELETE2
									// and reports 删除成功. Both broadcasts carry the product as
									// "entity".
									sendBroadcast(new Intent("0".equals(action) ? "com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS"
											: "com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE2").putExtra("entity", merchandiseEntity));
									MaisidiApplication.getInstance().handler.obtainMessage(0,
											"0".equals(action) ? "上架成功" : "删除成功").sendToTarget();
									// The screen closes only on success. On any other Message the
									// server text is toasted and the buttons stay usable.
									finish();
								} else {
									showToast(result.getString("Message"));
								}
							} catch (Exception e) {
								showToast(R.string.dataerr);
							}
						}
					});
		} catch (Exception e) {
			// Failures while building or sending the request are only logged.
			e.printStackTrace();
		}
	}
}
