/*
 * Runs the stage (instalment) payment. On start it asks the order service for the payment page
 * parameters, then passes them to the inherited WebView flow through setPayData. PayInfoTask sends
 * the request off the main thread while a progress dialog shows. Every ending, whether success,
 * cancel or a failed request, goes through finishPay into the overridden onPayResult. That method
 * opens PayDetailActivity with the action as PayState instead of broadcasting it.
 */
package com.elvelin.framework.web;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.pay.entity.BankPayData;
import com.elvelin.framework.pickshopping.ui.PayDetailActivity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 分期支付（payment_id 24）：extra 与 PayActivity 相同（totalPrice、orderId、orderNo、pay_orderId、UserEntity、
 * AddressEntity、distinguish）。先向订单服务取支付页参数（PayOrderInfo），再按 WebViewPayActivity 打开支付网页；
 * 结束后进入 PayDetailActivity（is_stage = true，PayState 为成功或取消）。
 */
public class WebViewStagePayActivity extends WebViewPayActivity {
	private static final String STAGE_PAYMENT_ID = "24";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgressDialog(R.string.loading);
		// super.onCreate must run first because it installs the WebView client that later checks
		// the pay page's URLs.
		new PayInfoTask().execute(getIntent().getStringExtra("pay_orderId"));
	}

	class PayInfoTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Any error while building or sending the request returns null, which onPostExecute
			// handles like a failed reply.
			try {
				JSONObject json = new JSONObject();
				json.put("pay_orderid", params[0]);
				json.put("payment_id", STAGE_PAYMENT_ID);
				json.put("app_type", "1");
				json.put("seller_id", userEntity.getSeller_id());
				return new SoapClient().postSoap(json.toString(), ApiConfig.payOrderInfoMethod, ApiConfig.orderServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			StringResponse response = JsonUtil.fromJson3(result, StringResponse.class);
			// Only a reply whose Code is "0000" is parsed further, and it must carry a non-empty
			// yeepayurl to go on. Anything else shows the server's Message, or the generic request
			// error, and ends with failAction.
			BankPayData data = response != null && "0000".equals(response.Code)
					? JsonUtil.fromJson3(response.Data, BankPayData.class) : null;
			if (data != null && !TextUtils.isEmpty(data.yeepayurl)) {
				setPayData(data.yeepayurl, data.yeesuccessurl, data.yeewebbackurl, data.mucfcName, data.mucfcUrl);
			} else {
				showToast(response != null && !TextUtils.isEmpty(response.Message) ? response.Message
						: getString(R.string.requesterror));
				finishPay(BroadcastActions.failAction);
			}
		}
	}

	/** 进入支付结果页 */
	@Override
	protected void onPayResult(String action) {
		Intent intent = getIntent();
		// If formatting the total price throws, the result page gets "0" as total_fee.
		String fee = "0";
		try {
			fee = NetworkUtil.formatFee(intent.getStringExtra("totalPrice"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The pay order id is passed as order_no, and is_stage marks the result as coming from
		// this stage payment.
		startActivity(new Intent(this, PayDetailActivity.class).putExtra("UserEntity", userEntity)
				.putExtra("order_no", intent.getStringExtra("pay_orderId")).putExtra("orderNo", intent.getStringExtra("orderNo"))
				.putExtra("total_fee", fee).putExtra("AddressEntity", intent.getSerializableExtra("AddressEntity"))
				.putExtra("PayState", action).putExtra("is_stage", true));
	}
}
