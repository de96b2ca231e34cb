/*
 * Shows an image centered under the finger while the layout is pressed and for one second after
 * release. onTouchEvent records the touch point on every event, sets pressed on a down and posts
 * release on an up. onDraw draws the image only while pressed and only when both coordinates are
 * positive. The bitmap is recycled on a draw while not pressed and loaded again on the next
 * pressed draw.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.syravan.feeder.AppResources;

public class MyLinearLayout extends LinearLayout {
    private Paint paint;
    private Bitmap bitmap;
    float touchY;
    private int bitmapHeight;
    private int bitmapWidth;
    float touchX;

    public MyLinearLayout(Context context) {
        this(context, null);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }


    /**
     * Also creates the paint and caches the image size that onDraw uses to center the image.
     */
    private void loadBitmap() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmap = BitmapFactory.decodeResource(getResources(),
                AppResources.Flags.switch_mode_fingerprint);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
    }

    boolean pressed;

    /**
     * Runs one second after an up; it clears pressed and redraws, which removes the image.
     */
    private final Runnable release = new Runnable() {
        @Override
        public void run() {
            pressed = false;
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!pressed) {
            bitmap.recycle();
            return;
        }

        // A touch at exactly 0 on either axis draws nothing.
        if (touchX > 0 && touchY > 0) {

            if (bitmap.isRecycled()) {
                loadBitmap();
            }
            canvas.drawBitmap(bitmap,
                    touchX - (bitmapWidth / 2),
                    touchY - (bitmapHeight / 2), paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        touchX = event.getX();
        touchY = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            // a new press keeps the image: the last release no longer clears it
            removeCallbacks(release);
            pressed = true;
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            // Every up re-posts release, and a later down cancels it.
            postDelayed(release, 1000);
        }

        // The whole gesture is taken, clickable or not, so the up event that clears pressed comes.
        super.onTouchEvent(event);
        return true;
    }
}
