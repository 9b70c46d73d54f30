/*
 * Lists the shop's customer-service conversation and opens the chat when it is tapped. onCreate
 * installs a custom action bar and the click handlers. onResume recomputes the description text
 * and unread badge every time the screen comes back, reading from the shared login helper. When
 * the helper has no conversation, the screen falls back to the default description and hides the
 * badge.
 */
package com.elvelin.framework.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.a_2;
import com.elvelin.framework.base.SuperActivity;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;

/**
 * 在线客服（商城在线 / 客户联系 / 售后）：显示与商城客服的会话（最后一条消息、未读数），
 * 点击进入 OpenIM 聊天。
 */
public class ChatMyShopActivity extends SuperActivity implements View.OnClickListener {

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_myshop);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// The inflated actionbar_view fills the toolbar. With only DISPLAY_SHOW_CUSTOM set, the
		// default title and home views are hidden.
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.custom_OpenIM);
		findViewById(R.id.chat_myshop_conversation).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到本页刷新会话摘要；未登录 IM 时没有会话
		a_2 conversation = LoginSampleHelper.getInstance().getConversation();
		// Each step checks for null, so having no conversation gives null content here instead of
		// a crash.
		String content = conversation != null ? conversation.d().getContent() : null;
		((TextView) findViewById(R.id.chat_myshop_desc)).setText(
				TextUtils.isEmpty(content) ? getString(R.string.platform_customer_desc) : content);
		// With no conversation the count is 0.
		int unread = conversation != null ? conversation.a() : 0;
		TextView unreadTv = (TextView) findViewById(R.id.chat_myshop_unread);
		unreadTv.setText(String.valueOf(unread));
		// The number is always set, but the badge shows only when it is greater than zero.
		unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the conversation row are registered with this listener. Any
		// other id is ignored.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.chat_myshop_conversation:
			LoginSampleHelper.getInstance().chat(this);
			break;
		}
	}
}
