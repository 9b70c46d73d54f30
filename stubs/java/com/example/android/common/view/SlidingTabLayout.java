// Stand-in for SlidingTabLayout of the Android samples (com.example.android.common.view), written here:
// a horizontally scrolling tab strip bound to a support ViewPager. It shows one tab per page (the
// adapter's page titles, taken when setViewPager is called), an indicator line under the current tab that
// follows the pager while it scrolls, dividers between tabs (colours from the TabColorizer), and a tap
// on a tab moves the pager there.
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

	/** 每个标签的指示线颜色和分隔线颜色 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private final TabStrip strip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		strip = new TabStrip(context);
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		strip.colorizer = colorizer;
		strip.markSelected(viewPager == null ? 0 : viewPager.getCurrentItem());
	}

	/** 页面切换的回调（在本控件跟随 ViewPager 之后转发） */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		strip.removeAllViews();
		viewPager = pager;
		if (pager == null) {
			return;
		}
		pager.addOnPageChangeListener(new PageListener());
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int pad = dp(16);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			// Tabs here are 14 sp with 12 dp vertical padding, with no all-caps text and no
			// pressed background. The samples' default tab is 12 sp and all caps, with 16 dp
			// padding and a selectable background.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setPadding(pad, dp(12), pad, dp(12));
			tab.setText(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		strip.markSelected(pager.getCurrentItem());
		strip.moveIndicator(pager.getCurrentItem(), 0f);
	}

	/** 让当前标签（加上拖动的比例）停在可见区的中间 */
	private void scrollToTab(int position, float offset) {
		View tab = strip.getChildAt(position);
		if (tab == null) {
			return;
		}
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		// This centres the tab in the visible area. The samples' class instead keeps the tab a
		// fixed title offset from the left edge.
		scrollTo(x - (getWidth() - getPaddingRight() - tab.getWidth()) / 2, 0);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		private int state;

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			strip.moveIndicator(position, offset);
			scrollToTab(position, offset);
			if (pageListener != null) {
				pageListener.onPageScrolled(position, offset, offsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			strip.markSelected(position);
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				strip.moveIndicator(position, 0f);
				scrollToTab(position, 0f);
			}
			if (pageListener != null) {
				pageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			this.state = state;
			if (pageListener != null) {
				pageListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** 放标签的横条，画底线、指示线和分隔线 */
	private class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();
		TabColorizer colorizer = new TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return 0xFF33B5E5;
			}

			@Override
			public int getDividerColor(int position) {
				return 0x20000000;
			}
		};
		int selected;
		float offset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		/** 指示线停在 position 与下一个标签之间 offset 处 */
		void moveIndicator(int position, float offset) {
			selected = position;
			this.offset = offset;
			invalidate();
		}

		/** 当前页的标签用指示线颜色 */
		void markSelected(int position) {
			for (int i = 0; i < getChildCount(); i++) {
				TextView tab = (TextView) getChildAt(i);
				tab.setSelected(i == position);
				tab.setTextColor(i == position ? colorizer.getIndicatorColor(i) : Color.DKGRAY);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			paint.setColor(0x20000000);
			canvas.drawRect(0, height - dp(1), getWidth(), height, paint);
			for (int i = 0; i < getChildCount() - 1; i++) {
				View tab = getChildAt(i);
				paint.setColor(colorizer.getDividerColor(i));
				canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + dp(1), height * 3 / 4, paint);
			}
			View tab = getChildAt(selected);
			if (tab == null) {
				return;
			}
			int left = tab.getLeft();
			int right = tab.getRight();
			View next = getChildAt(selected + 1);
			if (offset > 0f && next != null) {
				left = (int) (left + offset * (next.getLeft() - left));
				right = (int) (right + offset * (next.getRight() - right));
			}
			paint.setColor(colorizer.getIndicatorColor(selected));
			canvas.drawRect(left, height - dp(3), right, height, paint);
		}
	}
}
