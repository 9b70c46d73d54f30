// Stand-in for the WeChat SDK (com.tencent.mm.sdk): creates the IWXAPI. There is no WeChat here, so each
// request is answered the way WeChat answers: an intent to the app's own <package>.wxapi.WXEntryActivity
// (WXPayEntryActivity for pay), which hands it to handleIntent. Answers:
//   pay   - always unpaid (ERR_USER_CANCEL);
//   share - ERR_OK when the system property sdk.share.result is "complete", else ERR_USER_CANCEL;
//   login - ERR_OK with the code in system property wechat.auth.code when set, else ERR_USER_CANCEL.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			String entry = ".wxapi.WXEntryActivity";
			if (req instanceof PayReq) {
				// 没有真正的支付：按未支付应答
				PayResp r = new PayResp();
				r.prepayId = ((PayReq) req).prepayId;
				r.extData = ((PayReq) req).extData;
				r.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				resp = r;
				entry = ".wxapi.WXPayEntryActivity";
			} else if (req instanceof SendAuth.Req) {
				SendAuth.Resp r = new SendAuth.Resp();
				r.state = ((SendAuth.Req) req).state;
				r.code = System.getProperty("wechat.auth.code");
				r.errCode = r.code != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				resp = r;
			} else {
				resp = new SendMessageToWX.Resp();
				resp.errCode = "complete".equals(System.getProperty("sdk.share.result"))
						? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
			}
			resp.transaction = req.transaction;
			Intent intent = new Intent().setClassName(context, context.getPackageName() + entry);
			if (context.getPackageManager().resolveActivity(intent, 0) == null) {
				return false; // 应用没有这个入口：WeChat 也送不到
			}
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			context.startActivity(intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("wx.type")) {
				return false;
			}
			int type = intent.getIntExtra("wx.type", 0);
			BaseResp resp = type == 5 ? new PayResp() : type == 1 ? new SendAuth.Resp() : new SendMessageToWX.Resp();
			resp.fromBundle(intent.getExtras());
			handler.onResp(resp);
			return true;
		}
	}
}
