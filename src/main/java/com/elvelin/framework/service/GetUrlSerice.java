/*
 * Fetches four page addresses from one config endpoint by posting a JSON body {"key": name} for
 * each, caching the reply text in preferences and then broadcasting an action so listeners can
 * re-read the cached value. onStartCommand decides which fetches run. With no "action" extra, or
 * an empty one, all four start at once; otherwise only the one whose action string matches runs.
 * The requests are independent and may finish in any order, and each callback writes its own
 * preference key. onBind returns null, so the service is only ever started, never bound.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.AsyncHttpUtils.OnResponseListener;
import com.elvelin.framework.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页所需的各类地址
 */
public class GetUrlSerice extends Service {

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
		if (intent != null) {
			if(!intent.hasExtra("action") || TextUtils.isEmpty(intent.getStringExtra("action"))){//全部获取
				getProdubasectUrlTask("produbasecturl");
				getProductUrlTask("producturl");
				GetShopUrlTask("shopurl");
				GetShopProductUrlTask("shop_producturl");
			}else{//不全部获取
				String action=intent.getStringExtra("action");
					// An action that matches none of the four strings starts no request.
					if(action.equals("com.u3c4u.b2bapp.ACTION_GET_PRODUCTBASEURL")){
						getProdubasectUrlTask("produbasecturl");
					}else if(action.equals("com.u3c4u.b2bapp.ACTION_GET_PRODUCTURL")){
						getProductUrlTask("producturl");
					}else if(action.equals("com.u3c4u.b2bapp.ACTION_GET_SHOPURL")){
						GetShopUrlTask("shopurl");
					}else if(action.equals("com.u3c4u.b2bapp.ACTION_GET_SHOPPRODUCTURL")){
						GetShopProductUrlTask("shop_producturl");
					}	
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void getProdubasectUrlTask(final String key) {

		JSONObject obj;
		try {
			obj = new JSONObject();
			// 请求数据
			obj.put("key", key);

			// 提交请求
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			// The post is asynchronous and onResponse runs later, so this method returns before
			// anything is stored.
			asyncHttpUtils.post(obj.toString(), ApiConfig.configKeyMethod,
					ApiConfig.loginServiceUrlAlt, new OnResponseListener() {
						@Override
						public void onResponse(int statusCode,
								String responseText, Throwable error) {
							if (!TextUtils.isEmpty(responseText)) {
								try {
									// Only the text before the first "{" is kept as the address,
									// e.g. a reply "abc{x}" stores "abc". A reply with no "{"
									// gives index -1, so substring throws; the catch below then
									// leaves the stored value unchanged and sends no broadcast.
									int index = responseText.indexOf("{");
									String produbaseUrl = responseText.substring(0, index);
									// An empty prefix, as when the reply starts with "{", stores
									// nothing and broadcasts nothing.
									if (!TextUtils.isEmpty(produbaseUrl)) {
										PreferenceHelper.getInstance().putString("produbasecturl", produbaseUrl);
										// The completion broadcast uses the same action string
										// that requests this fetch in onStartCommand.
										sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_PRODUCTBASEURL"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getProductUrlTask(final String key) {

		JSONObject obj;
		try {
			obj = new JSONObject();
			// 请求数据
			obj.put("key", key);

			// 提交请求
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(obj.toString(), ApiConfig.configKeyMethod,
					ApiConfig.loginServiceUrlAlt, new OnResponseListener() {
						@Override
						public void onResponse(int statusCode,
								String responseText, Throwable error) {
							if (!TextUtils.isEmpty(responseText)) {
								try {
									// Same prefix rule as the base address fetch: text before the
									// first "{", nothing stored if that is empty.
									int index = responseText.indexOf("{");
									String proUrl = responseText.substring(0, index);
									if (!TextUtils.isEmpty(proUrl)) {
										PreferenceHelper.getInstance().putString("producturl", proUrl);
										sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_PRODUCTURL"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void GetShopUrlTask(final String key) {

		JSONObject obj;
		try {
			obj = new JSONObject();
			// 请求数据
			obj.put("key", key);

			// 提交请求
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(obj.toString(), ApiConfig.configKeyMethod,
					ApiConfig.loginServiceUrlAlt, new OnResponseListener() {
						@Override
						public void onResponse(int statusCode,
								String responseText, Throwable error) {
							if (!TextUtils.isEmpty(responseText)) {
								try {
									int index = responseText.indexOf("{");
									String proUrl = responseText.substring(0, index);
									if (!TextUtils.isEmpty(proUrl)) {
										// The seller id is appended to the prefix, and it defaults
										// to 0 when none is stored, e.g. prefix "abc" becomes
										// "abc0".
										int seller_id=PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0);
										PreferenceHelper.getInstance().putString("shopurl", proUrl+seller_id);
										sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_SHOPURL"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void GetShopProductUrlTask(final String key) {

		JSONObject obj;
		try {
			obj = new JSONObject();
			// 请求数据
			obj.put("key", key);

			// 提交请求
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(obj.toString(), ApiConfig.configKeyMethod,
					ApiConfig.loginServiceUrlAlt, new OnResponseListener() {
						@Override
						public void onResponse(int statusCode,
								String responseText, Throwable error) {
							if (!TextUtils.isEmpty(responseText)) {
								try {
									// Unlike the other three fetches, this keeps the whole reply
									// and only removes every literal "{pid}", e.g. "x/{pid}/y"
									// becomes "x//y"; there is no empty check after the removal.
									String proUrl=responseText.replaceAll("\\{pid\\}", "");
									PreferenceHelper.getInstance().putString("shop_producturl", proUrl);
									sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_SHOPPRODUCTURL"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
