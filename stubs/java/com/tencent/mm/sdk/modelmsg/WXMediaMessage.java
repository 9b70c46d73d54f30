// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the message of a WeChat share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/** 分享内容（网页等） */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
