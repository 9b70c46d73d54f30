/*
 * Shows a share popup and sends each known button to a channel: two WeChat options, QQ, Qzone,
 * Weibo, SMS, clipboard, or saving a QR code image. The constructor fixes the link, text and
 * images, appending the stored signboard logo and a random number to the text. show must run
 * before any click, since the click listener dismisses the popup it creates. The QR path downloads
 * the stored shop logo on a background thread, then builds and saves the code on the main thread.
 */
package com.elvelin.framework.pickshopping.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.myshop.util.SharePopupWindow;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PackageUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SharePanel {
	
	SharePopupWindow sharePopup;
	Activity activity;
	String linkUrl,shareText,shareImageUrl,shareImage,extraInfo;
	IWXAPI wxApi;
	int shareType;
	String  storeStatus;
	
	public SharePanel(Activity activity,String linkUrl,IWXAPI wxApi,String shareText,String shareImageUrl,String shareImage,int shareType,String extraInfo,String storeStatus) {
		this.activity = activity;
		this.linkUrl = linkUrl;
		this.wxApi = wxApi;
		// Appends "&logo=" plus the signboard logo and "&rm=" plus a random double in [0, 10000),
		// so with no stored logo the text ends like "&logo=1&rm=4821.37…"; a null shareText
		// becomes the word "null".
		this.shareText=shareText+"&logo="+getSignboardLogo()+ "&rm="+ (Math.random()*10000);
		this.shareImageUrl = shareImageUrl;
		this.shareImage = shareImage;
		this.shareType = shareType;
		this.extraInfo = extraInfo;
		this.storeStatus=storeStatus;
	}
	/**
	 * Falls back to "1" when no logo is stored or it is empty.
	 */
	private String getSignboardLogo() {
		SharedPreferences sp = PreferenceHelper.getInstance().getPreferences();
		String logo = sp.getString("signboard_setting_logo", null);
		if (TextUtils.isEmpty(logo)) {
			logo = "1";
		}
		return logo;
	}

	public void show(View parent) {
		sharePopup = new SharePopupWindow(activity, shareClickListener);
		sharePopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	
	private View.OnClickListener shareClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The popup closes first, so it is gone even when a branch returns early.
			sharePopup.dismiss();
			// The broadcast goes out only when the panel was opened from TabActivity, and before
			// any channel is tried.
			if (activity.getClass().getName().equals(TabActivity.class.getName())) {
				activity.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GUIDE_START3"));
			}
			switch(v.getId()){
			case R.id.weixin:
				// Without the WeChat package, a noweixin message is posted and the click ends;
				// otherwise only the helper's constructor is called, with 0 here and 1 for
				// weixinfriend.
				if(PackageUtil.isPackageInstalled("com.tencent.mm")){
					new WeChatShareHelper(activity, linkUrl, wxApi,shareText, shareImageUrl, shareImage, 0);
				}else{
					MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.noweixin).sendToTarget();
					return;
				}
				break;
			case R.id.weixinfriend:
				if(PackageUtil.isPackageInstalled("com.tencent.mm")){
					new WeChatShareHelper(activity, linkUrl, wxApi,shareText, shareImageUrl, shareImage, 1);
				}else{
					MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.noweixin).sendToTarget();
					return;
				}
				break;
			case R.id.qq:
				new QqShareHelper(activity,linkUrl, shareText,shareImageUrl, shareImage, shareType).shareToQq();
				break;
			case R.id.qzoneshare:
				new QqShareHelper(activity,linkUrl, shareText,shareImageUrl, shareImage, shareType).shareToQzone();
				break;
			case R.id.xinlang:
				new WeiboShareHelper(activity, linkUrl, shareText,shareImageUrl, shareImage).startShare();
				break;
			case R.id.dunxin:
				// storeStatus must not be null here; "0" and "1" add different closing phrases to
				// the SMS text, and any other value sends shareText alone.
				if(storeStatus.equals("0")){
					sendSms(shareText+"这个店铺棒棒哒，快来看看吧~");
				}else if(storeStatus.equals("1")){
					sendSms(shareText+"好货错过不在有，不来瞅瞅会后悔~~");
				}else{
					sendSms(shareText);
				}
				break;
			case R.id.lianjie:
				ClipboardUtil.copyText(activity, shareText);
				break;
			case R.id.checkerweima:
				// The stored shop logo URL may be null; the download then fails and the default
				// logo is used.
				new ImageSaveTask().execute(PreferenceHelper.getInstance().getPreferences()
						.getString("myshop_logo", null));
				break;
			default:
				break;
			}
			
		}

	};
	
	/**
	 * 保存二维码到相册
	 */
	class ImageSaveTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			saveBitmapToGallery(result);
		}

		// Download Bitmap
		protected Bitmap downloadBitmap(String... params) {
			Bitmap bitmap = null;
			HttpURLConnection urlConnection = null;
			InputStream in = null;

			try {
				URL url = new URL(params[0]);
				LogUtil.log("------------->" , url + "");
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				in = urlConnection.getInputStream();
				ByteArrayOutputStream bufferOutput = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				while ((bufferLength = in.read(buffer)) != -1) {
					bufferOutput.write(buffer, 0, bufferLength);
				}
				byte[] response = bufferOutput.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
			} catch (Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return bitmap;

		}

		// Save Bitmap to gallery
		protected void saveBitmapToGallery(Bitmap result) {
			super.onPostExecute(result);
			File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			// A missing or undecodable download falls back to the bundled logo drawable.
			Bitmap bitmap = result == null ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo)
					: result;

			Matrix matrix2 = new Matrix();
			int scale = 40;
			// Scales each side to 80 pixels: a 200x100 logo gets factors 0.4 and 0.8, giving 80x80
			// whatever the original aspect ratio.
			matrix2.setScale(((float) scale * 2) / (float) bitmap.getWidth(), ((float) scale * 2)
					/ (float) bitmap.getHeight());
			Bitmap logoBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix2, false);
			try {
				// QR creation and saving run on the main thread; any exception is only printed,
				// and the success message is posted only when both calls return.
				Bitmap weima = NetworkUtil.createQrCode(logoBitmap, shareText);
				NetworkUtil.saveBitmap(activity, weima);
				
				MaisidiApplication.getInstance().handler.obtainMessage(0, "保存成功"+folder+File.separator+"yng.jpg")
				.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 发送短信
	 */
	private void sendSms(String message) {
		// smsto: with no number leaves the recipient empty; only the body is filled in.
		Uri uri = Uri.parse("smsto:" );
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", message);
		activity.startActivity(it);
	}
}
