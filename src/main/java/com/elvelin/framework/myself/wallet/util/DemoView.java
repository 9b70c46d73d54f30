/*
 * Provides measuring, centring and centre text for chart views, leaving subclasses to draw only
 * the chart. onDraw computes the centre and a radius of 90% of the smaller half-size, then calls
 * drawChart. It draws centerText last, so the text sits on top of the chart.
 */
package com.elvelin.framework.myself.wallet.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 钱包图表的基类：持有画笔和中心文字，子类在 {@link #drawChart(Canvas, float, float, float)} 里画图。
 */
public abstract class DemoView extends View {
	/**
	 * Shared with subclasses. After drawChart, onDraw changes the style, colour, alignment and
	 * text size for the text, so drawChart must set every attribute it relies on.
	 */
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected String centerText;

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 高度未定（如在 ScrollView 里 wrap_content）时取 200dp。 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With density 3 this is 600 px. resolveSize keeps an exact height, caps this value at an
		// at-most limit, and uses it as is when the height is unconstrained.
		int height = (int) (200 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/** 设置图表中心显示的文字并重画。 */
	public void chartRender(String text) {
		centerText = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) * 0.9f;
		// Skips all drawing while the view has no size yet, for example a zero height before
		// layout.
		if (radius <= 0) return;
		drawChart(canvas, cx, cy, radius);
		if (centerText != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF333333);
			paint.setTextAlign(Paint.Align.CENTER);
			// For example, a 1080×600 view gives cx 540, cy 300, radius 270 and text size 67.5.
			// Shifting the baseline by half of descent plus ascent centres the text vertically.
			paint.setTextSize(radius / 4);
			canvas.drawText(centerText, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	protected abstract void drawChart(Canvas canvas, float cx, float cy, float radius);
}
