/*
 * Reuses the generic form layout as a full-size QR-code viewer. The form's info line, its three
 * inputs and its submit button are hidden, and only the image view is shown.
 * NetworkUtil.loadQrCode draws the code from the erwema extra into that image.
 */
package com.elvelin.framework.myself.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

/**
 * 大图显示我的二维码：extra erwema 为二维码内容（店铺链接）。
 */
public class MyUserImgActivity extends SuperActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_form);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("我的二维码");
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		// myself_form is shared with the form pages, so every form control is hidden here instead
		// of using a separate layout.
		for (int id : new int[] { R.id.form_info, R.id.form_edit1, R.id.form_edit2, R.id.form_edit3, R.id.form_submit }) {
			findViewById(id).setVisibility(View.GONE);
		}
		ImageView image = (ImageView) findViewById(R.id.form_image);
		image.setVisibility(View.VISIBLE);
		NetworkUtil.loadQrCode(getIntent().getStringExtra("erwema"), image);
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click here ends the page.
		finish();
	}
}
