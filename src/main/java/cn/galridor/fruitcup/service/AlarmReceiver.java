/*
 * Passes a fired alarm on to the AlarmUtils service, copying the int extra "id" (0 when it is
 * absent).
 */
package cn.galridor.fruitcup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 提醒闹钟到时：把提醒的 id 交给 AlarmUtils 服务
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AlarmUtils.class);
		// The extra is always put, so AlarmUtils always sees hasExtra("id") and takes its ring
		// path, even when the id was missing and became 0.
		service.putExtra("id", intent.getIntExtra("id", 0));
		context.startService(service);
	}
}
