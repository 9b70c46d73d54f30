// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the app's handle on WeChat (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** 发出请求；WeChat 的应答随后送到应用的 wxapi 入口 Activity。 */
	boolean sendReq(BaseReq req);

	/** 把入口 Activity 收到的应答交给 handler.onResp；不是 WeChat 的应答时返回 false。 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
