/*
 * Sends one ad coupon log request for the stored seller when the service is created, then passes
 * the server's reply message to the application's handler and stops. The request runs on the
 * AsyncTask background thread, and the reply is handled on the main thread in onPostExecute.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传广告日志
 */
public class UploadADLogService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Started from onCreate, so only the first start of a running instance sends a request;
		// later starts before it stops send nothing.
		UploadADLogTask task = new UploadADLogTask();
		task.execute();
	}

	public class UploadADLogTask extends AsyncTask<String, Void, String> {

		private String responseText = null;

		@Override
		protected String doInBackground(String... params) {
			return requestCouponLog(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String requestCouponLog(String... params) {

			try {

				JSONObject jsonObject = new JSONObject();
				// The body is {"CouponsAction":"AddCoupons","seller_id":n}, where n is 0 when no
				// seller id is stored.
				jsonObject.put("CouponsAction", "AddCoupons");
				int sellerId = PreferenceHelper.getInstance()
						.getPreferences()
						.getInt("seller_id", 0);
				jsonObject.put("seller_id", sellerId);

				SoapClient soapClient = new SoapClient();
				responseText = soapClient.postSoap(jsonObject.toString(),
						ApiConfig.couponsMainMethod,
						ApiConfig.couponsServiceUrl);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return responseText;
		}

		protected void handleResponse(String responseText) {
			try {
				showResponseMessage(responseText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void showResponseMessage(String responseText) {
			StringResponse response = JsonUtil.fromJson3(responseText,
					StringResponse.class);

			if (response != null && !TextUtils.isEmpty(response.Message)) {
				// 把返回的消息交给应用的Handler处理
				MaisidiApplication.getInstance().handler
						.obtainMessage(0, response.Message).sendToTarget();
			}

			UploadADLogService.this.stopSelf();
		}
	}

}
