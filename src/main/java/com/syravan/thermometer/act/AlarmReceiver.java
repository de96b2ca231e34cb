/*
 * Handles two kinds of broadcast, and the two checks run independently of each other. When the
 * device finishes booting, it starts AlarmService. When an intent carries a "name" extra, it shows
 * a reminder notification that opens MainActivity. It then forwards the name and sound index
 * through SessionManager as "THERM.Alarm_Start" and asks AlarmService to schedule the next alarm.
 */
package com.syravan.thermometer.act;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.galridor.common.util.NotificationHelper;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.service.AlarmService;

/**
 * 提醒闹钟响应
 */
public class AlarmReceiver extends BroadcastReceiver {
    public void showAlarmNotification(Context context, String info) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Launches MainActivity as a new task, or brings its existing task forward, when the
        // notification is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationHelper notificationHelper = new NotificationHelper(context);
        notificationHelper.showNotification(10000, AppResource.MipmapRes.temp_ic_launcher,
                context.getString(AppResource.StringIds.reminder), info, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, AlarmService.class);
            context.startService(serviceIntent);
        }
        if (intent.getStringExtra("name") != null) {
            String name = intent.getStringExtra("name");
            // The sound index defaults to 0 when the extra is absent. It is sent as a string, and
            // MainBroadcastReceiver turns it back into a number with Integer.parseInt.
            int sound = intent.getIntExtra("sound", 0);
            showAlarmNotification(context, name);
            SessionManager.sendBroadcast(context, "THERM.Alarm_Start", name, sound + "");
            // 每天的这个时刻都提醒: 设下明天的闹钟
            AlarmService.schedule(context);
        }
    }
}
