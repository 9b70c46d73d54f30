/*
 * Each start sends one version request and ends with its own startId, so the service stops only
 * after the latest start has finished. The reply is parsed with JsonUtil.fromJson3 and broadcast
 * only when parsing gives a response. If building the JSON fails, the start ends at once without
 * any request.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.response.UpdateResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本：把当前版本号报给服务器（SellerMain get_app_version），
 * 应答原样作为 "response"（UpdateResponse）随广播 ACTION_APP_UPDATE 发出，由 TabActivity 决定是否提示更新。
 */
public class CheckUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("sellerAction", "get_app_version");
			obj.put("platform", "android");
			obj.put("version_code", PackageUtil.getVersionCode());
			obj.put("version_name", PackageUtil.getVersionName());
			new AsyncHttpUtils().post(obj.toString(), ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						@Override
						public void onResponse(int status, String text, Throwable error) {
							// When fromJson3 yields null, no broadcast is sent and listeners hear
							// nothing.
							UpdateResponse response = JsonUtil.fromJson3(text, UpdateResponse.class);
							if (response != null) {
								sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_APP_UPDATE").putExtra("response", response));
							}
							// Runs whatever the reply was, so a failed request still ends this
							// start.
							stopSelf(startId);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}
}
