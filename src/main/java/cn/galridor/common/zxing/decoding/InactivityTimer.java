/*
 * Closes the given screen after five minutes in which onActivity is not called. One runnable that
 * finishes the activity is posted with a delay on the main looper; onActivity posts it again and
 * shutdown removes it.
 */
package cn.galridor.common.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面闲置 5 分钟后关闭它，省电。构造时开始计时，onActivity 重新计时，shutdown 停止计时。
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable finishActivity;

	public InactivityTimer(final Activity activity) {
		finishActivity = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		// Removing the runnable before posting keeps at most one finish pending, so each call
		// pushes the deadline back instead of adding another one.
		handler.removeCallbacks(finishActivity);
		handler.postDelayed(finishActivity, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishActivity);
	}
}
