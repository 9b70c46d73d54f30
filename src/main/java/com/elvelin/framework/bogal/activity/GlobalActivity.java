package com.elvelin.framework.bogal.activity;

import android.os.Bundle;

import com.elvelin.framework.activity.GlobalFragment;
import com.elvelin.framework.base.SuperActivity;
import com.u3c4u.b2bapp.R;

/**
 * 海外购：承载 GlobalFragment（SquareFragment 的 page_type 16 打开）。
 */
public class GlobalActivity extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.global_container, new GlobalFragment()).commit();
		}
	}
}
