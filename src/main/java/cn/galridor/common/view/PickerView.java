package cn.galridor.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of values, the chosen one in the middle row, larger and darker. Dragging up or down moves
 * the wheel one value per row passed; it goes round, so the value after the last is the first.
 * <p>
 * Data types: 1 hours "00".."23" (the default), 2 minutes "00".."59", 0 the list given to
 * setData.
 */
public class PickerView extends View {

    private static final int TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);

    private List<String> data = new ArrayList<String>();
    /**
     * Rows shown at once, the chosen one in the middle.
     */
    private int count = 5;
    private int selected = 0;
    /**
     * How far the wheel is dragged from the chosen row, in pixels, less than half a row.
     */
    private float offset = 0;
    private float lastY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(TEXT_COLOR);
        setDataType(1);
    }

    public void setDataType(int dataType) {
        data = new ArrayList<String>();
        if (dataType == 1) {
            addNumbers(24);
        } else if (dataType == 2) {
            addNumbers(60);
        }
        selected = 0;
        offset = 0;
        invalidate();
    }

    private void addNumbers(int size) {
        for (int i = 0; i < size; i++) {
            data.add(i < 10 ? "0" + i : "" + i);
        }
    }

    public void setData(List<String> data) {
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /**
     * Hours and minutes come back with two digits, e.g. "08".
     */
    public String getValue() {
        return data.get(selected);
    }

    /**
     * Chooses the value equal to the given one, as a number where both are numbers, so "8" and
     * "08" both choose "08". A value not in the wheel changes nothing.
     */
    public void setValue(String value) {
        for (int i = 0; i < data.size(); i++) {
            if (sameValue(data.get(i), value)) {
                selected = i;
                offset = 0;
                invalidate();
                return;
            }
        }
    }

    private static boolean sameValue(String item, String value) {
        try {
            return Integer.parseInt(item.trim()) == Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return item.equals(value);
        }
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float rowHeight() {
        return (float) getHeight() / count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dpToPx(80), widthMeasureSpec), resolveSize(dpToPx(40) * count, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        float rowHeight = rowHeight();
        float centerY = getHeight() / 2f;
        float maxTextSize = rowHeight * 0.6f;
        // one row more on each side, so rows dragged in from the edges are drawn too
        int half = count / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = ((selected + i) % data.size() + data.size()) % data.size();
            float y = centerY + i * rowHeight + offset;
            // Rows get smaller and fainter with their distance from the middle.
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            paint.setTextSize(maxTextSize * (1f - 0.5f * distance));
            paint.setAlpha((int) (255 * (1f - 0.8f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float rowHeight = rowHeight();
                // Dragging down brings the earlier values into the middle.
                while (offset > rowHeight / 2) {
                    offset -= rowHeight;
                    selected = (selected - 1 + data.size()) % data.size();
                }
                while (offset < -rowHeight / 2) {
                    offset += rowHeight;
                    selected = (selected + 1) % data.size();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The chosen value snaps into the middle.
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
