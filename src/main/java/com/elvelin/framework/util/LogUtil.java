/*
 * Wraps android.util.Log, with several names for the same debug call. error also writes a row to
 * the local log table holding the message, the current seller id, the app version and device
 * details. Storing is best effort: any failure while building or inserting the row is only logged,
 * so error never throws because of the database.
 */
package com.elvelin.framework.util;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.elvelin.framework.common.SQLConstants;
import com.elvelin.framework.db.DbHelper;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 日志 */
public class LogUtil {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** 错误：另存一行到错误日志表 log（当前用户、应用和设备），由 UploadLogService 上传 */
	public static void error(String tag, String msg) {
		e(tag, msg);
		try {
			ContentValues row = new ContentValues();
			// seller_id is the int preference written by SellerUtils.saveSession; it reads 0 when
			// nobody has signed in, and is stored as text.
			row.put("user_id", String.valueOf(PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0)));
			row.put("name", PackageUtil.getVersionName());
			row.put("code", String.valueOf(PackageUtil.getVersionCode()));
			row.put("manufacturer", Build.MANUFACTURER);
			row.put("brand", Build.BRAND);
			row.put("model", Build.MODEL);
			// A new formatter on each call, because SimpleDateFormat is not thread-safe and error
			// may be called from any thread.
			row.put("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			// "1" when the running build has the debuggable flag set in its ApplicationInfo,
			// otherwise "0".
			row.put("isdebug", (MaisidiApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "1" : "0");
			row.put("system_version", Build.VERSION.RELEASE);
			row.put("apptype", "1");
			row.put("text", tag + ": " + msg);
			row.put("cpu", Build.CPU_ABI);
			DbHelper.getInstance().getWritableDatabase().insert(SQLConstants.TABLE_LOG, null, row);
		} catch (Exception ex) {
			Log.e(tag, "error log not stored: " + ex);
		}
	}
}
