/*
 * Single-choice page for how alarms are given; BLEService.startAlarm reads the index stored under
 * "ALARM_TYPE" as 0 sound, 1 vibration and 2 both.
 */
package com.syravan.thermometer.act.setting;

import android.os.Bundle;

import com.syravan.thermometer.AppResource;

/**
 * 提醒方式 (声音, 振动, 声音加振动) 选一, 下标保存为 "ALARM_TYPE"
 */
public class AlarmTypeActivity extends OptionListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showOptions(AppResource.StringIds.alarm_type, "ALARM_TYPE", AppResource.StringIds.voice, AppResource.StringIds.vibration, AppResource.StringIds.voice_vibration);
	}
}
