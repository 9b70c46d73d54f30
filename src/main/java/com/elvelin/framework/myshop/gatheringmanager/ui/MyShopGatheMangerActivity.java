/*
 * Entry screen of the gathering flow. onCreate installs the toolbar as the action bar with a
 * custom title view and binds one button. onClick closes the screen on the back arrow and opens
 * MyShopCreateShouKuanActivity on the button.
 */
package com.elvelin.framework.myshop.gatheringmanager.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.u3c4u.b2bapp.R;

public class MyShopGatheMangerActivity extends SuperActivity implements
		View.OnClickListener {

	private Button mBtn_quickmoney;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshop_quickmoney);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().show();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		View view = this.getLayoutInflater().inflate(R.layout.actionbar_view,
				null);
		this.getSupportActionBar().setCustomView(view, layoutParams);
		// Passing only DISPLAY_SHOW_CUSTOM clears every other display flag, leaving the inflated
		// actionbar_view as the whole bar.
		this.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		TextView actionbar_title = (TextView) this
				.findViewById(R.id.actionbar_title);

		// 设置标题
		actionbar_title.setText(R.string.main_found);

		this.findViewById(R.id.actionbar_back).setOnClickListener(this);

		// The order matters: initEvent dereferences mBtn_quickmoney, which is null until initView
		// looks it up.
		initView();
		initEvent();
	}

	private void initEvent() {
		mBtn_quickmoney.setOnClickListener(this);

	}

	private void initView() {
		mBtn_quickmoney = (Button) findViewById(R.id.btn_quickmoney);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.btn_quickmoney:
			// Started with plain startActivity, so this screen stays beneath the create screen on
			// the back stack and receives no result from it.
			Intent intent = new Intent(getApplicationContext(),
					MyShopCreateShouKuanActivity.class);
			startActivity(intent);
			break;
		}

	}
}
