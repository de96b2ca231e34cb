/*
 * Reminder service for feed items, with two start paths through onStartCommand. A plain start,
 * from startLocalService or from a system restart after START_STICKY (which delivers a null
 * intent), arms an alarm for each of the current user's items through setAlarmForItem. A start
 * with extra "id", sent by AlarmReceiver, rings that item and then either arms it again or
 * switches it off. The ringtone and ringtonePlayer fields hold whichever sound is playing; ring
 * stops the previous sound first and onDestroy stops the last one.
 */
package cn.galridor.fruitcup.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Vibrator;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.util.AlarmUtil;
import cn.galridor.common.util.NotificationHelper;
import cn.galridor.common.util.RingtoneLoader;
import cn.galridor.common.util.RingtonePlayer;
import cn.galridor.fruitcup.FeedUtils;
import cn.galridor.fruitcup.MainActivity;
import cn.galridor.fruitcup.R;
import cn.galridor.fruitcup.database.FruitcupDatabase;
import com.syravan.feeder.model.FeedItem;
import cn.galridor.model.User;

import java.util.Calendar;

/**
 * 果汁杯提醒服务：每个开启的提醒一个闹钟，每天 alarm_time 时经 AlarmReceiver 叫醒本服务（extra "id"），
 * 这时发通知、播放提醒的铃声，需要时振动；每天重复的排到明天，一次性的关掉。
 * 不带 "id" 启动时为当前用户的全部提醒设好闹钟。
 */
public class AlarmUtils extends Service {
	private Ringtone ringtone;
	private RingtonePlayer ringtonePlayer;

	public static void startLocalService(Context context) {
		context.startService(new Intent(context, AlarmUtils.class));
	}

	private static int alarmId(FeedItem feedItem) {
		// Puts the digit 4 in front of the item id, so id 12 gives "412" and then 412. The same
		// number is the alarm request code and the notification id, which keeps scheduling,
		// cancelling and the notification tied to one item. An id long enough to leave the int
		// range throws NumberFormatException.
		return Integer.parseInt("4" + feedItem.getId());
	}

	/** 只为开启的提醒设闹钟；时间已过的排到明天 */
	public static void setAlarmForItem(Context context, FeedItem feedItem) {
		if (feedItem.getUsed() != 1) {
			return;
		}
		// alarm_time must be two numbers around a colon: "07:30" gives hour 7 and minute 30
		// (seconds 0) on today's date. A value without a colon makes time[1] throw.
		String[] time = feedItem.getAlarm_time().split(":");
		Calendar calendar = Calendar.getInstance();
		long millis = FeedUtils.toMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE), Integer.parseInt(time[0]), Integer.parseInt(time[1]), 0);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("id", feedItem.getId());
		AlarmUtil.scheduleAlarm(context, alarmId(feedItem), intent, millis);
	}

	public static void cancelAlarmForItem(Context context, FeedItem feedItem) {
		// Uses the same request code and receiver class that setAlarmForItem schedules with.
		AlarmUtil.cancelAlarm(context, alarmId(feedItem), new Intent(context, AlarmReceiver.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		User user = ((BaseApplication) getApplication()).getCurrentUser();
		FruitcupDatabase db = FruitcupDatabase.getInstance(this);
		// A null intent comes from a sticky restart; it falls through to the branch that re-arms
		// every item.
		if (intent != null && intent.hasExtra("id")) {
			FeedItem feedItem = db.findFeedItem(intent.getIntExtra("id", 0) + "", user.getId());
			// Items with used other than 1 are neither rung nor re-armed.
			if (feedItem != null && feedItem.getUsed() == 1) {
				ring(feedItem);
				// Only the exact value "1111111" is armed again. Any other value, null included,
				// turns the item off after this ring.
				if ("1111111".equals(feedItem.getAlarm_days())) {
					setAlarmForItem(this, feedItem);
				} else {
					// Saving used = 0 stops the re-arm path from arming this item again.
					feedItem.setUsed(0);
					db.updateFeedItem(feedItem);
				}
			}
		} else {
			for (FeedItem feedItem : db.listFeedItems(user.getId())) {
				setAlarmForItem(this, feedItem);
			}
		}
		return START_STICKY;
	}

	private void ring(FeedItem feedItem) {
		Intent open = new Intent(this, MainActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, 0);
		// The notification id equals the alarm id, so a second ring for the same item replaces its
		// notification instead of adding one.
		new NotificationHelper(this).showNotification(alarmId(feedItem), 0, getString(R.string.feed_notice),
				feedItem.getTitle(), contentIntent);
		// Stopping first means at most one of the two sound sources plays at a time.
		stopSound();
		if (feedItem.getSound() == 0) {
			ringtone = new RingtoneLoader(this).getRingtone(RingtoneManager.TYPE_ALARM);
			ringtone.play();
		} else {
			ringtonePlayer = new RingtonePlayer(this);
			ringtonePlayer.play(FeedUtils.ringtoneSoundIds[feedItem.getSound()], 5000);
		}
		// Pattern {0, 800, 400, 800}: vibrate at once for 800 ms, pause 400 ms, vibrate 800 ms
		// again; -1 means the pattern plays once without repeating.
		if (feedItem.getVibrate() == 1) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{0, 800, 400, 800}, -1);
		}
	}

	private void stopSound() {
		if (ringtone != null) {
			ringtone.stop();
		}
		if (ringtonePlayer != null) {
			ringtonePlayer.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSound();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
