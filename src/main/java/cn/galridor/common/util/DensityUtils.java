/*
 * Both methods multiply by the display's density and add 0.5 before truncating. For example, 11 dp
 * at density 1.5 gives 16.5, then 17.0, then 17.
 */
package cn.galridor.common.util;

import android.content.Context;

/**
 * dp、sp 换算为像素（四舍五入）
 */
public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
