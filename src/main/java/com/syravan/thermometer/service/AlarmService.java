/*
 * Started service that reschedules the saved reminder once and stops right away; schedule is
 * static, so other code can call it without the service.
 */
package com.syravan.thermometer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.galridor.common.util.AlarmUtil;

import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.act.AlarmReceiver;

import java.util.Calendar;

/**
 * 开机后重新安排保存的用药提醒, 然后停止.
 */
public class AlarmService extends Service {

	/** 提醒在 AlarmManager 中的请求码 */
	private static final int REMINDER_REQUEST = 10000;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so the service only works through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		schedule(this);
		stopSelf();
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service to
		// repeat the work.
		return START_NOT_STICKY;
	}

	/**
	 * 按保存的提醒 ("REMINDER_NAME", "REMINDER_HOUR", "REMINDER_MINUTE") 在下一个该时刻
	 * 让 AlarmReceiver 收到提醒名和提醒音 "ALARM_SOUND"; 没有提醒时什么也不做.
	 */
	public static void schedule(Context context) {
		String name = SessionManager.getStringPreference(context, "REMINDER_NAME");
		if (TextUtils.isEmpty(name)) {
			return;
		}
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("name", name);
		intent.putExtra("sound", SessionManager.getIntPreference(context, "ALARM_SOUND"));
		// Starts from the current day and time, then replaces hour and minute. With REMINDER_HOUR
		// 8 and REMINDER_MINUTE 30 the trigger is today at 08:30:00.000, with seconds and
		// milliseconds zeroed so it fires on the minute.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, SessionManager.getIntPreference(context, "REMINDER_HOUR"));
		c.set(Calendar.MINUTE, SessionManager.getIntPreference(context, "REMINDER_MINUTE"));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		AlarmUtil.scheduleAlarm(context, REMINDER_REQUEST, intent, c.getTimeInMillis());
	}
}
