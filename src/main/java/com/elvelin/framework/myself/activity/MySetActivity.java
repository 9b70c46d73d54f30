/*
 * Builds the settings screen with a custom action bar and sends every tap through one onClick
 * switch. The agreement and policy rows open the web view with a URL from ApiConfig. The update
 * row starts CheckUpdateService and waits for nothing here. The version row shows the installed
 * version name. Logout clears the stored user name and id, closes the stacked activities and opens
 * WXEntryActivity.
 */
package com.elvelin.framework.myself.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.ActivityStackManager;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.service.CheckUpdateService;
import com.elvelin.framework.util.PackageUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

/**
 * 系统设置：用户协议、隐私政策、检查更新（结果由首页的更新对话框显示）、版本号、退出登录。
 */
public class MySetActivity extends SuperActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_set);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// Fills the toolbar with actionbar_view at full width and height. Because the display
		// options are then set to DISPLAY_SHOW_CUSTOM alone, the default title and home views are
		// turned off and only this custom view shows.
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText("系统设置");
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.set_agreement).setOnClickListener(this);
		findViewById(R.id.set_policy).setOnClickListener(this);
		findViewById(R.id.set_update).setOnClickListener(this);
		findViewById(R.id.set_logout).setOnClickListener(this);
		((TextView) findViewById(R.id.set_version)).setText("当前版本 " + PackageUtil.getVersionName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.set_agreement:
			startActivity(new Intent(this, WebViewActivity.class).putExtra("url", ApiConfig.useAgreementUrl));
			break;
		case R.id.set_policy:
			startActivity(new Intent(this, WebViewActivity.class).putExtra("url", ApiConfig.b2bPolicyUrl));
			break;
		case R.id.set_update:
			// The page keeps no handle on the service and gets no result back from it.
			startService(new Intent(this, CheckUpdateService.class));
			break;
		case R.id.set_logout:
			// 与被挤下线时“退出”相同：清掉登录信息，关闭所有页面，回到登录页
			PreferenceHelper.getInstance().putString("euserName", "");
			PreferenceHelper.getInstance().putString("euserId", "");
			// Closes every activity the stack manager tracks, this one included, before the login
			// page is started.
			ActivityStackManager.getInstance().finishAll();
			Intent intent = new Intent(this, WXEntryActivity.class);
			// NEW_TASK lets the login page start in a task of its own. CLEAR_TOP removes any
			// activities above an existing instance of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
}
