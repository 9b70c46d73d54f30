package com.elvelin.framework.bogal.activity;

import android.os.Bundle;

import com.elvelin.framework.activity.GlobalFragment;
import com.elvelin.framework.base.SuperActivity;
import com.u3c4u.b2bapp.R;

/**
 * 海外购：承载 GlobalFragment（SquareFragment 的 page_type 16 打开）。
 */
public class GlobalActivity extends SuperActivity {
	private GlobalFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global);
		if (savedInstanceState == null) {
			fragment = new GlobalFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.global_container, fragment).commit();
		}
	}

	/** GlobalFragment 在成为可见页时（setMenuVisibility(true)，ViewPager 中由翻页触发）才加载列表 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (fragment != null) {
			fragment.setMenuVisibility(true);
		}
	}
}
