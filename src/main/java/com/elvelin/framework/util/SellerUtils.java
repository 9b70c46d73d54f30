/*
 * Handles the seller login and session. signIn sends the mobile number, encrypted password and
 * device gukey through SoapClient and returns the raw reply. saveSession then writes the keys the
 * rest of the app reads, resets the database instance and stores the parsed user. isSeller reads
 * back the keys saveSession writes to decide whether the current account is a tourist.
 */
package com.elvelin.framework.util;

import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.myself.activity.entiy.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerUtils {
	/** 游客账号的 usertype（引导页用 NetworkUtil.report 以游客身份登录） */
	public static final String TOURIST = "10";

	/** true：游客（没有 euserId，或以游客账号登录），需先用自己的账号登录 */
	public static boolean isSeller() {
		android.content.SharedPreferences prefs = PreferenceHelper.getInstance().getPreferences();
		// Returns true when euserId is missing or empty, or when usertype equals TOURIST, which
		// means a true result marks a tourist rather than a real seller.
		return TextUtils.isEmpty(prefs.getString("euserId", null)) || TOURIST.equals(prefs.getString("usertype", ""));
	}

	/** 手机号 + 加密后的密码登录（阻塞，需在后台线程调用），返回应答文本 */
	public static String signIn(String mobile, String epwd) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("mobile", mobile);
		body.put("password", epwd);
		body.put("gukey", NetworkUtil.getGukey());
		// Returns null on network failure, a non-200 status or a missing result element.
		return new SoapClient().postSoap(body.toString(), ApiConfig.sellerLoginHeaderMethod, ApiConfig.loginServiceUrl);
	}

	/** 保存登录会话：其余代码读取的各项 key，以及 UserEntityStore 中的用户 */
	public static void saveSession(String usertype, String mobile, String epwd, JSONObject data) {
		// 0 when Data has no seller_id.
		int sellerId = data.optInt("seller_id");
		PreferenceHelper prefs = PreferenceHelper.getInstance();
		// Written before the database reset below; SellerPrefs and LogUtil.error read this same
		// key.
		prefs.putInt("seller_id", sellerId);
		AppDatabase.getInstance().resetInstance(); // the next use opens this seller's database file
		// A non-empty euserId makes isSeller return false, unless usertype is TOURIST.
		prefs.putString("euserId", String.valueOf(sellerId));
		prefs.putString("userid", String.valueOf(sellerId));
		prefs.putString("euserName", mobile);
		prefs.putString("epwd", epwd);
		prefs.putString("usertype", usertype);
		prefs.putString("mobile", mobile);
		// "0" when the server omits dt_seller_type; NetworkUtil.reportDeviceInfo's callers read it
		// after login.
		prefs.putString("dt_seller_type", data.optString("dt_seller_type", "0"));
		prefs.putString("is_pass", data.optString("is_pass"));
		// Data is round-tripped through Gson into UserEntity; a parse failure yields null, and the
		// stored user is then left unchanged.
		UserEntity user = JsonUtil.fromJson3(data.toString(), UserEntity.class);
		if (user != null) {
			UserEntityStore.saveUserEntity(user);
		}
	}
}
