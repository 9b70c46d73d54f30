/*
 * Runs a payment web page inside the inherited WebView and turns where that page goes into one
 * payment result. Every page start and every link click passes through checkUrl, which compares
 * the URL with the success and callback prefixes stored by setPayData. A match, or pressing back
 * with no web history left, calls finishPay. finishPay reports once through onPayResult and then
 * closes the screen. A subclass can skip the "url" extra and call setPayData later, and can
 * override onPayResult to report the result another way.
 */
package com.elvelin.framework.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.common.BroadcastActions;
import com.u3c4u.b2bapp.R;

/**
 * 网银 / 分期支付网页：加载 extra url；页面到达 successUrl 时算支付成功，到达 callbackUrl 或用户离开算未支付（取消）。
 * 结果以 successAction / cancelAction 广播给 PayActivity、GoldTicketPayActivity。mucfcName 不为空时右上角显示它，点开 mucfcUrl。
 */
public class WebViewPayActivity extends SuperWebViewActivity {
	protected String successUrl, callbackUrl, mucfcName, mucfcUrl;
	/**
	 * Set by the first finishPay. onPageStarted and shouldOverrideUrlLoading can both see the same
	 * matching URL, and this flag keeps one payment from being reported twice.
	 */
	private boolean finished;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "支付";
		titleView.setText(title);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				checkUrl(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both branches return true, so every link stays inside this WebView. A matched
				// URL is never loaded because the screen is already finishing.
				if (checkUrl(url)) {
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mPtrFrame.refreshComplete();
				progressBar.setVisibility(View.GONE);
			}
		});
		// With no "url" extra nothing is loaded here, and a subclass calls setPayData once it has
		// the data.
		Intent intent = getIntent();
		if (intent.hasExtra("url")) {
			setPayData(intent.getStringExtra("url"), intent.getStringExtra("successUrl"), intent.getStringExtra("callbackUrl"),
					intent.getStringExtra("mucfcName"), intent.getStringExtra("mucfcUrl"));
		}
	}

	/** 设置支付参数并加载支付页 */
	protected void setPayData(String url, String successUrl, String callbackUrl, String mucfcName, String mucfcUrl) {
		this.successUrl = successUrl;
		this.callbackUrl = callbackUrl;
		this.mucfcName = mucfcName;
		this.mucfcUrl = mucfcUrl;
		if (!TextUtils.isEmpty(mucfcName) && !TextUtils.isEmpty(mucfcUrl)) {
			TextView option = (TextView) findViewById(R.id.option_text);
			option.setVisibility(View.VISIBLE);
			option.setText(mucfcName);
			option.setOnClickListener(this);
		}
		webView.loadUrl(url);
	}

	/** 到达成功页或返回页时结束支付；返回 true 表示已处理 */
	private boolean checkUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Prefix matching lets a success page with extra query parameters still count. The
		// emptiness checks stop an unset prefix from matching every URL, because any string starts
		// with an empty one. Success is tested first, so a URL that matches both prefixes counts
		// as paid.
		if (!TextUtils.isEmpty(successUrl) && url.startsWith(successUrl)) {
			finishPay(BroadcastActions.successAction);
			return true;
		}
		if (!TextUtils.isEmpty(callbackUrl) && url.startsWith(callbackUrl)) {
			finishPay(BroadcastActions.cancelAction);
			return true;
		}
		return false;
	}

	/** 报告支付结果并关闭（只报一次） */
	protected void finishPay(String action) {
		if (finished) {
			return;
		}
		finished = true;
		onPayResult(action);
		finish();
	}

	/** 支付结果：广播给发起支付的页面 */
	protected void onPayResult(String action) {
		sendBroadcast(new Intent(action));
	}

	/** 网页能后退就后退，否则按未支付（取消）结束 */
	@Override
	protected void back() {
		// Back goes through the page history first. The payment ends as cancelled only when no
		// history is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finishPay(BroadcastActions.cancelAction);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				back();
				break;
			case R.id.option_text:
				webView.loadUrl(mucfcUrl);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
