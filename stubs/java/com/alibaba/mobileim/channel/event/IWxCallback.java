// Stand-in for the OpenIM SDK (com.alibaba.mobileim.channel.event.IWxCallback): answer to an IM request.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
	void onSuccess(Object... results);

	void onProgress(int progress);

	void onError(int code, String info);
}
