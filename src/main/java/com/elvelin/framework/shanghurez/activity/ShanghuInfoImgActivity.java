/*
 * Displays one or two verification photos from URL extras under a title taken from the "title"
 * extra. The front image loads from "business_license" through ImageLoaderUtil; when it is empty a
 * toast says there is no photo, but the back image is still handled. The back view is made visible
 * only when "card_photo_back" is non-empty, otherwise its visibility stays as the layout sets it.
 */
package com.elvelin.framework.shanghurez.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

/**
 * 商户认证照片查看：标题取 extra "title"；"business_license" 为营业执照或身份证正面，
 * 有 "card_photo_back" 时下面再显示身份证背面。
 */
public class ShanghuInfoImgActivity extends SuperActivity implements View.OnClickListener {

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shanghu_info_img);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(getIntent().getStringExtra("title"));

		String front = getIntent().getStringExtra("business_license");
		String back = getIntent().getStringExtra("card_photo_back");
		// TextUtils.isEmpty treats a missing extra (null) and an empty string the same.
		if (TextUtils.isEmpty(front)) {
			showToast("暂无照片");
		} else {
			ImageLoaderUtil.displayImage(getApplicationContext(), front, (ImageView) findViewById(R.id.shanghu_info_img_front));
		}
		if (!TextUtils.isEmpty(back)) {
			ImageView backImg = (ImageView) findViewById(R.id.shanghu_info_img_back);
			backImg.setVisibility(View.VISIBLE);
			ImageLoaderUtil.displayImage(getApplicationContext(), back, backImg);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so it is the only view handled.
		if (v.getId() == R.id.actionbar_back) {
			finish();
		}
	}
}
