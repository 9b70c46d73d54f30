/*
 * Uploads locally stored logs read from LogDbHelper. A background AsyncTask loads them, and on the
 * main thread they are posted as one JSON request to the upload endpoint. The server's reply code
 * decides whether the sent rows are cleared. Empty data, no network and every reply end with
 * stopSelf.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.db.LogDbHelper;
import com.elvelin.framework.entry.LogEntity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.AsyncHttpUtils.OnResponseListener;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 上传日志服务
 */
public class UploadLogService extends Service {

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

		// There is no seller check here, unlike the info-log upload; each start begins a fresh
		// read and upload.
		new UploadLogTask().execute();

		return super.onStartCommand(intent, flags, startId);
	}

	class UploadLogTask extends AsyncTask<String, Void, List<LogEntity>> {

		@Override
		protected List<LogEntity> doInBackground(String... params) {
			return loadLogs(params);
		}

		@Override
		protected void onPostExecute(List<LogEntity> result) {
			handleLogs(result);
		}

		protected List<LogEntity> loadLogs(String... params) {
			return LogDbHelper.getInstance().queryLogs();
		}

		protected void handleLogs(final List<LogEntity> data) {

			// A null or empty result stops the service without a request.
			if (data == null || data.size() == 0) {
				UploadLogService.this.stopSelf();
				return;
			}

			// When offline, the logs stay in the database for a later start.
			if (!NetworkUtil.isNetworkAvailable()) {
				UploadLogService.this.stopSelf();
				return;
			}

			uploadLogTask(data);
		}
	}

	/**
	 * Called on the main thread from onPostExecute, while the post itself is asynchronous; any
	 * exception while building the request is printed and the service is not stopped.
	 */
	private void uploadLogTask(final List<LogEntity> data) {

		try {
			// 构建请求
			UploadRequest request = new UploadRequest();
			request.data = data;

			String requestJson = JsonUtil.toJson2(request);

			// 提交请求
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.post(requestJson, ApiConfig.uploadAppErrorMethod,
					ApiConfig.uploadServiceUrlB, new OnResponseListener() {

						@Override
						public void onResponse(int statusCode,
								String responseText, Throwable error) {
							// A response without a Code leaves the logs in place.
							BaseResponse response = JsonUtil
									.fromJson3(responseText,
											BaseResponse.class);
							if (response != null
									&& !TextUtils.isEmpty(response.Code)) {
								// Success removes only the logs that were sent, the oldest
								// data.size() rows; logs written meanwhile stay for the next start.
								if (response.Code.equals("0000")) {
									LogDbHelper.getInstance().clearLogs(data.size());
								}
							}
							UploadLogService.this.stopSelf();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The body holds only the data list, with no seller id or action field.
	 */
	class UploadRequest implements Serializable {

		private static final long serialVersionUID = 1L;
		public List<LogEntity> data;

	}

}
