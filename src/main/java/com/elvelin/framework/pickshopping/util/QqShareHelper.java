/*
 * Builds QQ and Qzone share parameter bundles from the constructor's values and hands them to the
 * application's Tencent instance on the HandlerProvider handler. Each share method fills a Bundle,
 * posts the send, and at once starts bounty tasks. When the SDK later reports success, the
 * matching listener records the activity class name in preferences and starts further tasks.
 */
package com.elvelin.framework.pickshopping.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.elvelin.framework.HandlerProvider;
import com.elvelin.framework.bounty.adapter.ApplyNewerTaskTask;
import com.elvelin.framework.bounty.adapter.GiftShareTask;
import com.elvelin.framework.bounty.adapter.ShareStateTask;
import com.elvelin.framework.bounty.adapter.ShareTaskFinishTask;
import com.elvelin.framework.bounty.adapter.TaskFinishTask;
import com.elvelin.framework.util.PreferenceHelper;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.util.ArrayList;

public class QqShareHelper {
	String imageUrl;
	String targetUrl;
	String title;
	String summary;
	int requestType;
	Activity activity;
	private int shareFlags = 0; //QQ分享标记，0为默认，1为自动打开分享到qzone的弹窗，2为隐藏qzone分享选项

	@SuppressLint("NewApi")
	public QqShareHelper(Activity activity, String imageUrl, String targetUrl, String title, String summary,int requestType) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
		this.title = title;
		this.summary = summary;
		this.requestType = requestType;
		// The calling activity's class name is stored under "bounty_activityname" as soon as a
		// helper is built, before any share is sent.
		PreferenceHelper.getInstance().putString("bounty_activityname", activity.getClass().getName());
	}

	public void shareToQq() {
		final Bundle params = new Bundle();
		// requestType 5 leaves out title, link and summary, so only the image, app name, type and
		// flag are sent.
		if(requestType!=5){
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);// 标题
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,targetUrl);// 内容地址  
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);// 摘要
		}
		// Image-type shares pass imageUrl as a local path, other types as a remote URL.
		if(requestType==QQShare.SHARE_TO_QQ_TYPE_IMAGE){
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrl);
		}else{
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);// 图片地址
		}
		params.putString((requestType==QQShare.SHARE_TO_QQ_TYPE_IMAGE)?QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL:QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);// 图片地址
		// The title doubles as the app name.
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, title);//  应用名
		params.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, requestType);// 分享类型
		params.putInt("cflag", this.shareFlags);
		if((this.shareFlags & 1) != 0)
			MaisidiApplication.getInstance().handler.obtainMessage(0,"在好友选择列表会自动打开分享到qzone的弹窗~~~").sendToTarget();
		else if((this.shareFlags & 2) != 0)
			MaisidiApplication.getInstance().handler.obtainMessage(0,"在好友选择列表隐藏了qzone分享选项~~~").sendToTarget();
		// Sending is only posted, so TaskFinishTask starts before QQ opens, whether or not the
		// share later completes.
		sendToQq(params);
		new TaskFinishTask().execute();
	}

	public void shareToQzone() {
		final Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, requestType);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
		if(requestType!=6)//没有跳转链接
			params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		// Qzone takes its images as a list, here always of exactly one URL.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		sendToQzone(params);
		// Both tasks start right after the send is posted, not after Qzone reports a result.
		new TaskFinishTask().execute();
		new ShareStateTask().execute();
	}


	/**
	 * Only onComplete acts: it records the activity class name under two preference keys and
	 * starts four bounty tasks; cancel and error do nothing.
	 */
	IUiListener qqListener = new IUiListener() {
		@Override
		public void onCancel() {
			if(requestType!=5){
			}
		}

		@Override
		public void onComplete(Object response) {
			PreferenceHelper.getInstance().putString("bounty_activityname", activity.getClass().getName());
			PreferenceHelper.getInstance().putString("sub_findshare", activity.getClass().getName());
			new GiftShareTask().execute();
			new TaskFinishTask().execute();
			new ApplyNewerTaskTask().execute();
			new ShareTaskFinishTask().execute();
		}

		@Override
		public void onError(UiError e) {
		}
	};

	/**
	 * Same as qqListener's completion, plus ShareStateTask; cancel and error are ignored.
	 */
	IUiListener qzoneListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onComplete(Object response) {
			PreferenceHelper.getInstance().putString("bounty_activityname", activity.getClass().getName());
			PreferenceHelper.getInstance().putString("sub_findshare", activity.getClass().getName());
			new GiftShareTask().execute();
			new TaskFinishTask().execute();
			new ApplyNewerTaskTask().execute();
			new ShareTaskFinishTask().execute();
			new ShareStateTask().execute();
		}
	};

	/**
	 * Posted to the HandlerProvider handler so the SDK call runs there; if the application has no
	 * Tencent instance, the share is dropped without any message.
	 */
	private void sendToQq(final Bundle params) {
		HandlerProvider.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(MaisidiApplication.getInstance().mTencent != null){
					MaisidiApplication.getInstance().mTencent.shareToQQ(activity, params, qqListener);
				}
			}
		});
	}


	private void sendToQzone(final Bundle params){
		HandlerProvider.getHandler().post(new Runnable() {

			@Override
			public void run() {
				if(MaisidiApplication.getInstance().mTencent != null)
					MaisidiApplication.getInstance().mTencent.shareToQzone(activity, params, qzoneListener);
			}
		});
	}
}
