/*
 * The token and callback are static, so every instance and the static onTokenReceived share them.
 * register replaces any earlier callback. A token that arrives before register is kept and handed
 * over when register is called.
 */
package cn.galridor.common.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 推送注册：推送服务给出设备标识（token）时回调 PushCallback；收到的推送以本地广播
 * "PUSH_COMING"（extra "PUSH_MODEL"）发给主页面
 */
public class PushRegistrar {

	private static PushCallback callback;
	private static String token;

	private final Context context;

	public interface PushCallback {
		/** 第一次得到设备标识 */
		void onToken(Object token);

		/** 设备标识有变 */
		void onTokenRefresh(Object token);
	}

	public PushRegistrar(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 已有设备标识时立即回调 */
	public void register(PushCallback pushCallback) {
		callback = pushCallback;
		if (token != null) {
			pushCallback.onToken(token);
		}
	}

	/** 推送服务给出设备标识时调用 */
	public static void onTokenReceived(String newToken) {
		// Any token after the first counts as a refresh, even when unchanged: "a" then "a" gives
		// onToken, then onTokenRefresh.
		boolean refresh = token != null;
		token = newToken;
		if (callback == null) return;
		if (refresh) {
			callback.onTokenRefresh(newToken);
		} else {
			callback.onToken(newToken);
		}
	}

	/** 推送服务收到一条推送时调用 */
	public void onMessage(PushModel model) {
		Intent intent = new Intent("PUSH_COMING");
		intent.putExtra("PUSH_MODEL", model);
		// Sent through the application context, so only receivers registered with
		// LocalBroadcastManager in this process get it.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
