/*
 * Result screen at the end of the gathering flow: it shows its layout under the same kind of
 * custom action bar and reacts only to the back arrow, which finishes it.
 */
package com.elvelin.framework.myshop.gatheringmanager.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.u3c4u.b2bapp.R;

public class MyShopShouKuanSucessActivity extends SuperActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshop_successshoukuan);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().show();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		View view = this.getLayoutInflater().inflate(R.layout.actionbar_view,
				null);
		this.getSupportActionBar().setCustomView(view, layoutParams);
		this.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		TextView actionbar_title = (TextView) this
				.findViewById(R.id.actionbar_title);

		// 设置标题
		actionbar_title.setText(R.string.main_found);

		// Only the back arrow gets this listener; the layout's other views are left without click
		// handlers.
		this.findViewById(R.id.actionbar_back).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Any other view id falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		}

	}
}
