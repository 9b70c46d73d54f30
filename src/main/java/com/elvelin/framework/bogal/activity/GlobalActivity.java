/*
 * Hosts one GlobalFragment in global_container and makes it the visible page once that fragment
 * has a view.
 */
package com.elvelin.framework.bogal.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvelin.framework.activity.GlobalFragment;
import com.elvelin.framework.base.SuperActivity;
import com.u3c4u.b2bapp.R;

/**
 * 海外购：承载 GlobalFragment（SquareFragment 的 page_type 16 打开）。
 * GlobalFragment 在成为可见页（setMenuVisibility(true)）时才加载商品，所以它的视图建好后在这里让它可见一次。
 */
public class GlobalActivity extends SuperActivity {
	private boolean shown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global);
		// Only on a fresh start: after recreation the fragment manager restores the existing
		// fragment, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.global_container, new GlobalFragment()).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Fragment page = getSupportFragmentManager().findFragmentById(R.id.global_container);
		// Skipped while the page has no view yet; shown keeps setMenuVisibility(true) to one call
		// per activity instance, so later restarts don't repeat it.
		if (!shown && page != null && page.getView() != null) {
			shown = true;
			page.setMenuVisibility(true);
		}
	}
}
