// Stand-in for the QQ SDK (com.tencent.tauth.Tencent): there is no QQ here, so a share to QQ or Qzone is
// answered at once through the app's IUiListener: onComplete when the system property
// sdk.share.result is "complete", onError when it is "error", otherwise onCancel (nothing was shared).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	/** 处理 QQ 返回到 onActivityResult 的结果：有数据即完成，否则取消。 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (data == null) {
			listener.onCancel();
		} else {
			listener.onComplete(new JSONObject());
		}
		return true;
	}

	private static void answer(IUiListener listener) {
		String result = System.getProperty("sdk.share.result", "");
		if (result.equals("complete")) {
			listener.onComplete(new JSONObject());
		} else if (result.equals("error")) {
			listener.onError(new UiError(-1, "QQ 不可用", null));
		} else {
			listener.onCancel();
		}
	}
}
