/*
 * Builds notifications on the app's single channel and posts them through the system
 * NotificationManager. On API 26 and later the channel is created on the first build that finds it
 * absent, named after the app label with default importance. A zero icon falls back to the shared
 * small icon.
 */
package cn.galridor.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.galridor.common.R;

/**
 * 通知：API 26 起走应用的通知渠道；图标为 0 时用通用小图标
 */
public class NotificationHelper {

	/**
	 * Channel ID used for every notification built here.
	 */
	static final String CHANNEL_ID = "galridor";

	private final Context context;
	private final NotificationManager manager;

	public NotificationHelper(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotification(int id, int icon, String title, String text, PendingIntent intent) {
		// Posting again with the same id replaces the earlier notification.
		manager.notify(id, buildNotification(icon, title, text, intent));
	}

	public Notification buildNotification(int icon, String title, String text, PendingIntent intent) {
		// The channel is created only when absent, so an existing channel keeps its name and
		// importance.
		if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
			CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon != 0 ? icon : R.drawable.comm_notify_icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(intent)
				.setAutoCancel(true);
		return builder.build();
	}
}
