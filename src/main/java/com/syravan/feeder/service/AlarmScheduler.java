package com.syravan.feeder.service;

import android.content.Context;
import android.content.Intent;

import cn.galridor.common.util.AlarmUtil;
import cn.galridor.model.User;

import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.model.FeedItem;

import java.util.Calendar;
import java.util.List;

public class AlarmScheduler {


	private static void cancelOneAlarm(Context context, int nAlarmId) {
		FeederUtils.logTrace("cancelOneAlarmClock id:" + nAlarmId);
		Intent intent;
		intent = new Intent(context, AlarmReceiver.class);
		AlarmUtil.cancelAlarm(context, nAlarmId, intent);
	}

	/**
	 * Schedule all user alarms.
	 * 
	 * @param context
	 *            The application context.
	 * @param user
	 *            The user.
	 */
	public static void scheduleUserAlarms(Context context, User user) {
		if (user == null) {
			return;
		}
		FeedDatabase db = FeedDatabase.getInstance(context);
		List<FeedItem> feedItemList = db.getFeedItems(user.getId());
		for (FeedItem feedItem : feedItemList) {
			scheduleFeedAlarm(context, feedItem);
		}
	}

	/**
	 * Schedule the alarm of an enabled feed item for today's alarm time.
	 * 
	 * @param context
	 * @param feedItem
	 */
	public static void scheduleFeedAlarm(Context context, FeedItem feedItem) {
		if (feedItem.getUsed() == 1) {

			Calendar calendar = Calendar.getInstance();
			String timeParts[] = feedItem.getAlarm_time().split(":");

			int hour = Integer.parseInt(timeParts[0]);

			int minute = Integer.parseInt(timeParts[1]);

            String alarmIdText = "3" + feedItem.getId();
			int nAlarmId = Integer.parseInt(alarmIdText);
			long alarmTime = FeederUtils.buildTimeMillis(
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE), hour, minute, 0);

			setOneAlarm(context, feedItem.getTitle(), alarmTime, nAlarmId,feedItem.getSound());
		}
	}

	/**
	 * Schedule an alarm.
	 * 
	 * @param context
	 *            The {@link Context}
	 * @param label
	 *            The alarm label.
	 * @param scheduledTime
	 *            The alarm time.
	 * @param alarmId
	 *            The alarm id.
	 * @param sound
	 *            The sound setting.
	 */
	public static void setOneAlarm(Context context, String label,
			long scheduledTime, int alarmId,int sound) {


		 long nextFeedTimeLong =
		 FeederUtils.getLongPref(context,"NEXT_FEED_TIME");
		 if(nextFeedTimeLong == 0 || scheduledTime < nextFeedTimeLong){
		 FeederUtils.saveLongPref(context,"NEXT_FEED_TIME",scheduledTime);
		 }

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("id", alarmId);
		intent.putExtra("time", scheduledTime);
		intent.putExtra("name", label);
		intent.putExtra("sound", sound);

		FeederUtils.logTrace("setOneAlarmClock:"+label+ FeederUtils.formatDate(
				FeederUtils.DATE_TIME_FORMAT, scheduledTime)+",id:"+alarmId);
		AlarmUtil.scheduleAlarm(context, alarmId, intent, scheduledTime);
	}

	/**
	 * Cancel the alarm of a feed item.
	 * 
	 * @param context
	 * @param feedItem
	 */
	public static void cancelFeedAlarm(Context context, FeedItem feedItem) {
		String alarmIdText = "3" + feedItem.getId();
		int nAlarmId = Integer.parseInt(alarmIdText);
		cancelOneAlarm(context, nAlarmId);
	}
}
