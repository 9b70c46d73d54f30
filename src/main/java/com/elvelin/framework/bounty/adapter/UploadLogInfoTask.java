/*
 * Gathers device, network, location and user fields into a LogInfoEntity and stores it in the
 * local database through DbManager, off the UI thread. Nothing is sent over the network here, and
 * the task always returns null. The page comes from the first execute argument, so execute needs
 * at least one argument or params[0] throws.
 */
package com.elvelin.framework.bounty.adapter;

import android.os.AsyncTask;
import android.os.Build;

import com.elvelin.framework.db.DbManager;
import com.elvelin.framework.entry.LogInfoEntity;
import com.elvelin.framework.util.PackageUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.NetworkUtil;

import java.util.TimeZone;

public class UploadLogInfoTask extends AsyncTask<String, Object, String> {
	@Override
	protected String doInBackground(String... params) {
		return uploadLog(params);
	}

	protected String uploadLog(String... params) {
		LogInfoEntity entity = new LogInfoEntity();
		// The seller id is stored as an int, so with nothing saved the default 0 becomes "0".
		entity.seller_id = String.valueOf(PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0));
		entity.mobile_model = Build.MODEL;
		// Preference-backed fields default to "", so a missing key gives an empty string rather
		// than null.
		entity.sreen_size = PreferenceHelper.getInstance().getPreferences().getString("phone_wh", "");
		entity.imei = NetworkUtil.getImei();
		entity.apk_version = PackageUtil.getVersionName();
		entity.os_version = Build.VERSION.RELEASE;
		entity.network_type = String.valueOf(NetworkUtil.getNetworkType());
		entity.service_providers_name = NetworkUtil.getOperatorName();
		entity.location = PreferenceHelper.getInstance().getPreferences().getString("addrLoaction", "");
		entity.key = "";
		entity.value = "";
		entity.task_type = "1";
		entity.task_id = PreferenceHelper.getInstance().getPreferences().getString("task_id", "");
		// Set to the current epoch milliseconds at the moment the task runs.
		entity.logon_time = System.currentTimeMillis();
		// The time zone is recorded as the short display name of the default zone, without the
		// daylight-saving form.
		entity.time_zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		entity.up_seller_id = PreferenceHelper.getInstance().getPreferences().getString("up_sell_id", "");
		entity.brand = Build.BRAND;
		entity.mac_address = NetworkUtil.getMacAddress();
		entity.android_id = NetworkUtil.getAndroidId();
		entity.simSerialNumber = NetworkUtil.getSimSerialNumber();
		entity.page = params[0];

		// The insert happens on the background thread, and no result is passed on, since
		// onPostExecute is not overridden.
		DbManager.getInstance().insertLogInfo(entity);
		return null;
	}
}
