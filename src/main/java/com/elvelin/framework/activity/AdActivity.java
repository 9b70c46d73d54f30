package com.elvelin.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;

/**
 * 启动广告：显示 TabTransitionActivity 传来的 advertEntity（图片为 content）几秒，可跳过，之后进入 TabActivity；
 * 点击图片时若广告有 link，进入 TabActivity 并打开该链接。
 */
public class AdActivity extends SuperActivity implements View.OnClickListener {
	private CountDownTimer timer;
	private AdvertEntity advertEntity;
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
				skip.setText("跳过 " + (millisUntilFinished + 999) / 1000);
			}

			@Override
			public void onFinish() {
				toMain(null);
			}
		}.start();
	}

	/** 进入主页面；url 不为空时再打开该链接 */
	private void toMain(String url) {
		if (done) {
			return;
		}
		done = true;
		timer.cancel();
		Intent main = new Intent(this, TabActivity.class);
		if (TextUtils.isEmpty(url)) {
			startActivity(main);
		} else {
			startActivities(new Intent[] { main, new Intent(this, WebViewActivity.class).putExtra("url", url) });
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ad_img:
				if (advertEntity != null && !TextUtils.isEmpty(advertEntity.link)) {
					toMain(advertEntity.link);
				}
				break;
			case R.id.ad_skip:
				toMain(null);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		toMain(null);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
