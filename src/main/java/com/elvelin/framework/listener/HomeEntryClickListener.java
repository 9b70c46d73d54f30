/*
 * Handles taps on home-page entries, routing each tap to a screen chosen by which constructor
 * supplied the data. A main-page entry of type 0 opens a shop when a square is attached, or
 * otherwise a feature screen picked by its numeric sid. Other types hand the entry id to
 * MainPageItemRequest. A guess-like entry instead starts GoodsModelTask, which fetches the goods
 * model over SOAP off the main thread and opens the matching detail screen when the result
 * arrives. The activity's progress dialog is shown before each request, and GoodsModelTask hides
 * it once its result is in.
 */
package com.elvelin.framework.listener;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.elvelin.framework.activity.ClassifySearchActivity;
import com.elvelin.framework.activity.MyShopActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;
import com.elvelin.framework.http.task.MainPageItemRequest;
import com.elvelin.framework.http.response.entity.GuessLikeEntity;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.http.response.entity.SquareEntity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.ui.ShopHomeActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.privatemonery.activity.PrivateMoneyActivity;
import com.elvelin.framework.recharge.activity.RechargesActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.shake.activity.MyShakeActivity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import org.json.JSONObject;

public class HomeEntryClickListener implements View.OnClickListener{
	private SuperActivity activity;
	/**
	 * Each constructor assigns either mainPage or guessLike, never both; square is only assigned
	 * alongside mainPage.
	 */
	private MainPageEntity mainPage;
	private SquareEntity square;
	private GuessLikeEntity guessLike;

	public HomeEntryClickListener(SuperActivity activity,
			MainPageEntity mainPage) {
		this.activity = activity;
		this.mainPage = mainPage;
	}
	
	public HomeEntryClickListener(SuperActivity activity,
			MainPageEntity MainPage,SquareEntity square) {
		this.activity = activity;
		this.mainPage = MainPage;
		this.square = square;
	}

	public HomeEntryClickListener(SuperActivity activity,
			GuessLikeEntity guessLike) {
		this.activity = activity;
		this.guessLike = guessLike;
	}

	@Override
	public void onClick(View v) {
		if (mainPage != null) {
			if (mainPage.type == 0) {
				// A square marks a shop entry and takes priority over sid.
				if(square != null){// 专卖店
					activity.startActivity(new Intent(activity, ShopHomeActivity.class).putExtra("vid", square.vid).putExtra("name", square.name));
				}else if (!TextUtils.isEmpty(mainPage.sid)) {
					// sid must be numeric, since Integer.parseInt throws otherwise. Sid 1 is open
					// to every user, other sids only to non-sellers, and sellers tapping any other
					// sid go to the else branch below.
					if(Integer.parseInt(mainPage.sid) == 1 || !SellerUtils.isSeller()){
					String producturl = PreferenceHelper
							.getInstance().getPreferences()
							.getString("produbasecturl", null);
					// Nothing opens unless the product base URL has already been stored in
					// preferences.
					if (!TextUtils.isEmpty(producturl)){
					UserEntity user = UserEntityStore.loadUserEntity();
					// A sid without a case, such as 9, matches nothing and the tap does nothing.
					switch (Integer.parseInt(mainPage.sid)) {
					case 1://商城
						activity.startActivity(new Intent(activity,
								ClassifySearchActivity.class).putExtra("UserEntity", user).putExtra("producturl", producturl));
						break;
					case 2://我的店铺
						activity.startActivity(new Intent(activity, MyShopActivity.class));
						break;
					case 3://充值
						activity.startActivity(new Intent(activity, RechargesActivity.class));
						break;
					case 4://推广赚钱
						activity.startActivity(new Intent(activity,
								ToMakeMoneyActivity.class).putExtra("UserEntity", user));
						break;
					case 5:
						activity.startActivity(new Intent(activity,
								PrivateMoneyActivity.class).putExtra("UserEntity", user));
						break;
					case 6://摇一摇
						activity.startActivity(new Intent(activity, MyShakeActivity.class).putExtra(
										"UserEntity", user).putExtra(
										"Bountyid", "5")
										.putExtra(
												"Bountytype_id",
												"5")
										.putExtra(
												"Bountytask_name",
												"摇一摇"));
						break;
					case 7://赚点大赏
						activity.startActivity(new Intent(activity,
								BountyTaskAndLaunchActivity.class));
						break;
					case 8:// 积分商城
                        activity.startActivity(new Intent(activity,
                                ScoreShoppingActivity.class));
						break;
					
					// Opens the chat through the IM helper instead of starting an activity here.
					case 10:

						LoginSampleHelper.getInstance()
								.chat(activity);

                        break;
					}
					}

					}else{
						//以游客身份打开WXEntryActivity
					activity.startActivity(new Intent(activity , com.u3c4u.b2bapp.wxapi.WXEntryActivity.class).putExtra("isTourist", true));
					}
				} 
			} else {
				// Any non-zero type is resolved through a request keyed by the entry id.
				activity.showProgressDialog(R.string.loading);
				MainPageItemRequest request = new MainPageItemRequest();
				request.execute(activity, mainPage.Id);
			}
		}else if(guessLike!=null){
			activity.showProgressDialog(R.string.loading);
			// goods_id is the single Long parameter, read as the first element in the background
			// step.
			new GoodsModelTask().execute(guessLike.goods_id);
		}
	}

	/**
	 * Fetches the goods model in doInBackground and acts on it in onPostExecute on the main
	 * thread. The user field is filled during the background step and reused later when building
	 * the score-goods intent.
	 */
	private class GoodsModelTask extends AsyncTask<Long, Integer, String> {
        private UserEntity user = null;
		@Override
		protected String doInBackground(Long... params) {
			return requestGoodModel(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String requestGoodModel(Long... good_id) {
			String result = null;
			try {
                // Any failure here, including a missing stored user, is caught and leaves result
                // null, which processResponse treats as nothing to show.
                user = UserEntityStore.loadUserEntity();
				// 调用Soap请求
				JSONObject object = new JSONObject();
				object.put("goodAction", "get_good_showmodel");
				object.put("seller_id", user.getSeller_id());
				object.put("good_id", good_id[0]);
				result = new SoapClient().postSoap(object.toString(),
						ApiConfig.mainShowGoodsMethod,
						ApiConfig.goodsWebServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void handleResult(String result) {
			try {
                processResponse(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void processResponse(String result) throws Exception {
			// The dialog is hidden first, so it closes even when the result is empty or later
			// parsing throws.
			activity.hideProgressDialog();
			if (TextUtils.isEmpty(result)) {
				return;
			}
			JSONObject obj = new JSONObject(result);
			Intent intent = null;
			if (obj != null) {
				// A response counts as success only when Code, once trimmed, equals 0000.
				// Otherwise the server Message, if any, is shown as a toast.
				if (obj.has("Code") && !TextUtils.isEmpty(obj.getString("Code"))
						&& obj.getString("Code").trim().equals("0000")) {
					JSONObject good_model  = obj.getJSONObject("Data").getJSONObject("good_model");
					//good_type 0 = 实体商品, 1 = 积分商品
					if(obj.getJSONObject("Data").getInt("good_type")==0){
						GoodsEntity good_entity = JsonUtil.fromJson3(good_model.toString(), GoodsEntity.class);
						// If parsing returns null, nothing opens.
						if(good_entity!=null){
							activity.startActivity(new Intent(activity, GoodsDetailActivity.class).putExtra("entity", good_entity));
						}
					}else if(obj.getJSONObject("Data").getInt("good_type")==1){
						JSONObject dataObject = obj.getJSONObject("Data");
						JSONObject tempObject = dataObject
								.getJSONObject("good_model");
						ScoreShopGoodsEntry entry = JsonUtil.fromJson3(
								tempObject.toString(),
								ScoreShopGoodsEntry.class);
						String producturl = PreferenceHelper.getInstance()
								.getPreferences().getString("produbasecturl", null);
						// Score goods also need the stored product base URL; without it the tap
						// ends with no screen opened.
						if (!TextUtils.isEmpty(producturl)) {
							intent = new Intent(activity,
									ScoreShoppingPutawayDetailActivity.class);
							intent.putExtra("UserEntity", user);
							intent.putExtra("producturl", producturl);
							intent.putExtra("ScoreShopGoodsEntry", entry);
							activity.startActivity(intent);
						}
					}
				} else {
					if (obj.has("Message") && !TextUtils.isEmpty(obj.getString("Message"))) {
						activity.showToast(obj.getString("Message"));
					}
				}
			}
		}
	}
}
