/*
 * Schedules and cancels wake-up broadcast alarms through AlarmManager, each one keyed by its
 * request code and intent.
 */
package cn.galridor.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmUtil {

    /**
     * Cancels the alarm whose request code and intent match those given to scheduleAlarm;
     * FLAG_UPDATE_CURRENT yields the matching PendingIntent for AlarmManager to remove. Errors are
     * printed, not thrown.
     */
    public static void cancelAlarm(Context context, int notifyId, Intent intent) {
        try {
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scheduleAlarm(Context context, int requestCode,
                                     Intent intent, long timeInMillis) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.
                    getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long newTimeInMillis = timeInMillis;
            // a time already past is moved to the next day
            if (newTimeInMillis <= System.currentTimeMillis()) {
                // Only one day is added. A time 90,000,000 ms ago becomes 3,600,000 ms ago, which
                // is still past, so the alarm fires at once.
                newTimeInMillis += (24 * 60 * 60 * 1000);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and later the alarm may fire anywhere in a 2-second window from the
                // target time; older versions use an exact set.
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, newTimeInMillis, 2000, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, newTimeInMillis, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
