/*
 * Shows shipment tracking for one order in a WebView. onCreate takes the order detail and the user
 * from the launching intent, then starts LoadExpressUrlTask. The task asks the login SOAP service
 * for the configuration value under key "expressUrl" for the user's seller. Back on the main
 * thread, the reply becomes a URL by turning "#" into "&" and filling the {dCode}, {fcode} and
 * {fname} placeholders from the order, and loadWebView opens it.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.OrderDetailEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单跟踪界面
 */
public class OrderFollowUpActivity extends SuperActivity implements OnClickListener {

	WebView webView;//显示物流详细信息

	OrderDetailEntity orderDetailEntity;
	UserEntity userEntity;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_followup_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_view,
				null);
		getSupportActionBar().setCustomView(customView, layout);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);

		((TextView) findViewById(R.id.actionbar_title))
					.setText(R.string.order_manager_order_follow_up);

		//取值
		getData();
		//初始化界面
		initView();
		//添加监听器
		addlistener();
	}

	/**
	 * 取值
	 */
	private void getData(){
		Intent mIntent = getIntent();
		// Both extras are used by the task and by loadTrackingUrl, so the caller must put them
		// under "orderDetailEntity" and "UserEntity".
		orderDetailEntity = (OrderDetailEntity) mIntent.getSerializableExtra("orderDetailEntity");
		userEntity = (UserEntity) mIntent.getSerializableExtra("UserEntity");
		
		// The task starts before initView assigns webView. Its result arrives on the main thread
		// only after onCreate has returned, so webView is set by then.
		LoadExpressUrlTask mExpressUrlTask = new LoadExpressUrlTask();
		mExpressUrlTask.execute("expressUrl");
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		webView = (WebView) findViewById(R.id.pickshopping_putaway_detail_webView);
	}
	
	/**
	 * 添加监听器
	 */
	private void addlistener() {
	}
	
	/**
	 * 取物流url
	 */
	public class LoadExpressUrlTask extends AsyncTask<String, String, String> {

		private String logTag = getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			return fetchExpressUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			loadTrackingUrl(result);
		}

		protected String fetchExpressUrl(String... params) {
			String result = null;
			try {
				// The request is made only when Wi-Fi or a mobile connection is reported. Otherwise
				// the result stays null and no page is loaded.
				boolean isWifi = NetworkUtil.isWifiConnected();
				boolean isMobile = NetworkUtil.isMobileConnected();
				if (isWifi || isMobile) {
					// The config key, "expressUrl" as passed from getData.
					String key = params[0];
					JSONObject json = new JSONObject();
					json.put("key", key);
					String seller_id = userEntity.getSeller_id();
					json.put("seller_id", seller_id);

					String body = json.toString();

					// The reply is the URL template that loadTrackingUrl fills in.
					result = new SoapClient().postSoap(body, ApiConfig.configKeyMethod,
							ApiConfig.loginServiceUrlAlt);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void loadTrackingUrl(String result) {
			// A null or empty reply loads nothing, leaving the WebView blank.
			if (!TextUtils.isEmpty(result)) {
				try {
					// The "#" swap runs first, then each placeholder is filled. For example, the
					// template "a?x={dCode}#y={fcode}" with delivery code D1 and freight code F2
					// becomes "a?x=D1&y=F2". A null code makes replace throw, and the catch below
					// absorbs it, so no page loads.
					result = result.replace("#", "&");
					result = result.replace("{dCode}", orderDetailEntity.getDelivery_code());
					result = result.replace("{fcode}",orderDetailEntity.getFreight_code());
					result = result.replace("{fname}", orderDetailEntity.getFreight_name());

					loadWebView(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	 
	/**
	 * 加载Url显示物流详情
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebView(String url) {
		WebSettings mWebSettings = webView.getSettings();
		// The tracking page runs with JavaScript on. Wide viewport with overview mode fits it to
		// the screen width, and built-in zoom lets the user enlarge it.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(url);
	}
	
	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;

		default:
			break;
		}
	}
}
