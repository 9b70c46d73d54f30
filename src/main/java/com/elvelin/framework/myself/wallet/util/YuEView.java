/*
 * Draws a grey full ring, then up to four coloured arcs clockwise from the top, each sweeping 3.6
 * degrees per percent. chartDataSet stores the four percents and colours and redraws. The base
 * class's onDraw calls drawChart to turn them into arcs and then draws the centre text over them.
 */
package com.elvelin.framework.myself.wallet.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 余额环形图：四个部分按百分比（合计 100）依次画成圆环，中心是总额。
 */
public class YuEView extends DemoView {
	/**
	 * Indexed 0 to 3 in drawing order. All are zero until chartDataSet is called, so a new view
	 * shows only the grey ring.
	 */
	private final double[] percents = new double[4];
	private final int[] colors = new int[4];
	private final RectF oval = new RectF();

	public YuEView(Context context) {
		super(context);
	}

	public YuEView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 四组（编号, 百分比, 颜色），编号只作标识。百分比不是有限数（如总额为 0）时该部分不画。 */
	public void chartDataSet(String id0, double percent0, int color0, String id1, double percent1, int color1,
			String id2, double percent2, int color2, String id3, double percent3, int color3) {
		set(0, id0, percent0, color0);
		set(1, id1, percent1, color1);
		set(2, id2, percent2, color2);
		set(3, id3, percent3, color3);
		invalidate();
	}

	/**
	 * The id argument is not stored.
	 */
	private void set(int i, String id, double percent, int color) {
		percents[i] = percent;
		colors[i] = color;
	}

	@Override
	protected void drawChart(Canvas canvas, float cx, float cy, float radius) {
		float stroke = radius / 5;
		// Pulls the arc path in by half the stroke so the ring's outer edge sits on the radius.
		// For example, radius 270 gives stroke 54 and path radius 243.
		float r = radius - stroke / 2;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFFE0E0E0);
		canvas.drawArc(oval, 0, 360, false, paint);
		// -90 degrees is the top of the circle; each drawn arc moves the start on, so the segments
		// follow one another.
		float start = -90;
		for (int i = 0; i < 4; i++) {
			// Negative, zero, NaN and infinite percents are skipped and do not move the start.
			if (Double.isNaN(percents[i]) || Double.isInfinite(percents[i]) || percents[i] <= 0) continue;
			// For example, 25 percent sweeps 90 degrees.
			float sweep = (float) (percents[i] * 3.6);
			paint.setColor(colors[i]);
			canvas.drawArc(oval, start, sweep, false, paint);
			start += sweep;
		}
	}
}
