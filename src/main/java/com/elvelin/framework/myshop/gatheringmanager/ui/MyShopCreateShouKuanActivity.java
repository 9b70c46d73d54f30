/*
 * Screen that offers a single create button. onCreate installs the toolbar as the action bar with
 * a custom title view, then binds the button. onClick finishes the screen on the back arrow and
 * opens MyShopShouKuanSucessActivity on the button.
 */
package com.elvelin.framework.myshop.gatheringmanager.ui;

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

public class MyShopCreateShouKuanActivity extends SuperActivity implements
		View.OnClickListener {

	private Button mBtncreate_quickmoney;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshop_createshoukuan);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().show();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		View view = this.getLayoutInflater().inflate(R.layout.actionbar_view,
				null);
		this.getSupportActionBar().setCustomView(view, layoutParams);
		// setDisplayOptions with a single flag replaces all display options, so only the custom
		// view remains and the default title and home icon are hidden.
		this.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		// The title can be found through the activity because the custom view was attached to the
		// action bar just above.
		TextView actionbar_title = (TextView) this
				.findViewById(R.id.actionbar_title);

		// 设置标题
		actionbar_title.setText(R.string.main_found);

		this.findViewById(R.id.actionbar_back).setOnClickListener(this);

		// initView must run before initEvent, which calls setOnClickListener on the button field
		// that initView assigns.
		initView();
		initEvent();
	}

	private void initEvent() {
		mBtncreate_quickmoney.setOnClickListener(this);

	}

	private void initView() {
		mBtncreate_quickmoney = (Button) findViewById(R.id.btncreate_quickmoney);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.btncreate_quickmoney:
			Intent intent=new Intent(getApplicationContext(),MyShopShouKuanSucessActivity.class);
			startActivity(intent);
			break;
		}

	}
}
