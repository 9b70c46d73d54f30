/*
 * Uploads the stored info logs for the current seller. A background AsyncTask reads the rows
 * DbManager returns, and on the main thread the batch is posted as one JSON request. On a "0000"
 * reply those entries are deleted; on any other reply they remain for the next start. Nothing
 * happens when no seller id is stored; otherwise empty data, no network and every reply end with
 * stopSelf.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.db.DbManager;
import com.elvelin.framework.entry.LogInfoEntity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.AsyncHttpUtils.OnResponseListener;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 上传日志服务
 */
public class UploadLogInfoService extends Service {
	
	private String tag = this.getClass().getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.info(tag, "onCreate");
	}

	@Override
	public void onDestroy() {
		LogUtil.info(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.info(tag, "onStartCommand");
		int sellerId = PreferenceHelper.getInstance().getPreferences()
				.getInt("seller_id", 0);
		// A missing id reads as 0 and skips the upload, and the service is not stopped here.
		if (sellerId > 0) {
			new UploadLogInfoTask().execute();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	class UploadLogInfoTask extends AsyncTask<String, Void, List<LogInfoEntity>> {

		@Override
		protected List<LogInfoEntity> doInBackground(String... params) {
			return loadLogInfos(params);
		}

		@Override
		protected void onPostExecute(List<LogInfoEntity> result) {
			handleLogInfos(result);
		}

		protected List<LogInfoEntity> loadLogInfos(String... params) {
			return DbManager.getInstance().queryLogInfos();
		}

		protected void handleLogInfos(final List<LogInfoEntity> content) {
			if (content == null || content.size() == 0) {
				UploadLogInfoService.this.stopSelf();
				return;
			}
			// Checked after the database read, so the logs stay stored while offline.
			if (!NetworkUtil.isNetworkAvailable()) {
				UploadLogInfoService.this.stopSelf();
				return;
			}
			uploadLogTask(content);
		}
	}

	private void uploadLogTask(final List<LogInfoEntity> content) {
		try {
			// 构建请求
			UploadRequest request = new UploadRequest();
			request.content = content;

			String requestJson = JsonUtil.toJson2(request);

			// 提交请求
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(requestJson, ApiConfig.sellerMainMethod,
					ApiConfig.loginServiceUrl, new OnResponseListener() {

						@Override
						public void onResponse(int statusCode,
								String responseText, Throwable error) {
							BaseResponse response = JsonUtil
									.fromJson3(responseText,
											BaseResponse.class);
							if (response != null
									&& !TextUtils.isEmpty(response.Code)) {
								if (response.Code.equals("0000")) {
								  // Passes the same list that was sent, so the deletion targets
								  // that batch.
								  DbManager.getInstance().deleteLogInfos(content);
								}
							}
							// Runs for every reply, success or not.
							UploadLogInfoService.this.stopSelf();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Its three public fields form the request body; seller_id is read from preferences when this
	 * object is built, just before posting.
	 */
	class UploadRequest implements Serializable {

		private static final long serialVersionUID = 1L;

		public String sellerAction = "seller_set_infologs";
		public int seller_id = PreferenceHelper.getInstance()
				.getPreferences()
				.getInt("seller_id", 0);
		public List<LogInfoEntity> content;

	}

}
