// Stand-in for the OpenIM sample helper com.taobao.openimui.sample.LoginSampleHelper. There is no IM
// service: sign-in is answered through the callback (success once InitHelper and initIMKit have run for
// that user, else an error), the conversation is an empty one after sign-in, and chat() only says
// customer service is unavailable.
package com.taobao.openimui.sample;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.a_2;

public class LoginSampleHelper {
	private static final LoginSampleHelper INSTANCE = new LoginSampleHelper();
	private String userId;
	private boolean loggedIn;

	public static LoginSampleHelper getInstance() {
		return INSTANCE;
	}

	public void initIMKit(String userId, String appKey) {
		this.userId = userId;
	}

	public void login_Sample(String userId, String password, String appKey, IWxCallback callback) {
		if (!InitHelper.initialised || this.userId == null || !this.userId.equals(userId)) {
			callback.onError(-1, "IM SDK / IMKit not initialised for " + userId);
			return;
		}
		loggedIn = true;
		callback.onSuccess();
	}

	/** 当前会话；未登录时为 null */
	public a_2 getConversation() {
		return loggedIn ? new a_2(0, new a_2.Message("")) : null;
	}

	/** 打开客服聊天：没有 IM 服务，只提示 */
	public void chat(Context context) {
		Toast.makeText(context, "客服暂不可用", Toast.LENGTH_SHORT).show();
	}
}
