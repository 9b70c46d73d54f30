package com.elvelin.framework.activity;

import android.os.Bundle;

import com.elvelin.framework.web.WebViewActivity;

/**
 * 玩赚分享页：与 WebViewActivity 相同（extra url、title、shareInfo），另带 extra share_id。
 * 从这里分享后，ShareStateTask 用 ShareId() 上报该分享的状态（change_share_state）。
 */
public class ShareH5Activity extends WebViewActivity {
	/** 最近打开的分享页的 share_id */
	private static String shareId;

	public static String ShareId() {
		return shareId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		shareId = getIntent().getStringExtra("share_id");
		super.onCreate(savedInstanceState);
	}
}
