/*
 * Draws a bar chart: a grid with value labels on the left, one bar per column scaled against
 * maxValue, each bar's value above it and a label under each column. configure sets the scale and
 * style fields, and setData supplies values and labels and requests a redraw. onDraw recomputes
 * padding and sizes from the canvas each time, rounding down so the plot is a whole number of
 * column slots wide and y steps tall. Without data only the grid is drawn.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.galridor.common.util.DensityUtils;

import com.syravan.feeder.AppResources;

public class ColumnChartView extends View {

    private Context context;

    int paddingLeft = 110;
    int paddingTop = 100;

    int plotHeight;
    int plotWidth;

    /**
     * Pixel width of one column slot; each bar is centered in its slot.
     */
    int columnSlot;

    /**
     * Pixel height of one y division; a value of valuePerStep units is one step tall.
     */
    int yStep;

    int barColor = Color.parseColor("#4DBA7A");
    float barWidth = 100;
    float barWidthRatio = 0.6f;
    int columnCount = 5;

    int yDivisions = 40;
    int maxValue = 40;

    private String[] labels;
    private int[] values;
    /**
     * Set from the defaults (40 / 40 = 1) when the view is built, and again by configure.
     */
    int valuePerStep = maxValue / yDivisions;

    boolean showAxis = true;

    String sampleLabel = "10/02";

    public ColumnChartView(Context context) {
        this(context, null, 0);
    }

    public ColumnChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Measures from the top of the tallest glyph to the descent, rounds up and adds 2px of
     * spacing.
     */
    private float fontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) (Math.ceil(fm.descent - fm.top) + 2);
    }

    private float measureTextWidth(Paint paint, String testStr) {
        return paint.measureText(testStr);
    }

    /**
     * 配置列表参数
     *
     * @param columnCount  总共多少列
     * @param yDivisions   y轴分多少份
     * @param maxValue     y轴最大值  设置y轴最大刻度
     * @param barWidthRatio  单个柱状图的宽度  0~1之间取值,表示占一列的0%~100%的宽度;
     * @param barColor       柱状图的颜色色值
     * @param showAxis      是否显示坐标辅助线
     * @param sampleLabel   样例文字串 用来测量宽度
     */
    public void configure(int columnCount, int yDivisions, int maxValue, float barWidthRatio, int barColor, boolean showAxis, String sampleLabel) {
        this.columnCount = columnCount;
        this.barWidthRatio = barWidthRatio;
        this.maxValue = maxValue;
        this.yDivisions = yDivisions;
        // This is integer division, so maxValue 100 over 20 divisions gives 5 per step. Nothing is
        // redrawn here; the new settings apply on the next onDraw.
        this.valuePerStep = maxValue / yDivisions;
        this.barColor = barColor;
        this.showAxis = showAxis;
        this.sampleLabel = sampleLabel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Padding is recomputed in dp on every draw, so the field initial values are replaced
        // before they are used.
        paddingLeft = DensityUtils.dpToPx(context, 35);
        paddingTop = DensityUtils.dpToPx(context, 40);

        plotHeight = canvas.getHeight() - 2 * paddingTop;
        plotWidth = canvas.getWidth() - 2 * paddingLeft;

        // Rounds the plot down to whole slots. A 1080px canvas with 105px padding on each side
        // leaves 870, which gives five slots of 174. Height is rounded the same way: 360px over 40
        // divisions gives a yStep of 9.
        columnSlot = plotWidth / (columnCount);

        plotWidth = columnSlot * (columnCount);


        barWidth = columnSlot * barWidthRatio;

        yStep = plotHeight / yDivisions;
        plotHeight = yStep * yDivisions;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.LTGRAY);//设置字体颜色然后设置字体大小
        paint.setTextSize(DensityUtils.spToPx(context, 13));
        paint.setStrokeWidth(1);

        String timesStr = getResources().getString(AppResources.Strings.times);
        float timesWidth = measureTextWidth(paint, timesStr);
        float timesHeight = fontHeight(paint);
        if (showAxis) {
            canvas.drawText(timesStr, paddingLeft - timesWidth / 2, paddingTop - timesHeight, paint);

            // Index 0 is the top line, so its label is (yDivisions - i) * valuePerStep. With the
            // default settings, a line every 5 divisions reads 40, 35 and so on down to 0.
            for (int i = 0; i <= yDivisions; i++) {
                if (i % 5 == 0) {
                    //i 为 Y 方向的 刻度 的索引 i =0表示最上

                    canvas.drawLine(paddingLeft, paddingTop + yStep * i, paddingLeft + plotWidth, paddingTop + yStep * i, paint);
                    String valueStr = "" + (yDivisions - i) * valuePerStep;//显示的字符串
                    float valueW = measureTextWidth(paint, valueStr);
                    float valueH = fontHeight(paint);
                    canvas.drawText(valueStr, paddingLeft - valueW - 2, paddingTop + yStep * i, paint);
                }
            }

        }

        // From here on, both arrays must hold at least columnCount entries.
        if (values == null) {
            return;
        }


        float xHeight = fontHeight(paint);


        int i = 0;
        for (; i < columnCount; i++) {
            paint.setTextSize(DensityUtils.spToPx(context, 7f));
            // Every x label is centered using the width of sampleLabel, not its own width, so
            // labels as long as the sample sit centered best.
            float labelWidth = paint.measureText(sampleLabel);
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(1);

            //画每一列的边框
            if (showAxis) {
                canvas.drawLine(paddingLeft + columnSlot * i, paddingTop, paddingLeft + columnSlot * i, paddingTop + plotHeight, paint);
            }

            canvas.drawText(labels[i], paddingLeft + columnSlot * i + columnSlot / 2 - labelWidth / 2, paddingTop + plotHeight + xHeight, paint);

            paint.setColor(barColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(DensityUtils.spToPx(context, 13f));


            //写字段值
            String msg = "" + values[i];//显示的字符串

            //测量字段值的宽度和高度
            float vWidth = measureTextWidth(paint, msg);
            float vHeight = fontHeight(paint);


            // The clamp writes into the array passed to setData, so the caller's values above
            // maxValue are replaced. The value text was built before the clamp and still shows the
            // original number.
            if (values[i] > maxValue) {
                values[i] = maxValue;
            }
            RectF rect = new RectF();


            rect.left = paddingLeft + i * columnSlot - barWidth / 2 + columnSlot / 2;
            // A bar is value * yStep / valuePerStep pixels tall, so value 20 with a yStep of 9 and
            // one unit per step rises 180px from the bottom edge.
            rect.top = paddingTop + plotHeight - (float) (values[i] * yStep) / valuePerStep;
            rect.right = rect.left + barWidth;
            rect.bottom = rect.top + (float) (values[i] * yStep) / valuePerStep;

            canvas.drawRect(rect, paint);
            // The value text sits above the bar top by half its font height.
            canvas.drawText(msg, paddingLeft + columnSlot * i + columnSlot / 2 - vWidth / 2,
                    paddingTop + plotHeight - (float) (values[i] * yStep) / valuePerStep - vHeight / 2, paint);//画字

        }


        // After the loop i equals columnCount, so this draws the right edge line and puts the axis
        // label past the last column.
        if (showAxis) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(1);
            //画最右侧的边
            canvas.drawLine(paddingLeft + columnSlot * i, paddingTop, paddingLeft + columnSlot * i, paddingTop + plotHeight, paint);

            String timeStr = getResources().getString(AppResources.Strings.time);
            float timeWidth = measureTextWidth(paint, timeStr);
            float timeHeight = fontHeight(paint);
            canvas.drawText(timeStr, paddingLeft + columnSlot * i, paddingTop + plotHeight + timeHeight, paint);
        }

    }


    /**
     * @param values 每个点的值
     * @param labels 每个点的 横坐标注释文字
     */
    public void setData(int[] values, String[] labels) {

        this.values = values;
        this.labels = labels;
        invalidate();
    }


}
