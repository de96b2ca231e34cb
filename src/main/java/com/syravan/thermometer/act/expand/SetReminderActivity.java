/*
 * Lets the user set a medicine reminder. The stored name, hour and minute are loaded from
 * preferences into an edit box and two pickers. The save button checks the name, writes all three
 * values back, asks AlarmService to schedule, and shows a success tip.
 */
package com.syravan.thermometer.act.expand;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.view.PickerView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleBaseActivity;
import com.syravan.thermometer.service.AlarmService;

/**
 * 用药提醒: 药名和时刻, 保存后每到该时刻由 AlarmReceiver 提醒
 */
public class SetReminderActivity extends BleBaseActivity implements View.OnClickListener {

	private EditText nameEdit;
	private PickerView hourPicker;
	private PickerView minutePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.set_reminder);
		setTitle(AppResource.StringIds.set_reminder);
		nameEdit = (EditText) findViewById(AppResource.IdRes.medicine_edit);
		hourPicker = (PickerView) findViewById(AppResource.IdRes.when_time);
		minutePicker = (PickerView) findViewById(AppResource.IdRes.points_time);
		hourPicker.setDataType(1);
		minutePicker.setDataType(2);
		nameEdit.setText(SessionManager.getStringPreference(this, "REMINDER_NAME"));
		// The picker takes text, so the stored int is turned into a string; for example, hour 8
		// becomes "8".
		hourPicker.setValue("" + SessionManager.getIntPreference(this, "REMINDER_HOUR"));
		minutePicker.setValue("" + SessionManager.getIntPreference(this, "REMINDER_MINUTE"));
		findViewById(AppResource.IdRes.save_record).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = nameEdit.getText().toString().trim();
		// The name is trimmed first, so a blank or spaces-only name shows a tip, and nothing is
		// saved or scheduled.
		if (TextUtils.isEmpty(name)) {
			TipDialogs.showTip(this, 0, getString(AppResource.StringIds.input_medicine));
			return;
		}
		SessionManager.setStringPreference(this, "REMINDER_NAME", name);
		// Picker values are parsed back to int, so they must be numeric text or parseInt throws.
		SessionManager.setIntPreference(this, "REMINDER_HOUR", Integer.parseInt(hourPicker.getValue()));
		SessionManager.setIntPreference(this, "REMINDER_MINUTE", Integer.parseInt(minutePicker.getValue()));
		// This runs only after all three preferences are stored, because schedule receives nothing
		// but the context.
		AlarmService.schedule(this);
		TipDialogs.showTip(this, AppResource.DrawableRes.success, getString(AppResource.StringIds.save_ok));
	}
}
