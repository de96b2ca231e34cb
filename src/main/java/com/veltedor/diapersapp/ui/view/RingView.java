/*
 * Draws three concentric light gray outline circles centred in the view, and after each layout
 * stores the view's centre, in parent coordinates, in the public x and y.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 防丢页的同心圆；x、y 是圆心在父布局中的位置
 */
public class RingView extends View {
	public float x;
	public float y;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		x = (left + right) / 2f;
		y = (top + bottom) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		paint.setStrokeWidth(radius / 30f);
		for (int i = 1; i <= 3; i++) {
			// Ring i sits at i thirds of the half-size minus the stroke width, so the outer stroke
			// stays inside the view: a 300 px view gives radius 150, stroke 5 and rings at 45, 95
			// and 145.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * i / 3f - paint.getStrokeWidth(), paint);
		}
	}
}
