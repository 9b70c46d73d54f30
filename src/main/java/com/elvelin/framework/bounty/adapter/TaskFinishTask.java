/*
 * Marks a task finished on the activity service with share_true "0". It picks t_type and
 * share_type from the activity name saved under bounty_activityname. The seller id also comes from
 * preferences, and n_task_id is always "0". An empty or missing activity name sends nothing and
 * returns null. handleResult is an empty hook that runs on the UI thread for subclasses to
 * override.
 */
package com.elvelin.framework.bounty.adapter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.myshop.my_preview.MyShopPreViewActivity;
import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskFinishTask extends AsyncTask<String, Object, String> {
	private String result = null;

	@Override
	protected String doInBackground(String... params) {
		return requestTaskFinish(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String requestTaskFinish(String... params) {

		String euserId = PreferenceHelper.getInstance().getPreferences().getString("euserId", null);
		String typeStr = PreferenceHelper.getInstance().getPreferences().getString("bounty_typeid", null);
		String activity = PreferenceHelper.getInstance().getPreferences().getString("bounty_activityname", null);

		if (!TextUtils.isEmpty(activity)) {
			try {
				JSONObject json = new JSONObject();
				json.put("ActivityAction", "set_total_task_finished");
				json.put("seller_id", euserId);
				json.put("n_task_id", "0");

				// Mapping: ToMakeMoneyActivity gives t_type 3227 and share_type 3. TabActivity and
				// MyShopPreViewActivity give 3226 and 1. Pick-shopping detail and goods detail
				// give an empty t_type and 2. Any other non-empty name gives an empty t_type and
				// 0.
				if (activity.equals(ToMakeMoneyActivity.class.getName())) {
					json.put("t_type", "3227");
					json.put("share_type", "3");
				} else if (activity.equals(TabActivity.class.getName())) {
					json.put("t_type", "3226");
					json.put("share_type", "1");
				} else if (activity.equals(MyShopPreViewActivity.class.getName())) {
					json.put("t_type", "3226");
					json.put("share_type", "1");
				} else if (activity.equals(PickShoppingPutawayDetailActivity.class.getName())
						|| activity.equals(GoodsDetailActivity.class.getName())) {
					json.put("t_type", "");
					json.put("share_type", "2");
				} else {
					json.put("t_type", "");
					json.put("share_type", "0");
				}
				// This is the one field that sets it apart from ShareTaskFinishTask's request,
				// which sends "1".
				json.put("share_true", "0");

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
