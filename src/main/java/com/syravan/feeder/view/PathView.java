/*
 * Draws a timetable of columnCount columns whose bounding lines are the main color with an orange
 * middle half. For each column, every "HH:MM" entry gets a marker image and its text, placed down
 * the column by time of day. The height is split into rowCount + 1 rows of one hour each, so time
 * maps linearly to y. setData supplies one string array per column and redraws, and layout sizes
 * are computed on the first draw and kept while nonzero.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.galridor.common.util.DensityUtils;

import com.syravan.feeder.AppResources;

import java.util.List;

public class PathView extends View {

    private Paint linePaint;
    private Paint highlightPaint;
    private Paint textPaint;

    private Paint dotPaint;

    List<String[]> timeSlots;

    private float paddingLeft;
    private float paddingTop;
    private float plotWidth;
    private float plotHeight;

    private float columnWidth;
    private float rowHeight;

    private int orangeColor;
    private int mainColor;


    /**
     * Pixel y of the most recently drawn marker, updated on each draw with data; it stays 0 until
     * then.
     */
    public int lastY = 0;


    /**
     * 23 plus one gives 24 rows, one hour each.
     */
    private int rowCount = 23;
    private int columnCount = 5;
    private String[] timeLabels = new String[]{"00:00:00", "00:30:00", "01:00:00", "09:00:00", "18:00:00", "23:59:59", "06:00:00", "06:10:00", "23:00:00", "23:50:00", "18:30:00", "19:00:00"};


    public PathView(Context context) {
        super(context);
        initPaints(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private float measureTextWidth(Paint paint, String testStr) {
        return paint.measureText(testStr);
    }

    /**
     * Each size is set only while it is still 0, so the first draw of a measured view fixes them
     * and later size changes do not move the grid. Padding is read again on every call.
     */
    private void computeLayout() {
        paddingLeft = getPaddingStart();
        paddingTop = getPaddingTop();

        if (plotWidth == 0) {
            plotWidth = getWidth() - paddingLeft - getPaddingEnd();
        }

        if (plotHeight == 0) {
            plotHeight = getHeight() - paddingTop * 2;
        }

        if (rowHeight == 0) {
            rowHeight = plotHeight / (rowCount + 1);
        }

        if (columnWidth == 0) {
            columnWidth = plotWidth / (columnCount);
        }
    }


    private void initPaints(Context context) {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.RED);
        highlightPaint.setStrokeWidth(20);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.BLACK);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);

        int px = DensityUtils.spToPx(getContext(), 10);
        textPaint.setTextSize(px);
        orangeColor = ContextCompat.getColor(getContext(), AppResources.Colors.orange);
        mainColor = ContextCompat.getColor(getContext(), AppResources.Colors.mainColor);
    }

    float currentX;

    private void drawChart(Canvas canvas) {
        computeLayout();

        // Running from 0 through columnCount inclusive gives columnCount + 1 lines bounding
        // columnCount columns.
        for (int i = 0; i <= columnCount; i++) {
            currentX = columnWidth * (i) + paddingLeft;
            {
                //畫一段主色
                linePaint.setColor(mainColor);
                canvas.drawLine(
                        currentX,
                        paddingTop,
                        currentX, paddingTop + plotHeight * 0.25f, linePaint);
            }

            {
                //畫一段橙色
                linePaint.setColor(orangeColor);
                canvas.drawLine(
                        currentX, paddingTop + plotHeight * 0.25f,
                        currentX, paddingTop + plotHeight * 0.75f
                        , linePaint
                );
            }

            {
                //畫一段主色
                linePaint.setColor(mainColor);
                canvas.drawLine(
                        currentX, paddingTop + plotHeight * 0.75f,
                        currentX,
                        paddingTop + plotHeight,
                        linePaint);
            }

        }

        if (timeSlots == null) return;


        {

            // timeSlots must hold at least columnCount arrays; the markers for column j sit on its
            // left line.
            for (int j = 0; j < columnCount; j++) {

                for (int i = 0; i < timeSlots.get(j).length; i++) {

                    String timeStampStr = timeSlots.get(j)[i];
                    // An empty string leaves a gap in the column.
                    if (timeStampStr.equals("")) {
                        continue;
                    }


                    float textWidth = measureTextWidth(textPaint, timeStampStr);
                    float textHeight = textHeight(textPaint);


                    // Only the first two fields are read and seconds stay 0. Each field must parse
                    // as an integer, and an entry with fewer than two fields throws.
                    String[] split = timeStampStr.split(":");

                    float hour = Integer.parseInt(split[0]);
                    float minute = Integer.parseInt(split[1]);
                    float second = 0;

                    float secondsOfDay = hour * 3600 + minute * 60 + second;


                    // This is the time in hours: "09:30" is 34200 seconds, or 9.5, so the marker
                    // sits 9.5 rows below the top.
                    float percent = secondsOfDay / 3600;
                    float cy = rowHeight * percent;

                    lastY = (int) (paddingTop + cy);

                    BitmapDrawable dayMarker = (BitmapDrawable) ContextCompat.getDrawable(getContext(), AppResources.Flags.show_f);
                    BitmapDrawable nightMarker = (BitmapDrawable) ContextCompat.getDrawable(getContext(), AppResources.Flags.show);
                    Bitmap bitmap = dayMarker.getBitmap();

                    int bitmapW = bitmap.getWidth();
                    int bitmapH = bitmap.getHeight();

                    // Outside 06:00-18:00 use the other marker
                    if (!(percent >= 6 && percent <= 18)) {
                        // percent is in hours, so 06:00 and 18:00 themselves keep the first
                        // marker, while 05:59 (5.98) switches. The positions below still use the
                        // first marker's size.
                        bitmap = nightMarker.getBitmap();
                    }

                    // Shifted left by a third of the image width so the marker overlaps the column
                    // line; the text starts two thirds of a width to the right.
                    canvas.drawBitmap(bitmap,
                            paddingLeft + columnWidth * j - bitmapW / 3f,
                            cy + paddingTop - bitmapH / 2f,
                            null);


                    canvas.drawText(timeStampStr,
                            paddingLeft + j * columnWidth +
                                    bitmapW / 1.5f,
                            cy + paddingTop + textHeight / 3,
                            textPaint);
                }


            }
        }
    }

    /**
     * Ascent-to-descent height, rounded up; drawChart lowers the baseline by a third of it toward
     * the marker's center.
     */
    public float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }


    public void setData(List<String[]> timeSlots) {
        this.timeSlots = timeSlots;
        invalidate();
    }

    /**
     * The size is in pixels and takes effect on the next draw.
     */
    public void setTextSize(int px) {
        textPaint.setTextSize(px);
    }

}
