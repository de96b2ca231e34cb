/*
 * Reuses LeftCicleView, replacing its max with 50 and its unit with ℃ after the parent constructor
 * has run.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 温度圆环，满环为 50℃
 */
public class RightCicleView extends LeftCicleView {

	public RightCicleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = 50f;
		unit = "℃";
	}
}
