/*
 * A FrameLayout that, on each touch-down, clicks the first child whose hit area contains the touch
 * point, allowing for the transform of any running view animation on that child. This click is in
 * addition to normal touch handling, because the event is still passed on to FrameLayout.
 */
package com.elvelin.framework.privatemonery.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class ExtendFrameLayout extends FrameLayout {

	public ExtendFrameLayout(Context context) {
		super(context);
	}

	public ExtendFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				final FrameLayout vAll = this;
				float x = event.getX();
				float y = event.getY();
				View view;
				// Children are checked from index 0 upward, so where children overlap, the one
				// added earliest wins, not the one drawn on top.
				for (int i = 0; i < vAll.getChildCount(); i++) {
					view = vAll.getChildAt(i);

					if (null != view && containPoint(view, x, y)) {
						view.performClick();
						// Only one child is clicked per press.
						break;
					}
				}
				break;
		}
		// The result comes from FrameLayout regardless of whether a child was clicked.
		return super.onTouchEvent(event);
	}

	/**
	 * Maps the touch back through the inverse of the child's current animation matrix, relative to
	 * the child's left and top, and tests the result against its hit rectangle. For an animation
	 * translating by (50,0), a touch at left+60 maps back to left+10. With no animation the matrix
	 * is the identity and the point is unchanged; a matrix that cannot be inverted leaves the raw
	 * point.
	 */
	private boolean containPoint(View view, float x, float y) {
		Transformation tagTrans = new Transformation();
		Animation animation = view.getAnimation();
		if (animation != null) {
			animation.getTransformation(view.getDrawingTime(), tagTrans);
		}
		Matrix tagMat = tagTrans.getMatrix();

		int left = view.getLeft();
		int top = view.getTop();
		float[] eventXY = new float[] { x, y };

		Matrix invertMat = new Matrix();
		if (tagMat.invert(invertMat)) {
			float[] revert = new float[] { 0, 0 };
			invertMat.mapPoints(revert, new float[] { x - left, y - top });
			eventXY[0] = revert[0] + left;
			eventXY[1] = revert[1] + top;
		}
		Rect rect = new Rect();
		view.getHitRect(rect);
		// Coordinates are truncated to int before the test.
		return rect.contains((int) eventXY[0], (int) eventXY[1]);

	}
}
