/*
 * Draws one blue bar per entry of datas, scaled against the largest entry, with the number above
 * each bar and the matching xData label near the bottom edge. Column i starts at i times
 * columnWidth from x = 0, so the content is the column count times columnWidth wide.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 每天一列的柱状图，列宽 columnWidth 像素，内容比控件宽时用 scrollTo 横向移动
 */
public class XuXuChartView1 extends View {
	public int columnWidth;
	private String[] xData = new String[0];
	private int[] datas = new int[0];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XuXuChartView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		columnWidth = (int) (48 * getResources().getDisplayMetrics().density);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 每列下面的文字 */
	public void setXData(String[] xData) {
		this.xData = xData;
		invalidate();
	}

	/** 每列的数值 */
	public void setDatas(int[] datas) {
		this.datas = datas;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Starting at 1 keeps the division below off zero, so all-zero data draws flat bars.
		int max = 1;
		for (int value : datas) {
			max = Math.max(max, value);
		}
		// Two text heights stay free at each end for the value above a bar and the label below.
		float bottom = getHeight() - paint.getTextSize() * 2;
		float top = paint.getTextSize() * 2;
		for (int i = 0; i < datas.length; i++) {
			float centre = columnWidth * i + columnWidth / 2f;
			// Bar height is proportional to value over max: with top 40, bottom 360 and max 8, a
			// value of 2 gives a bar top of 360 - 320 * 2 / 8 = 280.
			float barTop = bottom - (bottom - top) * datas[i] / max;
			paint.setColor(Color.rgb(0x2E, 0x9B, 0xD6));
			canvas.drawRect(centre - columnWidth / 4f, barTop, centre + columnWidth / 4f, bottom, paint);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(String.valueOf(datas[i]), centre, barTop - paint.getTextSize() / 2, paint);
			// xData may be shorter than datas; columns past its end get no label.
			if (i < xData.length) {
				canvas.drawText(xData[i], centre, getHeight() - paint.getTextSize() / 2, paint);
			}
		}
	}
}
