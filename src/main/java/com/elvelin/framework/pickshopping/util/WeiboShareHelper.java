/*
 * Shares a web page to Weibo in two steps: the constructor only stores the activity and the share
 * text, and startShare creates and registers the Weibo API before starting a background thumbnail
 * download. When the download ends, whether or not it succeeded, sendShare wraps the title,
 * description, link and bitmap into a multi-message. The message is sent only if a stored access
 * token exists. On the SDK's completion callback the returned token is saved, the activity's class
 * name is stored under two preference keys, and five follow-up tasks run.
 */
package com.elvelin.framework.pickshopping.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elvelin.framework.bounty.adapter.ApplyNewerTaskTask;
import com.elvelin.framework.bounty.adapter.GiftShareTask;
import com.elvelin.framework.bounty.adapter.ShareStateTask;
import com.elvelin.framework.bounty.adapter.ShareTaskFinishTask;
import com.elvelin.framework.bounty.adapter.TaskFinishTask;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.WeiboTokenStore;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeiboShareHelper{

	/**
	 * This stays null until startShare sets it, and that happens before the thumbnail task that
	 * leads to sendShare is started.
	 */
	private IWeiboShareAPI weiboApi = null;
	Activity activity;
	String description;
	String title;
	String imageUrl;
	String shareUrl;

	public WeiboShareHelper(Activity activity,String imageUrl,String shareUrl,String description,String title) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.shareUrl = shareUrl;
		this.description = description;
		this.title = title;
	}

	public void startShare() {
		// 创建微博 SDK 接口实例
		weiboApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
		// 注册第三方应用到微博客户端中
		weiboApi.registerApp();
		// imageUrl is passed without checks; a null or invalid URL ends in a null bitmap rather
		// than cancelling the share, because downloadBitmap catches every exception.
		new WeiboThumbTask().execute(imageUrl);
	}

	class WeiboThumbTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			deliverBitmap(result);
		}

		/**
		 * Buffers the whole response and decodes it; any failure is swallowed and returns null.
		 */
		protected Bitmap downloadBitmap(String... params) {
			Bitmap bitmap = null;
			HttpURLConnection urlConn = null;
			InputStream inputStream = null;
			try {
				URL url = new URL(params[0]);
				LogUtil.debug("------------->", url + "");
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.connect();
				inputStream = urlConn.getInputStream();
				ByteArrayOutputStream outStr = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int i = -1;
				while ((i = (inputStream.read(buffer))) != -1) {
					outStr.write(buffer, 0, i);
				}
				byte[] data = outStr.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
				}
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}
			return bitmap;
		}

		protected void deliverBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// hasText is always true here, so the webpage object is always attached.
			sendShare(true, bitmap);
		}
	}

	private void sendShare(boolean hasText, Bitmap bitmap) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.c_3 = buildWebpageObject(bitmap);
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.a = String.valueOf(System.currentTimeMillis());
		request.c = weiboMessage;

		AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		// Whether anything is sent depends on this stored token alone. If it is null, the method
		// returns without sending and without any callback.
		Oauth2AccessToken mAccessToken = WeiboTokenStore.readWeiboToken(activity.getApplicationContext());
		String data = null;
		if (mAccessToken != null) {
			data =  mAccessToken.c().toString();
			// When the application object also holds a token, its value replaces the stored one as
			// the data passed to the SDK, but the stored token must still exist.
			if(MaisidiApplication.getInstance().mAccessToken!=null){
				data =  MaisidiApplication.getInstance().mAccessToken.c().toString();
			}
			weiboApi.sendRequest(activity, request, authInfo, data, new WeiboAuthListener() {

				@Override
				public void onCancel() {
					
				}

				@Override
				public void onComplete(Bundle bundle) {
					// The token parsed from the bundle overwrites the stored one, so the next
					// share reads it.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					WeiboTokenStore.saveWeiboToken(activity.getApplicationContext(), newToken);
					PreferenceHelper.getInstance().putString("bounty_activityname", activity.getClass().getName());
							
					PreferenceHelper.getInstance().putString("sub_findshare", activity.getClass().getName());
					// The follow-up tasks run only on completion; cancellation and exceptions are
					// ignored.
					new GiftShareTask().execute();
					new TaskFinishTask().execute();
					new ApplyNewerTaskTask().execute();
					new ShareTaskFinishTask().execute();
					new ShareStateTask().execute();
					}

				@Override
				public void onWeiboException(WeiboException arg0) {
					
				}
			});
		}
	}

	/**
	 * setThumbImage receives whatever the download produced, which may be null.
	 */
	private WebpageObject buildWebpageObject(Bitmap bitmap) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.c_3 = com.sina.weibo.sdk.utils.j.a();
		mediaObject.d = description;
		mediaObject.e = title;
		mediaObject.setThumbImage(bitmap);
		mediaObject.a = shareUrl;
		mediaObject.g = "Webpage";
		return mediaObject;
	}

}
