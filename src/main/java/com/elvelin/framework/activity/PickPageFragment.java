/*
 * Hosts a top bar fragment and a three-page pager. The bar is attached as soon as the view exists.
 * The pager's adapter is set only the first time the page becomes visible, either at start or when
 * menu visibility turns on.
 */
package com.elvelin.framework.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelin.framework.base.SuperFragment;
import com.u3c4u.b2bapp.R;

/**
 * TabActivity 的选货页：顶部 PickScoreFragment（选货页的顶栏，首次显示时广播 ACTION_GET_PICK_DATA /
 * ACTION_GET_SCORE_DATA），下面左右滑动三页：精选货源 PickShoppingFragment（由 TabActivity 的选货顶栏操作：
 * 分类多选、全选、加入店铺、搜索、筛选）、分类选货 NewPickshoppingFragment、积分商品 ScoreshoppingFragment。
 */
public class PickPageFragment extends SuperFragment {
	private PickScoreFragment bar;
	private ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pick_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 顶栏随 TabActivity 建好（赚积分的“选货”广播要有人收），三页等选货页第一次显示时再建
		bar = new PickScoreFragment();
		// commitNow attaches the bar synchronously, so its view exists for the check in
		// setMenuVisibility.
		getChildFragmentManager().beginTransaction().replace(R.id.pick_page_bar, bar).commitNow();
		pager = (ViewPager) view.findViewById(R.id.pick_page_pager);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isMenuVisible()) {
			showPages();
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// May be called before onViewCreated; the bar-view check skips that case, and onStart
		// covers it later.
		if (menuVisible && bar != null && bar.getView() != null) {
			showPages();
		}
	}

	private void showPages() {
		// The adapter is set once; later visibility changes only pass visibility on to the bar.
		if (pager.getAdapter() == null) {
			pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// Positions 0, 1 and any other give the three pages in order.
					return position == 0 ? new PickShoppingFragment() : position == 1 ? new NewPickshoppingFragment() : new ScoreshoppingFragment();
				}

				@Override
				public int getCount() {
					return 3;
				}
			});
			// 三页同时建好：它们在建视图时登记顶栏的加载广播
			pager.setOffscreenPageLimit(2);
		}
		bar.setMenuVisibility(true);
	}
}
