/*
 * Shares a web page link to WeChat as soon as the helper is constructed. With a usable image URL,
 * it downloads the image on a background AsyncTask and sends a message whose thumbnail is a square
 * crop of that image. Otherwise it sends at once, using the bundled logo as the thumbnail. A scene
 * of 1 maps to the timeline and any other value to a chat session. Only the image path through
 * sendWebpage also starts TaskFinishTask and ShareStateTask after the request. The constructor
 * also stores the calling activity's class name under a preference key.
 */
package com.elvelin.framework.pickshopping.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.framework.bounty.adapter.ShareStateTask;
import com.elvelin.framework.bounty.adapter.TaskFinishTask;
import com.elvelin.framework.util.BitmapUtils;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.u3c4u.b2bapp.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信分享帮助类
 */
public class WeChatShareHelper {
	
	Activity activity;
	String title;
	String description;
	String imageUrl;
	String shareUrl;
	IWXAPI api;
	/**
	 * Besides choosing timeline versus session, a value of 1 makes sendWebpage fold the
	 * description into the title.
	 */
	int scene;

	@SuppressLint("NewApi")
	public WeChatShareHelper(Activity activity,String imageUrl,IWXAPI api,String shareUrl,String title,String description,int scene) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.api = api;
		this.shareUrl = shareUrl;
		this.title = title;
		this.description = description;
		this.scene = scene;

		// The image path is taken only when the URL is non-null, non-blank after trimming, and not
		// the literal text "null"; for example, " null " falls back to the logo path.
		if ((!TextUtils.isEmpty(imageUrl) && !"".equals(imageUrl.trim())&& !"null".equals(imageUrl.trim()))) {
			// The request is sent later, from onPostExecute on the main thread, so the constructor
			// returns before anything reaches WeChat.
			new WebpageThumbTask().execute(imageUrl);
		} else {
			sendWebpageWithLogo(scene);
		}

		// This runs on both paths, right after the send has been started or queued.
		PreferenceHelper.getInstance().putString("bounty_activityname", activity.getClass().getName());
	}

	class WebpageThumbTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			deliverBitmap(result);
		}

		/**
		 * Reads the whole response into memory in 1024-byte chunks and then decodes it. Any
		 * failure, such as a bad URL, a network error or bytes that do not decode, is swallowed
		 * and yields null, which sendWebpage turns into the logo thumbnail.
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
				// Cleanup runs on success and failure alike, so the stream and connection are
				// released even when the download throws.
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

		/**
		 * Sends using the helper's scene field, the same value the constructor received.
		 */
		protected void deliverBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			sendWebpage(bitmap, scene);
		}
	}

	public void sendWebpage(Bitmap bitmap, int scene) {
		try {
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = shareUrl;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webPage);
			// Timeline messages put the description on a second title line, so "Sale" and "Half
			// price" become "Sale\nHalf price"; sessions keep the bare title.
			if (scene == 1) {
				msg.title = title + "\n" + description;
			} else {
				msg.title = title;
			}
			msg.description = description;
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "webpage" followed by the current time in milliseconds.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = scene == 1?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
			//设置缩略图
			byte[] thumb = bitmap != null ? compressThumbnail(bitmap,false) : BitmapUtils.bitmapToPngBytes(BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo),true);
			msg.thumbData = thumb;
			api.sendReq(req);
			
			// Both tasks start right after sendReq returns, without waiting for the user to finish
			// the share in WeChat.
			new TaskFinishTask().execute();
			new ShareStateTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void sendWebpageWithLogo(int scene) {
		try {
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = shareUrl;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webPage);
			msg.title = title;
			msg.description = description;
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// An empty type makes the transaction id just the millisecond timestamp.
			req.transaction = buildTransaction("");
			req.message = msg;
			req.scene = scene == 1?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
			//设置缩略图，默认logo
			Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo);
			byte[] thumb = BitmapUtils.bitmapToPngBytes(logo,true);
			msg.thumbData = thumb;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildTransaction(final String type) {
		// A null type also gives the bare timestamp; any other type is used as a prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Produces an 80x80 JPEG at quality 100. The top-left square whose side is min(width, height)
	 * is scaled into it, so a 400x300 image uses the region (0,0)-(300,300) and its right 100
	 * pixels are dropped. RGB_565 discards any alpha.
	 */
	private static byte[] compressThumbnail(Bitmap bitmap,boolean isRecycle) {
		int thumbSize = 80;
		Bitmap scaledBitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(scaledBitmap);

		int minLen;
		if (bitmap.getHeight() > bitmap.getWidth()) {
			minLen = bitmap.getWidth();
		} else {
			minLen = bitmap.getHeight();
		}
		c.drawBitmap(bitmap, new Rect(0, 0, minLen, minLen), new Rect(0, 0, thumbSize, thumbSize), null);

		// Recycling happens only after drawBitmap has finished, because the source pixels are
		// needed for the draw.
		if (isRecycle) {
			bitmap.recycle();
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		// The scaled bitmap is freed here because only its compressed bytes leave the method.
		scaledBitmap.recycle();
		byte[] byteArray = os.toByteArray();
		try {
			os.close();
		} catch (Exception e) {
			LogUtil.error("下载图片异常", "" + e);
		}

		return byteArray;
	}
}
