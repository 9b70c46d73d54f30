/*
 * Fragment pager whose pages are registered together with TabHost tabs. addTab stores the fragment
 * class and arguments at the same index as the tab, and getItem builds the fragment from them, so
 * tab order and page order match. The tab-change and page-select callbacks each set the other's
 * current index.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 把 TabHost 的标签和 ViewPager 的页面（Fragment）绑在一起：点标签翻页，翻页选中标签。
 */
public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
	/**
	 * Arguments per page, index-aligned with mClasses.
	 */
	private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.addOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// Tabs need content but the pages show in the pager, so each tab gets an empty placeholder
		// View.
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(mContext);
			}
		});
		mClasses.add(clss);
		mArgs.add(args);
		mTabHost.addTab(tabSpec);
		// Tells the pager that the page count grew.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment of the stored class is made with its stored arguments when the pager
		// needs that page.
		return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
	}

	/**
	 * 页面的 Fragment 加入（onCreate）之后才设为当前页：它们在 setMenuVisibility(true) 里用 onCreate 取得的数据加载。
	 * 首次布局时 Fragment 尚在待提交的事务中，提交后 ViewPager 再次布局时再设。
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (((Fragment) object).isAdded()) {
			super.setPrimaryItem(container, position, object);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab index and page index are equal, because both lists grow together.
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
	}

	@Override
	public void onPageSelected(int position) {
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
