/*
 * Tells the play-earn service that the share in ShareH5Activity changed state, then toasts the
 * Data the server sends back. The request only runs when bounty_activityname equals
 * ShareH5Activity's class name. The share id comes from the static ShareH5Activity.ShareId().
 * handleResult passes the response to handleShareResponse on the UI thread.
 */
package com.elvelin.framework.bounty.adapter;

import android.os.AsyncTask;

import com.elvelin.framework.activity.ShareH5Activity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.util.ToastUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareStateTask extends AsyncTask<String, Object, String> {

	private String result = null;

	@Override
	protected String doInBackground(String... params) {
		return requestShareState(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String requestShareState(String... params) {
		String euserId = PreferenceHelper.getInstance().getPreferences().getString("euserId", null);
		String typeStr = PreferenceHelper.getInstance().getPreferences().getString("bounty_typeid", null);
		String activity = PreferenceHelper.getInstance().getPreferences().getString("bounty_activityname", null);

		// Calling equals on the constant class name means a null preference just takes the else
		// branch. That branch returns "" rather than null.
		if (ShareH5Activity.class.getName().equals(activity)) {
			boolean isMobileConnected = NetworkUtil.isMobileConnected();
			boolean isWifiConnected = NetworkUtil.isNetworkAvailable();

			// With neither connection, no request is made and result stays null.
			if (isMobileConnected || isWifiConnected) {
				JSONObject json = new JSONObject();
				try {
					json.put("PlayEarnAction", "change_share_state");
					json.put("seller_id", euserId);
					json.put("share_id", ShareH5Activity.ShareId());

					SoapClient client = new SoapClient();
					result = client.postSoap(json.toString(), ApiConfig.activityMainAltMethod,
							ApiConfig.playEarnServiceUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			result = "";
		}
		return result;
	}

	protected void handleResult(String result) {
		handleShareResponse(result);
	}

	/**
	 * The "" from a non-matching activity reaches new JSONObject and throws. The exception is
	 * logged, so no toast appears in that case either.
	 */
	private void handleShareResponse(String result) {
		// 无网络或请求失败时没有响应
		if (result == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("Code");
			String msg = json.getString("Message");
			// The toast only shows when both the code and the message match these exact values.
			if (code.equals("0000") && msg.equals("成功")) {
				ToastUtils.showToast(json.getString("Data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
