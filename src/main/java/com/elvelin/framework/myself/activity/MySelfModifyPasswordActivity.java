/*
 * Runs the shared password-reset flow, filling in the phone number from the stored seller profile
 * before the parent sets up.
 */
package com.elvelin.framework.myself.activity;

import android.os.Bundle;

import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.welcome.ModifyPasswordActivity;

/**
 * 个人资料里的修改密码：与找回密码同一流程（本人手机收验证码，设新密码后重新登录），
 * 手机号取当前卖家的资料。extra UserId 由调用方传入，流程不需要它。
 */
public class MySelfModifyPasswordActivity extends ModifyPasswordActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Put into the intent before super.onCreate, so the extra is already present throughout
		// the parent's onCreate.
		getIntent().putExtra("phone", UserEntityStore.loadUserEntity().getMobile());
		super.onCreate(savedInstanceState);
	}
}
