/*
 * Forwards both the code constructor and the XML-inflation constructor to FixedGridView. This lets
 * the grid be used under this package's name in code and in layouts.
 */
package com.elvelin.framework.bountytask.photo.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.elvelin.framework.widget.FixedGridView;

/**
 * 图片九宫格：不滚动、高度撑开的 GridView，即 {@link FixedGridView}。
 */
public class NoScrollGridView extends FixedGridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
