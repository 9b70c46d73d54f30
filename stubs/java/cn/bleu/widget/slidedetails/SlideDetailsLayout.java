// Stand-in for cn.bleu.widget.slidedetails.SlideDetailsLayout, written here: a layout of two children, a
// front view and a details view below it, each as big as the layout. Pulling up past the end of the
// front view slides the details in (OPEN); pulling down at the top of the details slides back (CLOSE).
// A pull longer than a fifth of the height switches, a shorter one springs back. The listener hears each
// change; smoothOpen / smoothClose do the same from code.
package cn.bleu.widget.slidedetails;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlideDetailsLayout extends ViewGroup {

	public enum Status {
		CLOSE, OPEN
	}

	public interface OnSlideDetailsListener {
		void onStatucChanged(Status status);
	}

	private static final float SWITCH_PERCENT = 0.2f;
	private final int touchSlop;
	private Status status = Status.CLOSE;
	private OnSlideDetailsListener listener;
	private ValueAnimator animator;
	/** 两个子视图的上移量：0 为正面，-高度 为详情 */
	private float offset;
	private float downX, downY;

	public SlideDetailsLayout(Context context) {
		this(context, null);
	}

	public SlideDetailsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideDetailsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
		this.listener = listener;
	}

	public void smoothOpen(boolean smooth) {
		slideTo(Status.OPEN, smooth);
	}

	public void smoothClose(boolean smooth) {
		slideTo(Status.CLOSE, smooth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		if (animator == null || !animator.isRunning()) {
			setOffset(status == Status.OPEN ? -height : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2 || (animator != null && animator.isRunning())) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
					return false;
				}
				if (status == Status.CLOSE && dy < 0) {
					return !canScroll(getChildAt(0), 1);
				}
				if (status == Status.OPEN && dy > 0) {
					return !canScroll(getChildAt(1), -1);
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return false;
		}
		int height = getHeight();
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float base = status == Status.OPEN ? -height : 0;
				setOffset(Math.max(-height, Math.min(0, base + dy)));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean far = Math.abs(dy) > height * SWITCH_PERCENT;
				if (status == Status.CLOSE) {
					slideTo(far && dy < 0 ? Status.OPEN : Status.CLOSE, true);
				} else {
					slideTo(far && dy > 0 ? Status.CLOSE : Status.OPEN, true);
				}
				return true;
		}
		return true;
	}

	/** v 或它的某个可见子视图还能朝 direction（1 向下，-1 向上）滚动 */
	private static boolean canScroll(View v, int direction) {
		if (v.canScrollVertically(direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
					return true;
				}
			}
		}
		return false;
	}

	private void slideTo(Status target, boolean smooth) {
		if (animator != null) {
			animator.cancel();
		}
		float end = target == Status.OPEN ? -getHeight() : 0;
		if (smooth) {
			animator = ValueAnimator.ofFloat(offset, end).setDuration(300);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setOffset((Float) animation.getAnimatedValue());
				}
			});
			animator.start();
		} else {
			setOffset(end);
		}
		if (status != target) {
			status = target;
			if (listener != null) {
				listener.onStatucChanged(target);
			}
		}
	}

	private void setOffset(float value) {
		offset = value;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(value);
		}
	}
}
