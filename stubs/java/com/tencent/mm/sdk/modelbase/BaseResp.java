// Stand-in for the WeChat SDK (com.tencent.mm.sdk): base of the answers WeChat gives back to the app's
// wxapi handler activities; travels in the intent extras (toBundle / fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	/** 与对应请求的 getType() 相同 */
	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt("wx.type", getType());
		b.putInt("wx.errCode", errCode);
		b.putString("wx.errStr", errStr);
		b.putString("wx.transaction", transaction);
		b.putString("wx.openId", openId);
	}

	public void fromBundle(Bundle b) {
		errCode = b.getInt("wx.errCode");
		errStr = b.getString("wx.errStr");
		transaction = b.getString("wx.transaction");
		openId = b.getString("wx.openId");
	}
}
