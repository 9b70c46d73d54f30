/*
 * Reports a gift share to the activity service in the background, using the seller id and the gift
 * id from preferences. DiscoveryAdapter saves that gift id under sub_findid when its share button
 * is tapped. The request is only sent when sub_findshare names TabActivity or SubWebViewActivity.
 * handleResult is an empty UI-thread hook.
 */
package com.elvelin.framework.bounty.adapter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.web.SubWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftShareTask extends AsyncTask<String, Object, String> {
	private String result = null;

	@Override
	protected String doInBackground(String... params) {
		return requestGiftShare(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String requestGiftShare(String... params) {
		String euserId = PreferenceHelper.getInstance().getPreferences().getString("euserId", null);
		String giftId = PreferenceHelper.getInstance().getPreferences().getString("sub_findid", null);
		String activity = PreferenceHelper.getInstance().getPreferences().getString("sub_findshare", null);

		// The isEmpty check runs first so equals is never called on a null preference. A
		// non-matching name, or a JSON error, returns null.
		if (!TextUtils.isEmpty(activity) && (activity.equals(TabActivity.class.getName()) || activity.equals(SubWebViewActivity.class.getName()))) {
			try {
				JSONObject json = new JSONObject();
				json.put("ActivityAction", "seller_gift_share");
				json.put("seller_id", euserId);
				json.put("gift_id", giftId);

				SoapClient client = new SoapClient();
				result = client.postSoap(json.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	protected void handleResult(String result) {
	}
}
