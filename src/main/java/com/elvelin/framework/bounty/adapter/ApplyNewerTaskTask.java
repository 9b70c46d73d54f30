/*
 * Sends an apply request for a newer task to the activity service on a background thread. It only
 * does so when the saved bounty activity name matches BountyFriendPlanActivity's class name. The
 * seller id, task id and activity name all come from shared preferences, so they must be saved
 * before execute is called, and the execute arguments are ignored. handleResult is an empty hook
 * that runs on the UI thread for subclasses to override.
 */
package com.elvelin.framework.bounty.adapter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.bounty.activity.BountyFriendPlanActivity;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyNewerTaskTask extends AsyncTask<String, Object, String> {

	private String result = null;

	@Override
	protected String doInBackground(String... params) {
		return requestNewerTask(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String requestNewerTask(String... params) {
		String euserId = PreferenceHelper.getInstance().getPreferences().getString("euserId", null);
		String newerTaskId = PreferenceHelper.getInstance().getPreferences().getString("bounty_id", null);
		String activity = PreferenceHelper.getInstance().getPreferences().getString("bounty_activityname", null);

		if (!TextUtils.isEmpty(activity) && activity.equals(BountyFriendPlanActivity.class.getName())) {
			try {
				JSONObject json = new JSONObject();
				json.put("ActivityAction", "apply_seller_newertask");
				json.put("seller_id", euserId);
				json.put("n_task_id", newerTaskId);

				SoapClient client = new SoapClient();
				result = client.postSoap(json.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Stays null when the activity check fails or building the JSON throws, so an override of
		// handleResult must accept null.
		return result;
	}

	protected void handleResult(String result) {
	}
}
