/*
 * Serves two roles on one screen. When the launching intent carries a WeChat response, onCreate
 * hands it to the API and stops; onResp then forwards an auth code or toasts a share result before
 * finishing. Otherwise it builds the mobile/password form. A login click validates both fields,
 * shows a progress dialog and runs LoginTask, which encrypts the password and signs in off the
 * main thread. Back on the main thread, the task parses the reply, refuses seller type "2", saves
 * the session and opens TabTransitionActivity with the isTourist flag read at start.
 */
package com.u3c4u.b2bapp.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.response.LoginResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.welcome.LoginResginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 登录页（手机号 + 密码，SellerLoginVHeader），同时是微信的回调入口。
 * <ul>
 * <li>extra isTourist：游客在各处被要求登录时为 true；登录后经 TabTransitionActivity（带 isTourist）回到原页面，
 * 它广播 touristLoginAction 让各页面重新读用户；为 false（改密码后、被挤下线后）时它进入主页面。</li>
 * <li>extra phone：预填的手机号（找回密码后）。</li>
 * <li>微信应答：授权（SendAuth）把 code 以 WCode 交给发起请求的页面（state 为其类名）；分享只提示结果。</li>
 * </ul>
 * 登录成功保存会话：seller_id(int)、euserId、userid、euserName、epwd（加密后的密码）、usertype "0"、mobile、
 * dt_seller_type、is_pass，以及 UserEntityStore 中的用户。
 */
public class WXEntryActivity extends SuperActivity implements IWXAPIEventHandler, View.OnClickListener {
	private IWXAPI api;
	/**
	 * Read once in onCreate and passed on unchanged after a successful login.
	 */
	private boolean isTourist;
	private EditText phoneEdt, passwordEdt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = MaisidiApplication.getInstance().api;
		// A true result means the intent was a WeChat callback that has already been dispatched to
		// onReq or onResp, which finish the screen, so the login layout is never inflated.
		if (api != null && api.handleIntent(getIntent(), this)) {
			return;
		}
		setContentView(R.layout.activity_wxentry_login);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// The custom view must be set before the back button and title are looked up below,
		// because those views live inside it.
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null), lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("登录");

		isTourist = getIntent().getBooleanExtra("isTourist", false);
		phoneEdt = (EditText) findViewById(R.id.login_phone);
		passwordEdt = (EditText) findViewById(R.id.login_password);
		// An explicit phone extra takes precedence over the saved mobile; on first use with no
		// saved mobile the field starts empty.
		String phone = getIntent().hasExtra("phone") ? getIntent().getStringExtra("phone")
				: PreferenceHelper.getInstance().getString("mobile", "");
		phoneEdt.setText(phone);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the new callback; a reused
		// instance receives the callback here instead of in onCreate.
		setIntent(intent);
		if (api != null) {
			api.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not acted on; the screen simply closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// 授权：把 code 交给发起授权的页面（state 为其类名，如 MySelfGuideAccountActivity 绑定微信）
			SendAuth.Resp auth = (SendAuth.Resp) resp;
			// Only a successful auth with a non-empty state starts anything; a cancelled or failed
			// auth, or a missing state, just closes the screen.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(auth.state)) {
				// CLEAR_TOP with SINGLE_TOP returns to an existing instance of the requesting page
				// if it is in the task, and that page receives WCode through onNewIntent instead
				// of being recreated.
				startActivity(new Intent().setClassName(this, auth.state).putExtra("WCode", auth.code)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Any response that is not an auth is read as a share result, mapped here to success,
			// cancel or failure.
			showToast("分享成功");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			showToast("分享取消");
		} else {
			showToast("分享失败");
		}
		// Every callback path reaches this line, so the screen never stays open after a WeChat
		// response.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			case R.id.login_forget:
				startActivity(new Intent(this, LoginResginActivity.class));
				break;
			case R.id.login_btn:
				// Only the mobile is trimmed; the password is encrypted exactly as typed,
				// including spaces.
				String mobile = phoneEdt.getText().toString().trim();
				String password = passwordEdt.getText().toString();
				// The checks run in order, so an empty mobile is reported before an empty
				// password.
				if (TextUtils.isEmpty(mobile)) {
					showToast("请输入手机号");
				} else if (TextUtils.isEmpty(password)) {
					showToast("请输入密码");
				} else {
					NetworkUtil.hideKeyboard(this);
					// onPostExecute hides the dialog on every path, including a null result.
					showProgressDialog(R.string.loading);
					new LoginTask().execute(mobile, password);
				}
				break;
		}
	}

	/** 参数：手机号、明文密码 */
	class LoginTask extends AsyncTask<String, Void, String> {
		/**
		 * Kept on the task so that onPostExecute saves the same mobile and encrypted password that
		 * were sent.
		 */
		private String mobile, epwd;

		@Override
		protected String doInBackground(String... params) {
			try {
				mobile = params[0];
				epwd = NetworkUtil.encryptPassword(params[1]);
				return SellerUtils.signIn(mobile, epwd);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			LoginResponse response = JsonUtil.fromJson3(result, LoginResponse.class);
			if (response == null) {
				showToast(R.string.networkerr);
				return;
			}
			// Success needs both Code "0000" and a non-null Data; otherwise the server's Message
			// is shown when present, as with a wrong password, and the generic error text when it
			// is not.
			if (!"0000".equals(response.Code) || response.Data == null) {
				showToast(TextUtils.isEmpty(response.Message) ? getString(R.string.requesterror) : response.Message);
				return;
			}
			try {
				// The raw reply is parsed again because the session is saved from the untyped Data
				// object, not from LoginResponse.
				JSONObject data = new JSONObject(result).getJSONObject("Data");
				// A missing type counts as "0"; only "2" is refused, and the refusal happens
				// before anything is saved, so the previous session stays untouched.
				String type = data.optString("dt_seller_type", "0");
				if (type.equals("2")) {
					showToast("该角色不允许登录");
					return;
				}
				// Any exception while saving returns early with an error toast, so navigation
				// happens only after the session is stored.
				SellerUtils.saveSession("0", mobile, epwd, data);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.requesterror);
				return;
			}
			// Finishing right after starting the next screen keeps the login page out of the back
			// stack.
			startActivity(new Intent(WXEntryActivity.this, TabTransitionActivity.class).putExtra("isTourist", isTourist));
			finish();
		}
	}
}
