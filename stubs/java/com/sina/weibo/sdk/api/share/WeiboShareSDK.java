// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK). There is no Weibo here: a
// share is answered at once through the app's WeiboAuthListener - onComplete (with the token it was sent
// with) when the system property sdk.share.result is "complete", onWeiboException when it is "error",
// otherwise onCancel.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
					String token, WeiboAuthListener listener) {
				String result = System.getProperty("sdk.share.result", "");
				if (result.equals("complete")) {
					Bundle bundle = new Bundle();
					bundle.putString("access_token", token);
					listener.onComplete(bundle);
				} else if (result.equals("error")) {
					listener.onWeiboException(new WeiboException("微博不可用"));
				} else {
					listener.onCancel();
				}
				return true;
			}
		};
	}
}
