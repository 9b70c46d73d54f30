/*
 * Runs SoapClient.call on AsyncTask's shared thread pool and delivers the outcome to a listener
 * through the handler from HandlerProvider. post returns at once. The listener gets status 200 and
 * the text when call returns normally, or status 0, a null text and the exception when it throws
 * an Exception.
 */
package com.elvelin.framework.util;

import android.os.AsyncTask;

import com.elvelin.framework.HandlerProvider;

import java.net.HttpURLConnection;

/**
 * SoapClient 的异步版：在后台线程调用，结果回到主线程。
 */
public class AsyncHttpUtils {

	public interface OnResponseListener {
		/**
		 * @param status 200 成功，0 失败
		 * @param text {method}Result 的文本，失败为 null
		 * @param error 失败原因，成功为 null
		 */
		void onResponse(int status, String text, Throwable error);
	}

	public void post(final String json, final String method, final String url, final OnResponseListener listener) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			String text = null;
			Throwable error = null;
			try {
				text = new SoapClient().call(json, method, url);
			} catch (Exception e) {
				error = e;
			}
			// Copied into final locals because the lambda posted below may only capture
			// effectively final values.
			final String result = text;
			final Throwable err = error;
			HandlerProvider.getHandler().post(() -> listener.onResponse(err == null ? HttpURLConnection.HTTP_OK : 0, result, err));
		});
	}
}
