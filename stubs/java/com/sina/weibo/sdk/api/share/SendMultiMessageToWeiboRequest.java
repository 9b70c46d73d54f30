// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share): a share request to Weibo.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	/** 请求标识（transaction） */
	public String a;
	/** 消息 */
	public WeiboMultiMessage c;
}
