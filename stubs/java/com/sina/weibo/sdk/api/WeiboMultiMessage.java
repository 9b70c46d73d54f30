// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): the message of a Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	/** 网页内容 */
	public WebpageObject c_3;
}
