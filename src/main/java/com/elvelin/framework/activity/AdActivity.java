/*
 * Shows a start-up advert image for a three-second countdown, then opens the tab screen. Skip,
 * back and the timer all leave through one guarded exit. Tapping the image also opens the advert's
 * target by reusing the banner adapter's click handling.
 */
package com.elvelin.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.adapter.AdsenseAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

/**
 * 启动广告：显示 TabTransitionActivity 传来的 advertEntity（图片为 content）几秒，可跳过，之后进入 TabActivity；
 * 点击图片时进入 TabActivity，再打开广告按类型对应的页面（同首页横幅 AdsenseAdapter）。
 */
public class AdActivity extends SuperActivity implements View.OnClickListener {
	private CountDownTimer timer;
	private AdvertEntity advertEntity;
	/**
	 * Set on the first exit, so the tab screen starts once even if the timer, a tap and back all
	 * fire.
	 */
	private boolean done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		advertEntity = (AdvertEntity) getIntent().getSerializableExtra("advertEntity");
		ImageView img = (ImageView) findViewById(R.id.ad_img);
		final TextView skip = (TextView) findViewById(R.id.ad_skip);
		if (advertEntity != null) {
			ImageLoaderUtil.displayImageWithPlaceholders(this, advertEntity.content, img, R.drawable.transparent,
					R.drawable.transparent, R.drawable.transparent);
		}
		img.setOnClickListener(this);
		skip.setOnClickListener(this);
		timer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up to whole seconds: 2990 ms left shows 3, and 1980 ms shows 2.
				skip.setText("跳过 " + (millisUntilFinished + 999) / 1000);
			}

			@Override
			public void onFinish() {
				toMain();
			}
		}.start();
	}

	/** 进入主页面 */
	private void toMain() {
		if (done) {
			return;
		}
		done = true;
		// Stops further ticks and the pending finish once the page is leaving.
		timer.cancel();
		startActivity(new Intent(this, TabActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ad_img:
				if (advertEntity != null && !done) {
					toMain();
					// then what the advert's type opens, as the same advert does on a banner
					AdsenseAdapter banner = new AdsenseAdapter(this);
					// Builds one banner page for this advert in a throwaway pager and clicks its
					// image, so the advert's target opens above the tab screen just started.
					banner.getList().add(advertEntity);
					((View) banner.instantiateItem(new ViewPager(this), 0)).findViewById(R.id.adsense_img).performClick();
				}
				break;
			case R.id.ad_skip:
				toMain();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		toMain();
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer when the page is destroyed without leaving through toMain.
		timer.cancel();
		super.onDestroy();
	}
}
