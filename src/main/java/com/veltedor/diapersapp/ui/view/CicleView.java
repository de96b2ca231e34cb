/*
 * TextView that draws a light gray ring behind its centered text; setWaterResource swaps the text
 * and the background image.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 首页中间的圆：尿湿太久时显示水位图片和一句话
 */
public class CicleView extends TextView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CicleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
	}

	/** drawableId 为 0 时不显示水位 */
	public void setWaterResource(String text, int drawableId) {
		setText(text);
		// A resource id of 0 clears the background.
		setBackgroundResource(drawableId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is 1/40 of the width, so 400 px wide gives 10 px. The radius is half the
		// shorter side less the stroke: 400×300 gives 150 − 10 = 140.
		paint.setStrokeWidth(getWidth() / 40f);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth(), paint);
		// super draws the text after the ring, so the text stays on top.
		super.onDraw(canvas);
	}
}
