/*
 * Keeps action bar navigation tabs and a ViewPager of fragments in step. Each tab added through
 * addTab carries a TabInfo naming a fragment class and its arguments, and the pager builds that
 * fragment on demand. Selecting a tab moves the pager, and swiping the pager selects the matching
 * tab, so tab positions must match indices in mTabs. The constructor hooks the adapter and
 * listener into the pager, so it must run before any addTab call.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ActionBarTabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener,
		ActionBar.TabListener {

	/** 存储生成Fragment的Class引用类与参数 */
	private List<TabInfo> mTabs = new ArrayList<TabInfo>();

	private ViewPager mViewPager;
	private Context mContext;
	private ActionBar mActionBar;

	/**
	 * 初始化 ActionBarTabsAdapter
	 */
	public ActionBarTabsAdapter(AppCompatActivity pActivity, ViewPager pViewPager) {
		super(pActivity.getSupportFragmentManager());
		mContext = pActivity;
		mActionBar = pActivity.getSupportActionBar();
		mViewPager = pViewPager;
		mViewPager.setAdapter(this);
		mViewPager.addOnPageChangeListener(this);
		// Keeps up to two pages on each side of the current one attached instead of letting them
		// be destroyed.
		mViewPager.setOffscreenPageLimit(2);
	}

	/**
	 * 添加一个标签页及其对应的 Fragment
	 * 
	 * @param pTab the tab to add
	 * @param pClass the fragment's Class
	 * @param pBundle the fragment's arguments
	 */
	public void addTab(ActionBar.Tab pTab, Class<?> pClass, Bundle pBundle) {
		// Add tab information to fragment adapter
		TabInfo watchTabs = new TabInfo(pClass, pBundle);
		pTab.setTag(watchTabs);
		pTab.setTabListener(this);
		// The list entry is in place before the action bar receives the tab, so the page count
		// already covers it.
		mTabs.add(watchTabs);

		// Add to action bar and notify fragment adapter changed
		mActionBar.addTab(pTab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo target = mTabs.get(position);

		if (null == target.fragment) {
			// Built once per tab and cached in TabInfo, so later calls for the same position
			// return the same instance.
			target.fragment = Fragment.instantiate(mContext, target.tabClass.getName(), target.args);
		}
		return target.fragment;
	}

	@Override
	public void onTabSelected(ActionBar.Tab pTab, FragmentTransaction pFt) {
		// Tab position and page index coincide because tabs are only appended through addTab, in
		// list order.
		mViewPager.setCurrentItem(pTab.getPosition(), true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab pTab, FragmentTransaction pFt) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab pTab, FragmentTransaction pFt) {
	}

	@Override
	public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pPosition) {
		// A swipe to page 2 selects tab 2; the tab callback then asks the pager for the page it
		// already shows.
		mActionBar.setSelectedNavigationItem(pPosition);
	}

	@Override
	public void onPageScrollStateChanged(int pState) {
	}

	class TabInfo {

		private Class<?> tabClass;
		private Bundle args;
		private Fragment fragment;

		TabInfo(Class<?> pClass, Bundle pArgs) {
			tabClass = pClass;
			args = pArgs;
		}
	}
}
