/*
 * Colours the activity's status bar. It clears translucency and enables drawing of system bar
 * backgrounds, which setStatusBarColor needs to take effect, then on API 23 and later sets or
 * clears only the light-status-bar flag.
 */
package cn.galridor.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色（API 21 起）；lightStatusBar 为 true 时用深色图标（API 23 起）
 */
public class StatusBarUtils {

	public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
		if (Build.VERSION.SDK_INT >= 23) {
			View decor = window.getDecorView();
			// Starts from the current flags so that other system UI flags are kept.
			int flags = decor.getSystemUiVisibility();
			if (lightStatusBar) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}
}
