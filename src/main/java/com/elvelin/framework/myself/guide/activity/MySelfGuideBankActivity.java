/*
 * Uses the same form and submit request as the bind page, with the title 我的银行卡 and the three
 * fields prefilled from the bank extras.
 */
package com.elvelin.framework.myself.guide.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.u3c4u.b2bapp.R;

/**
 * 已绑定的银行卡：extras UserEntity、BankName、BankUserName、BankId；显示当前卡，改后提交即更换
 * （与绑定同一请求，成功 resultCode 1 带回 UserEntity）。
 */
public class MySelfGuideBankActivity extends MySelfGuideBindBankCardActivity {
	@Override
	protected String title() {
		return "我的银行卡";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come first, because the parent builds the form, assigns the edit fields and sets
		// the info line that the lines below fill in and override.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.form_info)).setText("修改后提交即更换银行卡");
		nameEdit.setText(getIntent().getStringExtra("BankUserName"));
		bankEdit.setText(getIntent().getStringExtra("BankName"));
		cardEdit.setText(getIntent().getStringExtra("BankId"));
	}
}
