/*
 * Resolves a home or square item id into a screen to open. execute posts get_main_page_item to the
 * MainPage SOAP service on a background thread. onPostExecute then runs on the UI thread, hides
 * the caller's progress dialog and hands the raw reply to open. open parses the reply and starts
 * goods detail, score goods detail or a web page. Any exception thrown there, including the one
 * for an empty reply, turns into a retry toast when the caller is a SuperOldActivity.
 */
package com.elvelin.framework.http.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperOldActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;

import org.json.JSONObject;

/**
 * 打开首页 / 广场条目的目标：MainPage get_main_page_item 按条目 Id 取目标，
 * Data 带 good_model 时打开商品详情（good_type 0 实体商品，1 积分商品），带 url 时打开网页。
 * 结束时隐藏调用方 activity 的进度框（调用方在 execute 前显示）。
 */
public class MainPageItemRequest {

	public void execute(final Activity activity, final String id) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					JSONObject object = new JSONObject();
					object.put("ActionName", "get_main_page_item");
					// The stored user's seller id is sent along with the item id; it is read on
					// the worker thread.
					object.put("seller_id", UserEntityStore.loadUserEntity().getSeller_id());
					object.put("Id", id);
					return new SoapClient().postSoap(object.toString(), "MainPage", ApiConfig.mainpageServiceUrl);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed post yields null, which open rejects as an empty result, so the
					// user sees the retry toast.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Only SuperOldActivity callers get their dialog hidden or any toast; other
				// activities can still navigate but get no feedback.
				if (activity instanceof SuperOldActivity) {
					((SuperOldActivity) activity).hideProgressDialog();
				}
				try {
					open(activity, result);
				} catch (Exception e) {
					e.printStackTrace();
					if (activity instanceof SuperOldActivity) {
						((SuperOldActivity) activity).showToast("加载失败，请稍后重试");
					}
				}
			}
		}.execute();
	}

	private void open(Activity activity, String result) throws Exception {
		if (TextUtils.isEmpty(result)) throw new Exception("empty result");
		JSONObject obj = new JSONObject(result);
		// Code is trimmed before the compare, so "0000 " still counts as success. Any other code
		// shows the server Message, if present, and opens nothing.
		if (!"0000".equals(obj.optString("Code").trim())) {
			if (!TextUtils.isEmpty(obj.optString("Message")) && activity instanceof SuperOldActivity) {
				((SuperOldActivity) activity).showToast(obj.optString("Message"));
			}
			return;
		}
		// getJSONObject throws when Data is missing or is not an object, and that throw ends in
		// the retry toast.
		JSONObject data = obj.getJSONObject("Data");
		if (data.has("good_model")) {
			String model = data.getJSONObject("good_model").toString();
			// optInt gives 0 when good_type is absent, so such a reply opens the physical goods
			// page.
			if (data.optInt("good_type") == 0) {
				GoodsEntity goods = JsonUtil.fromJson3(model, GoodsEntity.class);
				// If the model does not parse into a GoodsEntity, nothing opens and no toast is
				// shown.
				if (goods != null) activity.startActivity(new Intent(activity, GoodsDetailActivity.class).putExtra("entity", goods));
			} else {
				// Score goods need the base url stored under the preference key produbasecturl;
				// without it, the tap does nothing.
				String producturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				if (!TextUtils.isEmpty(producturl)) {
					activity.startActivity(new Intent(activity, ScoreShoppingPutawayDetailActivity.class)
							.putExtra("UserEntity", UserEntityStore.loadUserEntity()).putExtra("producturl", producturl)
							.putExtra("ScoreShopGoodsEntry", JsonUtil.fromJson3(model, ScoreShopGoodsEntry.class)));
				}
			}
		} else if (!TextUtils.isEmpty(data.optString("url"))) {
			// With neither good_model nor a url, nothing opens. title falls back to null when
			// absent.
			activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", data.getString("url"))
					.putExtra("title", data.optString("title", null)));
		}
	}
}
