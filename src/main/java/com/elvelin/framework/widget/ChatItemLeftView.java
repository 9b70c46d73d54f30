/*
 * Builds a chat bubble in code: a horizontal row with one selectable text view on a white bordered
 * background, filled from a message's content. ChatItemRightView reuses this row and adds its
 * status views beside contentView.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.message.entity.MessageEntity;
import com.u3c4u.b2bapp.R;

/**
 * 聊天中对方发来的一条消息：左对齐的气泡。
 */
public class ChatItemLeftView extends LinearLayout {
	protected TextView contentView;

	public ChatItemLeftView(Context context) {
		this(context, null);
	}

	public ChatItemLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		contentView = new TextView(context);
		// Ten density-independent pixels, which is 30 pixels on each side at density 3.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		contentView.setPadding(pad, pad, pad, pad);
		contentView.setBackgroundResource(R.drawable.box_white_border);
		contentView.setTextIsSelectable(true);
		addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void initItemViewData(MessageEntity entity) {
		contentView.setText(entity.content);
	}
}
