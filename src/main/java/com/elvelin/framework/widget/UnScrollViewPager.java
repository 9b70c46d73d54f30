/*
 * A ViewPager that reports every touch event to a listener before handling it as usual. The flag
 * is true only for up and cancel. During a press or drag the listener hears false on every event,
 * down and moves alike, and hears true when the finger lifts or the gesture is cancelled.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 广告轮播用的 ViewPager：手指按下/拖动时告诉监听者 onTouch(false)，抬起后 onTouch(true)，
 * 页面据此在拖动轮播时暂停下拉刷新。
 */
public class UnScrollViewPager extends ViewPager {

	public interface OnViewPagerTouchListener {
		void onTouch(boolean released);
	}

	private OnViewPagerTouchListener listener;

	public UnScrollViewPager(Context context) {
		super(context);
	}

	public UnScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewPagerTouchListener(OnViewPagerTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (listener != null) {
			int action = ev.getActionMasked();
			listener.onTouch(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
