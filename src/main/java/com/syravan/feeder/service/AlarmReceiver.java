/*
 * Broadcast receiver with two jobs: after device boot it starts BLEService, and for a scheduled
 * alarm it reads the id, time, sound and name extras, announces the alarm inside the app with a
 * FEEDER.Alarm_Start bundle, and forwards the same values to BLEService.
 */
package com.syravan.feeder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.ble.BLEService;

/**
 * Alarm Receiver
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// boot completed start service.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent newIntent = new Intent(context, BLEService.class);
			context.startService(newIntent);
			// Returning here keeps a boot broadcast from being handled as an alarm.
			return;
		}

		FeederUtils.logTrace("onReceive Alarm_Start1");
		String name = intent.getStringExtra("name");
		// Missing extras fall back to 0 for id, sound and time and null for name, and are passed
		// on unchanged.
		int id = intent.getIntExtra("id", 0);
		int sound = intent.getIntExtra("sound",0);
		long time = intent.getLongExtra("time", 0);

		// The in-app broadcast carries only sound and name; id and time go only to the service.
		Bundle bundle = new Bundle();
		bundle.putInt("sound", sound);
		bundle.putString("name", name);
		FeederUtils.broadcastBundle(context, "FEEDER.Alarm_Start", bundle);

		Intent dispatchIntent = new Intent(context, BLEService.class);
		dispatchIntent.putExtra("id", id);
		dispatchIntent.putExtra("time", time);
		dispatchIntent.putExtra("sound", sound);
		dispatchIntent.putExtra("name", name);
		context.startService(dispatchIntent);
	}
}
