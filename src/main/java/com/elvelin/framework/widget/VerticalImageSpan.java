/*
 * An ImageSpan that centres its drawable on the middle of the text and makes the line taller when
 * the image is taller than the font.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的图片 Span。
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int drHeight = d.getBounds().height();
			// With ascent -30, descent 10 and a 60 px image, the centre is -10, so the line grows
			// to ascent -40 and descent 20. For an odd height, the extra pixel goes below the
			// centre.
			int centerY = (fmPaint.ascent + fmPaint.descent) / 2;
			fm.ascent = Math.min(fmPaint.ascent, centerY - drHeight / 2);
			fm.descent = Math.max(fmPaint.descent, centerY + drHeight - drHeight / 2);
			fm.top = Math.min(fmPaint.top, fm.ascent);
			fm.bottom = Math.max(fmPaint.bottom, fm.descent);
		}
		return d.getBounds().right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// Drawing centres the image between the line's top and bottom, not on the font centre that
		// getSize uses.
		canvas.translate(x, top + (bottom - top - d.getBounds().height()) / 2f);
		d.draw(canvas);
		canvas.restore();
	}
}
