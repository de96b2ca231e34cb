/*
 * Single-choice page for the alarm ring length; the row index stored under "ALARM_TIME" selects
 * from BLEService's ALARM_SECONDS, so the option order must match that table.
 */
package com.syravan.thermometer.act.setting;

import android.os.Bundle;

import com.syravan.thermometer.AppResource;

/**
 * 响铃时长 (5, 10, 15, 60 秒) 选一, 下标保存为 "ALARM_TIME"
 */
public class AlarmTimeActivity extends OptionListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showOptions(AppResource.StringIds.alarm_time, "ALARM_TIME", AppResource.StringIds.five_seconds, AppResource.StringIds.the_seconds, AppResource.StringIds.fifteen_seconds, AppResource.StringIds.liu_sece);
	}
}
