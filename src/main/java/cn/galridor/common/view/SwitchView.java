package cn.galridor.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob: green with the knob at the end when
 * on, grey with the knob at the start when off.
 * <p>
 * A tap flips the switch only while no click listener is set. A screen that sets one decides in
 * it (for example after the device confirms) and flips the switch itself with toggle() or setOn().
 */
public class SwitchView extends View {

    private static final int TRACK_ON = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int TRACK_OFF = Color.rgb(0xBD, 0xBD, 0xBD);

    private boolean on;
    private OnCheckChangeListener checkChangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public boolean isOn() {
        return on;
    }

    /**
     * The check-change listener hears only real changes.
     */
    public void setOn(boolean on) {
        if (this.on == on) return;
        this.on = on;
        invalidate();
        if (checkChangeListener != null) {
            checkChangeListener.onCheckChanged(on);
        }
    }

    public void toggle() {
        setOn(!on);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.checkChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // super returns false when no click listener took the click
        if (!super.performClick()) {
            toggle();
        }
        return true;
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dpToPx(50), widthMeasureSpec), resolveSize(dpToPx(28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        float radius = height / 2;

        paint.setColor(on ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = dpToPx(2);
        float knobX = on ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, track.centerY(), radius - inset, paint);
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(boolean check);
    }
}
