/*
 * A clickable row for a share panel, built in code. It has a square icon on the left and a column
 * of three text lines (title, description, extra note) beside it, all filled from resource ids by
 * initWithRes.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 微博分享面板里的一条分享项：左边图标，右边标题、描述和补充说明。整个条目可点击。
 */
public class WBShareItemView extends LinearLayout {
	private ImageView iconView;
	private TextView titleView, descView, extraView;

	public WBShareItemView(Context context) {
		this(context, null);
	}

	public WBShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		// The icon is 48 dp square and the text column is indented by a quarter of that, which at
		// density 2 is 96 px and 24 px.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		iconView = new ImageView(context);
		addView(iconView, new LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(size / 4, 0, 0, 0);
		titleView = new TextView(context);
		descView = new TextView(context);
		extraView = new TextView(context);
		texts.addView(titleView);
		texts.addView(descView);
		texts.addView(extraView);
		addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param iconResId  图标
	 * @param titleResId 标题
	 * @param descResId  描述
	 * @param extraResId 补充说明
	 */
	public void initWithRes(int iconResId, int titleResId, int descResId, int extraResId) {
		iconView.setImageResource(iconResId);
		titleView.setText(titleResId);
		descView.setText(descResId);
		extraView.setText(extraResId);
	}
}
