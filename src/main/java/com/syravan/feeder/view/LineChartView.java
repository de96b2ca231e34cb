/*
 * Draws a line chart from values held in the view: a horizontal grid labelled every 20 units from
 * maxValue down, and one vertical line per x division. Each value gets a dot, its number above the
 * point and below the plot, a drop line and a segment to the previous point. A second pass draws
 * smaller dots on top, colored by value. Sizes are raw pixels, and the scales are recomputed from
 * the canvas on every draw.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LineChartView extends View {


    public static final int lineColor = Color.parseColor("#81D6CF");
    int minValue = 0;
    int maxValue = 300;
    /**
     * Computed once from the initial values, so a later change to minValue or maxValue does not
     * update it.
     */
    float valueRange = maxValue - minValue;
    int labelCount = 300;
    /**
     * Points are placed one per x division, so with 6 divisions these seven values run from the
     * left edge to the right edge.
     */
    int[] values = new int[]{37, 200, 100, 88, 59, 137, 39};

    int plotWidth;
    int plotHeight;
    int paddingLeft = 100;
    int paddingTop = 50;
    int xDivisions = 6;

    float xStep;
    float yScale;

    private Context context;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private float fontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    private float measureTextWidth(Paint paint, String testStr) {
        return paint.measureText(testStr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        plotWidth = canvas.getWidth() - paddingLeft * 2;
        plotHeight = canvas.getHeight() - paddingTop * 2;

        xStep = (float) plotWidth / xDivisions;
        // Pixels per unit: a 600px plot over a range of 300 gives 2, so value 200 is drawn 400px
        // above the bottom.
        yScale = plotHeight / valueRange;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setTextSize(30);
        paint.setStrokeWidth(2);

        // Walks every unit from maxValue down, but only every 20th gets a line and a label; i *
        // yScale measures down from the top.
        for (int i = 0; i <= labelCount; i++) {
            String msg = "" + (maxValue - i);//显示的字符串
            //测量字段值的宽度和高度

            float vWidth = measureTextWidth(paint, msg);
            float vHeight = fontHeight(paint);
            if (i % 20 == 0) {
                canvas.drawLine(paddingLeft, paddingTop + i * yScale, paddingLeft + plotWidth, paddingTop + i * yScale, paint);
                // Lowering the baseline by a third of the font height roughly centers the label on
                // its line.
                canvas.drawText(msg, paddingLeft - vWidth * 1.1f, paddingTop + i * yScale + vHeight / 3, paint);//画字
            }
        }

        for (int i = 0; i <= xDivisions; i++) {
            canvas.drawLine(i * xStep + paddingLeft, paddingTop, i * xStep + paddingLeft, paddingTop + plotHeight, paint);
        }

        for (int i = 0; i < values.length; i++) {
            String msg = "" + values[i];//显示的字符串
            //测量字段值的宽度和高度

            float vWidth = measureTextWidth(paint, msg);
            float vHeight = fontHeight(paint);

            paint.setColor(lineColor);
            canvas.drawText(msg, paddingLeft + xStep * i - vWidth / 2, paddingTop + plotHeight - (values[i] - minValue) * yScale - vHeight, paint);//画字
            canvas.drawCircle(paddingLeft + xStep * (i), paddingTop + plotHeight - (values[i] - minValue) * yScale, 10, paint);
            canvas.drawText(msg, paddingLeft + xStep * i - vWidth / 2, paddingTop + plotHeight + vHeight, paint);//画字
            canvas.drawLine(paddingLeft + xStep * i, paddingTop + plotHeight - (values[i] - minValue) * yScale, paddingLeft + xStep * i, paddingTop + plotHeight, paint);

            //线性图的数据处理
            if (i > 0) {
                int previousValue = values[i - 1];
                float startX = paddingLeft + xStep * (i - 1);
                float endX = paddingLeft + xStep * (i);
                paint.setColor(lineColor);
                canvas.drawLine(startX, paddingTop + plotHeight - (previousValue - minValue) * yScale, endX, paddingTop + plotHeight - (values[i] - minValue) * yScale, paint);
            }
        }

        // Drawn after all lines so these radius-7 dots sit on top of the radius-10 ones. Values
        // from 38 up to but not including 39 are yellow, 39 and above red, and the rest white, so
        // among integers only 38 is yellow.
        for (int i = 0; i < values.length; i++) {
            paint.setColor(
                    values[i] >= 38 && values[i] < 39 ? Color.YELLOW :
                            (values[i] >= 39 ? Color.RED : Color.WHITE));
            canvas.drawCircle(paddingLeft + xStep * (i), paddingTop + plotHeight - (values[i] - minValue) * yScale, 7, paint);
        }

    }
}
