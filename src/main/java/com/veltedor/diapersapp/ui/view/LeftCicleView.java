/*
 * Ring gauge with the value written in the middle. setValue stores the value, sets the text with
 * one decimal plus the unit and asks for a redraw. onDraw paints a full gray track, then a ring in
 * the text color sweeping clockwise from the top in proportion to value / max, then the text. max
 * and unit are protected so subclasses can change the scale and suffix.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * 湿度圆环：中间显示数值，圆环按 value / max 画满
 */
public class LeftCicleView extends TextView {
	protected float max = 100f;
	protected String unit = "%";
	private float value;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public LeftCicleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setValue(float value) {
		this.value = value;
		// Locale.US keeps "." as the decimal mark: 62.345 gives "62.3%".
		setText(String.format(Locale.US, "%.1f", value) + unit);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getWidth() / 12f;
		paint.setStrokeWidth(stroke);
		// Inset by one stroke width, so the thick arc stays inside the view's bounds.
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getCurrentTextColor());
		// -90 starts at twelve o'clock. A value of 25 with max 100 sweeps 90°, and the cap at 1
		// draws a full ring for any value above max.
		canvas.drawArc(oval, -90, 360 * Math.min(value / max, 1f), false, paint);
		super.onDraw(canvas);
	}
}
