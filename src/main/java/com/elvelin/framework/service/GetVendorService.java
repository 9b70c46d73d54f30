/*
 * Fetches a brand text for the stored seller over a SOAP call and caches it under "vendor_text" in
 * preferences. Each start intent is handled on the IntentService worker thread by calling the
 * nested task's request and store methods directly, one after the other.
 */
package com.elvelin.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.response.VendorResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌应用接口所需的品牌信息数据
 */
public class GetVendorService extends IntentService {

	private static String tag = GetVendorService.class.getSimpleName();

	public GetVendorService() {
		super(tag);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The request and the storing run on the IntentService worker thread. onHandleIntent returns
	 * once the response has been stored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		GetVendorTask task = new GetVendorTask();
		task.storeVendor(task.requestVendor());
	}

	/**
	 * Its AsyncTask callbacks wrap the same two methods, but onHandleIntent calls those methods
	 * synchronously and never calls execute().
	 */
	public class GetVendorTask extends AsyncTask<String, Void, String> {
		private String className = getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			return requestVendor(params);
		}

		@Override
		protected void onPostExecute(String result) {
			storeVendor(result);
		}

		/**
		 * Returns null when no network is available or building the JSON fails, and storeVendor
		 * then receives that null.
		 */
		protected String requestVendor(String... params) {
			String responseText = null;
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("goodAction", "get_vendor");
					// A missing seller id is sent as 0.
					int sellerId = PreferenceHelper.getInstance()
							.getPreferences().getInt("seller_id", 0);
					jsonObject.put("seller_id", sellerId);

					SoapClient soapClient = new SoapClient();
					responseText = soapClient.postSoap(jsonObject.toString(),
							ApiConfig.mainShowGoodsMethod,
							ApiConfig.goodsWebServiceUrlB);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return responseText;
		}

		protected void storeVendor(String responseText) {
			VendorResponse response = JsonUtil.fromJson3(
					responseText, VendorResponse.class);
			// A reply that does not parse or has no Data leaves the previously cached text in
			// place.
			if (response == null || response.Data == null) {
				return;
			}
			PreferenceHelper.getInstance().putString("vendor_text",
					response.Data.text);
		}
	}

}
