/*
 * Turns a WeChat payment result into one of three app broadcasts and closes immediately. onCreate
 * passes the launching intent to the shared API, whose onResp callback sends the broadcast. finish
 * runs right after, whether or not a callback happened.
 */
package com.u3c4u.b2bapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvelin.framework.common.BroadcastActions;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.u3c4u.b2bapp.MaisidiApplication;

/**
 * 微信支付的应答入口：把支付结果以 successAction / failAction / cancelAction 广播给等待它的支付页
 * （PayActivity、GoldTicketPayActivity），然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MaisidiApplication.getInstance().api != null) {
			MaisidiApplication.getInstance().api.handleIntent(getIntent(), this);
		}
		finish();
	}

	/**
	 * Incoming requests are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// ERR_OK maps to success and ERR_USER_CANCEL to cancel; every other code, including any
		// unknown one, maps to failure.
		sendBroadcast(new Intent(resp.errCode == BaseResp.ErrCode.ERR_OK ? BroadcastActions.successAction
				: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? BroadcastActions.cancelAction : BroadcastActions.failAction));
	}
}
