// Stand-in for the WeChat SDK (com.tencent.mm.sdk): answer to a PayReq, delivered to the app's
// wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public void toBundle(Bundle b) {
		super.toBundle(b);
		b.putString("wx.prepayId", prepayId);
		b.putString("wx.extData", extData);
	}

	@Override
	public void fromBundle(Bundle b) {
		super.fromBundle(b);
		prepayId = b.getString("wx.prepayId");
		extData = b.getString("wx.extData");
	}
}
