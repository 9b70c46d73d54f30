/*
 * Shows a fixed empty-partner message in the shared list layout, with the list hidden and no
 * request made.
 */
package com.elvelin.framework.myself.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.u3c4u.b2bapp.R;

/**
 * 我的伙伴取不到（没有下线或请求失败）时显示的空页面。
 */
public class MyFriendsErrorShowActivity extends SuperActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("我的伙伴");
		// Only the back view is given this listener, so in practice it is the only click that
		// reaches onClick.
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		// The list is hidden so only the empty message shows; nothing ever fills it on this page.
		findViewById(R.id.list_view).setVisibility(View.GONE);
		TextView empty = (TextView) findViewById(R.id.list_empty);
		empty.setText("暂时还没有伙伴哦，快去邀请好友吧～");
		empty.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Any click that reaches this listener closes the page without setting a result.
		finish();
	}
}
