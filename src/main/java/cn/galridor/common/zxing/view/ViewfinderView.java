/*
 * Draws the scanner overlay on top of a camera preview. It masks everything outside the framing
 * rectangle that CameraManager reports. Inside that rectangle it shows a result bitmap if one is
 * set; otherwise it shows highlighted corners, a sweeping scan line, a hint text and candidate
 * result points. Points come in through addPossibleResultPoint and are used up by the next onDraw,
 * which keeps them one more frame as a fainter trail. While no result bitmap is set, each onDraw
 * schedules a redraw of only the frame area, so the animation keeps itself running.
 */
package cn.galridor.common.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.galridor.common.R2;
import cn.galridor.common.zxing.camera.CameraManager;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {
	
    /**
     * 刷新界面的时间
     */
    private static final long ANIMATION_DELAY = 10L;
	
	/**
	 * Static, so all instances share it; each constructor overwrites it with the current display
	 * density.
	 */
	private static float density; // 屏幕密度
	
	/**
	 * 20 dp in pixels, e.g. 40 px at density 2; the corner bars' 10 px thickness is not scaled.
	 */
	private int cornerLength; // 四个角的长度
	
	/**
	 * 屏幕宽度
	 */
	private final int screenWidth;
	
	/**
	 * 中间那条线每次刷新移动的距离
	 */
	private final static int SPEEN_DISTANCE = 5;
	
	/**
	 * 画笔对象的引用
	 */
	private Paint paint;

    /**
     * Set on the first onDraw that finds a framing rectangle, so the scan line is placed at the
     * frame's top only once.
     */
    boolean hasDrawn; // 扫描线位置是否已初始化

    private final int maskColor;
	
	private final int resultColor;
	
    /**
     * 扫描线移动的y轴坐标
     */
	private int scanLineY;
	
	/**
	 * 滑动扫描线运行的方向
	 */
	private int scanDirection = -1;
	
	private Bitmap resultBitmap;

	private final int possibleResultColor;

    /**
     * Points gathered since the last onDraw; onDraw swaps in a new empty set whenever it draws
     * them.
     */
    private Collection<ResultPoint> possibleResultPoints;

    /**
     * Points from the previous frame, redrawn smaller and half transparent for one more frame;
     * null when that frame had none.
     */
    private Collection<ResultPoint> lastPossibleResultPoints;
	
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		density = context.getResources().getDisplayMetrics().density;
		//将dp转换成像素
		cornerLength = (int) (20 * density);
		
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay ();
		@SuppressWarnings("deprecation")
		int screenW = display.getWidth ();
		this.screenWidth = screenW;

		//初始化画笔
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R2.color.viewfinder_mask);
		resultColor = resources.getColor(R2.color.result_view);
		possibleResultColor = resources.getColor(R2.color.possible_result_points);
        possibleResultPoints = new HashSet<>(5);
	
	}

    private float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
	
	/**
	 * 清除结果图片并重绘
	 */
	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}
   
    /**
     * 添加一个可能的结果点
     * @param resultPoint
     */
    public void addPossibleResultPoint(ResultPoint resultPoint) {
        possibleResultPoints.add(resultPoint);
    }

	@Override 
	public void onDraw(Canvas canvas) {
        // Without a framing rectangle nothing is drawn and no redraw is scheduled, so the
        // animation starts only on a later invalidate.
        Rect frame = CameraManager.getInstance().getFramingRect();
        if (frame == null) {
            return;
        }
        if (!hasDrawn) {
            hasDrawn = true;
            scanLineY = frame.top;
        }
		
		int width = canvas.getWidth(); // 获取画布的宽度
		int height = canvas.getHeight(); // 获取画布的高度
		
        // 绘制灰色的扫描框
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four rectangles cover the areas above, left of, right of and below the frame; the +1
        // offsets leave the frame's right column and bottom row unmasked along with its interior.
        canvas.drawRect(0, 0, width, frame.top, paint); // 扫描框外区域置灰
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		
		// With a result bitmap present, nothing is animated and no further redraw is posted.
		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(0xFF);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// 加亮四个角
			paint.setColor(Color.parseColor("#81D7CF"));
			// Each corner is two bars that meet at the frame's corner: one horizontal and one
			// vertical, each 10 px thick and cornerLength long.
			canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 10, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + cornerLength, paint);
			canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
			canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);
			canvas.drawRect(frame.left, frame.bottom - 10, frame.left + cornerLength, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 10, frame.bottom, paint);
			canvas.drawRect(frame.right - cornerLength, frame.bottom - 10, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - 10, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
			
			// -1 moves the line down 5 px per frame and 0 moves it up; e.g. with frame top 100 and
			// bottom 400, it takes 60 frames to reach 400 and turn back.
			if (scanDirection == -1) {
				scanLineY += SPEEN_DISTANCE;
				if (scanLineY >= frame.bottom) {
					scanDirection = 0;
				}
			} else {
				scanLineY -= SPEEN_DISTANCE;
				if (scanLineY <= frame.top) {
					scanDirection = -1;
				}
			}

			Rect scanRect = new Rect();
			scanRect.left = frame.left;
			scanRect.right = frame.right;
			scanRect.top = scanLineY;
			// The line image is stretched to the frame's width and to 18 px high at the current
			// scanLineY.
			scanRect.bottom = scanLineY + 18;
            canvas.drawBitmap(((BitmapDrawable) (getResources().getDrawable(R2.drawable.qrcode_scan_line))).getBitmap(), null, scanRect, paint);
			
			// 绘制扫描线下面的字
			paint.setColor(Color.WHITE);
			paint.setTextSize(density * 16);
			// Alpha is set after setColor because setColor replaces the alpha channel; this leaves
			// the hint white at about a quarter opacity.
			paint.setAlpha(0x40);
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));	
			String text = getResources().getString(R2.string.scan_text);
			float textWidth = measureTextWidth(paint, text);
			// Centred on the canvas width, not the frame, with its baseline 30 dp below the
			// frame's bottom.
			canvas.drawText(text, (width / 2) - (textWidth / 2), frame.bottom + (density * 30), paint);

            // Both sets are captured first, so the swap below does not change what this frame
            // draws.
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(0xFF);
                paint.setColor(possibleResultColor);
                for (ResultPoint point : currentPossible) {
                    // Point coordinates are relative to the frame, hence the frame.left and
                    // frame.top offsets.
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), 6.0f, paint);
                }
            }
            if (currentLast != null) {
                paint.setAlpha(0x7F);
                paint.setColor(possibleResultColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), 3.0f, paint);
                }
            }

			// Request another update at the animation interval, but only repaint the laser line,
			// not the entire viewfinder mask.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
                    frame.right, frame.bottom);
		}
	}

}
