// Stand-in for the WeChat SDK (com.tencent.mm.sdk): base of the requests the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
	public String openId;

	/** 请求类型：1 登录授权，2 分享，5 支付 */
	public abstract int getType();
}
