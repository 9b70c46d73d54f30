/*
 * Shows a support hotline and an online chat entry. Tapping the number opens the dialer with it,
 * and the chat row hands this activity to the shared LoginSampleHelper instance to start a chat.
 */
package com.elvelin.framework.shanghurez.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;

/**
 * 联系推广：客服热线（点击打开拨号盘）和在线客服。
 */
public class ShanghuContactActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Used both for the displayed label and the dial Uri, so changing it here changes both.
	 */
	private static final String HOTLINE = "4001234567";

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shanghu_contact);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("联系推广");
		TextView phone = (TextView) findViewById(R.id.shanghu_contact_phone);
		phone.setText("客服热线：" + HOTLINE);
		phone.setOnClickListener(this);
		findViewById(R.id.shanghu_contact_chat).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.shanghu_contact_phone:
			// 只打开拨号盘，不直接拨出
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HOTLINE)));
			break;
		case R.id.shanghu_contact_chat:
			// Starting the chat is left entirely to the helper singleton; this screen keeps no
			// chat state.
			LoginSampleHelper.getInstance().chat(this);
			break;
		}
	}
}
