package cn.galridor.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery level as two icons of the same size: the empty battery, and over it the full one cut
 * to the level from the left, so 0 shows only the empty icon and 100 only the full one.
 */
public class BatteryView extends View {

    private Drawable emptyIcon;
    private Drawable fillIcon;
    private int iconWidth;
    private int iconHeight;
    /**
     * 0..100
     */
    private int battery;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both icons are drawn at scale times the empty icon's own size, e.g. 0.5f for half size.
     */
    public void setIcon(int emptyRes, int fillRes, float scale) {
        emptyIcon = ContextCompat.getDrawable(getContext(), emptyRes);
        fillIcon = ContextCompat.getDrawable(getContext(), fillRes);
        iconWidth = Math.round(emptyIcon.getIntrinsicWidth() * scale);
        iconHeight = Math.round(emptyIcon.getIntrinsicHeight() * scale);
        emptyIcon.setBounds(0, 0, iconWidth, iconHeight);
        fillIcon.setBounds(0, 0, iconWidth, iconHeight);
        requestLayout();
        invalidate();
    }

    /**
     * Values outside 0..100 show as 0 or 100.
     */
    public void setBattery(int percent) {
        battery = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = iconWidth + getPaddingLeft() + getPaddingRight();
        int height = iconHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (emptyIcon == null) return;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        emptyIcon.draw(canvas);
        canvas.clipRect(0, 0, iconWidth * battery / 100, iconHeight);
        fillIcon.draw(canvas);
        canvas.restore();
    }
}
