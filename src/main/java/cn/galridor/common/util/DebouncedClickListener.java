/*
 * Wraps another click listener and forwards a click only when at least INTERVAL_MS has passed
 * since the last forwarded click.
 */
package cn.galridor.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防连点：上次点击后 500 毫秒内的点击被丢弃
 */
public class DebouncedClickListener implements View.OnClickListener {

	static final long INTERVAL_MS = 500;

	private final View.OnClickListener listener;
	/**
	 * Starts one interval in the past, so the very first click always passes.
	 */
	private long lastClickTime = -INTERVAL_MS;

	public DebouncedClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (now - lastClickTime < INTERVAL_MS) {
			return;
		}
		lastClickTime = now;
		listener.onClick(v);
	}
}
