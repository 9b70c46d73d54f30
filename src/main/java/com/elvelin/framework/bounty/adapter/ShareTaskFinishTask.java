/*
 * Marks a task finished on the activity service with share_true "1". It picks t_type and
 * share_type from the activity name saved under bounty_activityname. It works like TaskFinishTask,
 * which sends share_true "0" and maps ToMakeMoneyActivity where this class maps TaskDetailActivity
 * and QuickMakeMoneyActivity. An empty or missing activity name sends nothing and returns null.
 * handleResult is an empty UI-thread hook.
 */
package com.elvelin.framework.bounty.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.myself.activity.QuickMakeMoneyActivity;
import com.elvelin.framework.myshop.my_preview.MyShopPreViewActivity;
import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.task.TaskDetailActivity;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.PreferenceHelper;
import com.u3c4u.b2bapp.MaisidiApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTaskFinishTask extends AsyncTask<String, Object, String> {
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
		String activty = PreferenceHelper.getInstance().getPreferences().getString("bounty_activityname", null);

		if (!TextUtils.isEmpty(activty)) {
			try {
				JSONObject json = new JSONObject();
				json.put("ActivityAction", "set_total_task_finished");
				json.put("seller_id", euserId);
				// Always "0" here, unlike ApplyNewerTaskTask, which sends the stored bounty_id.
				json.put("n_task_id", "0");

				// Mapping: task detail and quick-make-money give t_type 3227 and share_type 3.
				// TabActivity and MyShopPreViewActivity give 3226 and 1. Pick-shopping detail and
				// goods detail give an empty t_type and 2. Any other name gives an empty t_type
				// and 0.
				if (activty.equals(TaskDetailActivity.class.getName())
						|| activty.equals(QuickMakeMoneyActivity.class.getName())) {
					if (activty.equals(TaskDetailActivity.class.getName())) {
						// Broadcast from the background thread before the post, so receivers hear
						// of it whether or not the request succeeds.
						MaisidiApplication.getInstance()
								.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TASK_SHARE_SUCCESS"));
					}
					json.put("t_type", "3227");
					json.put("share_type", "3");
				} else if (activty.equals(TabActivity.class.getName())) {
					json.put("t_type", "3226");
					json.put("share_type", "1");
				} else if (activty.equals(MyShopPreViewActivity.class.getName())) {
					json.put("t_type", "3226");
					json.put("share_type", "1");
				} else if (activty.equals(PickShoppingPutawayDetailActivity.class.getName())
						|| activty.equals(GoodsDetailActivity.class.getName())) {
					json.put("t_type", "");
					json.put("share_type", "2");
				} else {
					json.put("t_type", "");
					json.put("share_type", "0");
				}
				// Set for every branch, and after t_type and share_type, so it is always part of
				// the request.
				json.put("share_true", "1");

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
