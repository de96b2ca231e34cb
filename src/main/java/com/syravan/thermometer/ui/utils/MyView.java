/*
 * Plots the temperatures given to setDate. Each value gets an equal-width column with x at its
 * centre and y scaled between fixed margins, and consecutive points are joined by lines.
 */
package com.syravan.thermometer.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 最近几次体温的折线图: 每个读数一个点, 点上方为温度, 下方为时间. 纵轴至少覆盖 35~42℃.
 */
public class MyView extends View {

	private static final float MIN_TEMP = 35f;
	private static final float MAX_TEMP = 42f;

	private float[] values = new float[0];
	private String[] labels = new String[0];
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyView(Context context) {
		this(context, null);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.rgb(0x00, 0x97, 0xA7));
		linePaint.setStrokeWidth(sp(2));
		textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
		textPaint.setTextSize(sp(11));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Converts sp to pixels for the current display, so stroke, text size and margins follow the
	 * user's font scale.
	 */
	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	/** values 为温度 (℃), labels 为对应的时间文字, 两者等长 */
	public void setDate(float[] values, String[] labels) {
		// The arrays are kept as passed, not copied; invalidate makes onDraw run with them.
		this.values = values;
		this.labels = labels;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (values.length == 0) {
			return;
		}
		// The range starts at 35 to 42 and only widens, so a reading of 43 raises max to 43. Max
		// minus min is never below 7, so the division below is never by zero.
		float min = MIN_TEMP, max = MAX_TEMP;
		for (float v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		float top = sp(20), bottom = getHeight() - sp(20);
		float step = (float) getWidth() / values.length;
		float lastX = 0, lastY = 0;
		for (int i = 0; i < values.length; i++) {
			// With width 700 and 7 values, step is 100 and x runs 50, 150, up to 650.
			float x = step * i + step / 2;
			// Example: min 35, max 42 and value 38.5 give fraction 0.5, so y lies halfway between
			// top and bottom.
			float y = bottom - (values[i] - min) / (max - min) * (bottom - top);
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, linePaint);
			}
			canvas.drawCircle(x, y, sp(3), linePaint);
			canvas.drawText(String.valueOf(values[i]), x, y - sp(6), textPaint);
			canvas.drawText(labels[i], x, getHeight() - sp(4), textPaint);
			lastX = x;
			lastY = y;
		}
	}
}
