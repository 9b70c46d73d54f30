/*
 * Loads the logged-in seller's basic info each time the service is started and announces the
 * outcome with an ACTION_SELLER_BASIC_INFO broadcast carrying the parsed UserEntity and a message.
 * The seller id is read from the "euserId" preference. When the reply code is "0000", the entity
 * is also saved through UserEntityStore. The service stops itself once a reply has been handled.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.AsyncHttpUtils.OnResponseListener;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取卖家基本信息服务
 */
public class SellerBasicInfoService extends Service {
	
	
	private static String tag = SellerBasicInfoService.class.getSimpleName();
 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sellerBasicInfoTask();
		return super.onStartCommand(intent, flags, startId);
	}

	private void sellerBasicInfoTask() {

		 
		try {

			String userId = PreferenceHelper.getInstance().getPreferences()
					.getString("euserId", null);
			// With no stored user id, no request is made, no broadcast is sent and the service is
			// not stopped here.
			if (TextUtils.isEmpty(userId)) {
			 
				return ;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sellerAction", "seller_basic_info");
			jsonObject.put("seller_id", userId);

			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(jsonObject.toString(), ApiConfig.sellerMainMethod,
					ApiConfig.loginServiceUrl, new OnResponseListener() {

						@Override
						public void onResponse(int statusCode, String responseText,
								Throwable error) {
							SellerBasicInfoResponse response = null;
							UserEntity entity = null ;
							if (!TextUtils.isEmpty(responseText)) {
								response = JsonUtil
										.fromJson3(responseText,
												SellerBasicInfoResponse.class);
								if (response != null
										&& !TextUtils.isEmpty(response.Code)) {
									if (response.Code.equals("0000")) {
										entity = response.Data;
										UserEntityStore.saveUserEntity(entity);
									}
								}
							}
							// The broadcast goes out for every reply, failures included. entity
							// stays null unless the code is "0000", and Message falls back to the
							// myself_info_err string when the reply carries no message.
							sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO").putExtra("entity", entity).putExtra("Message", response != null&& !TextUtils.isEmpty(response.Message) ? response.Message  : getString(R.string.myself_info_err)));
							SellerBasicInfoService.this.stopSelf();
						}
					});
		} catch (JSONException e) { 
			e.printStackTrace();
		} 

	}
	
	
	 /**
	  * Adds the Data field, which holds the seller's UserEntity, to the common reply fields.
	  */
	 public class SellerBasicInfoResponse extends BaseResponse implements Serializable {

			private static final long serialVersionUID = 1L;
			public UserEntity Data;

		}

}
