/*
 * Edits the alarm temperature and the display unit. A picker lists 37.0 to 40.0 in steps of 0.1.
 * Two text views act as a unit toggle held in the unit field. Save stores both values as ints and
 * closes the page. The temperature is kept as tenths of a degree, so the picker text is converted
 * both ways.
 */
package com.syravan.thermometer.act.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galridor.common.view.PickerView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 警戒温度 (37.0~40.0℃) 和显示单位 (℃/℉). 保存为 "alarm_thermometer" (0.1℃) 和
 * "temperature_unit" (0 为℃, 1 为℉).
 */
public class AlarmTempActivity extends BleBaseActivity implements View.OnClickListener {

	private PickerView tempPicker;
	private TextView celsiusText;
	private TextView fahrenheitText;
	/**
	 * 0 is Celsius and 1 is Fahrenheit; the toggles change it, but it is stored only on save.
	 */
	private int unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.alarm_temp);
		setTitle(AppResource.StringIds.alarm_temp);
		tempPicker = (PickerView) findViewById(AppResource.IdRes.alarm_temp_picker);
		celsiusText = (TextView) findViewById(AppResource.IdRes.unit_c_txt);
		fahrenheitText = (TextView) findViewById(AppResource.IdRes.unit_f_txt);
		List<String> temps = new ArrayList<String>();
		// Looping over integer tenths keeps the labels exact; 370 gives "37.0" and 371 gives
		// "37.1", 31 entries in all.
		for (int t = 370; t <= 400; t++) {
			temps.add(String.valueOf(t / 10f));
		}
		tempPicker.setData(temps);
		int alarm = SessionManager.getIntPreference(this, "alarm_thermometer");
		// A stored 0 is treated as unset and replaced with the default.
		if (alarm == 0) {
			alarm = SessionManager.DEFAULT_ALARM_THERMOMETER;
		}
		// This must match a picker entry's text exactly; for example, 385 gives "38.5".
		tempPicker.setValue(String.valueOf(alarm / 10f));
		unit = SessionManager.getIntPreference(this, "temperature_unit");
		showUnit();
		celsiusText.setOnClickListener(this);
		fahrenheitText.setOnClickListener(this);
		findViewById(AppResource.IdRes.save_record).setOnClickListener(this);
	}

	private void showUnit() {
		celsiusText.setSelected(unit == 0);
		fahrenheitText.setSelected(unit == 1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResource.IdRes.unit_c_txt) {
			unit = 0;
			showUnit();
		} else if (id == AppResource.IdRes.unit_f_txt) {
			unit = 1;
			showUnit();
		} else if (id == AppResource.IdRes.save_record) {
			// The picker text is parsed and multiplied by 10, and rounding turns it back into
			// tenths; "38.5" stores 385, where a plain cast could lose a tenth if the product fell
			// just under.
			SessionManager.setIntPreference(this, "alarm_thermometer", Math.round(Float.parseFloat(tempPicker.getValue()) * 10));
			SessionManager.setIntPreference(this, "temperature_unit", unit);
			finish();
		}
	}
}
