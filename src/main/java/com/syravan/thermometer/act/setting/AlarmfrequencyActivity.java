/*
 * Single-choice page for the minimum gap between alarms; the index stored under "alarm_frequency"
 * selects from BLEService's ALARM_MINUTES, so these four options must keep that table's order.
 */
package com.syravan.thermometer.act.setting;

import android.os.Bundle;

import com.syravan.thermometer.AppResource;

/**
 * 两次报警的间隔 (30, 60, 90, 120 分钟) 选一, 下标保存为 "alarm_frequency"
 */
public class AlarmfrequencyActivity extends OptionListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showOptions(AppResource.StringIds.alarm_frequency, "alarm_frequency", AppResource.StringIds.thirty_minutestime, AppResource.StringIds.sixty_time, AppResource.StringIds.ninety_time, AppResource.StringIds.hundredandtwenty_time);
	}
}
