/*
 * Inflates the newest-goods manager layout without a parent. If inflation throws, the exception is
 * printed and onCreateView returns null, which leaves the fragment without a view.
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelin.framework.base.SuperFragment;
import com.u3c4u.b2bapp.R;

public class MyShopClassifyFragment extends SuperFragment {
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.goods_manager_newest_goods_fragment, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
}
