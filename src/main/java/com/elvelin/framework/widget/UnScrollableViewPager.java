/*
 * A ViewPager whose swipe paging can be turned off with setCanScroll(false). Page changes made in
 * code are not affected.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手指滑动翻页的 ViewPager（首页标签页用 setCanScroll(false)，只能点标签切换）。
 */
public class UnScrollableViewPager extends ViewPager {

	private boolean canScroll = true;

	public UnScrollableViewPager(Context context) {
		super(context);
	}

	public UnScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, the pager neither intercepts nor consumes touches, so the views
		// inside its pages still receive them.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
