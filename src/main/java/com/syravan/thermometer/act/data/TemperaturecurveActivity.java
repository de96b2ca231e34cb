/*
 * Asks RecordApi for today's records, passing the year, month and day as strings. On code "1" it
 * parses the returned JSON array into matching temperature and time-label arrays for
 * MyView.setDate; any other code shows a load failure tip.
 */
package com.syravan.thermometer.act.data;

import android.os.Bundle;

import cn.galridor.common.TipDialogs;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.api.RecordApi;
import com.syravan.thermometer.base.BleBaseActivity;
import com.syravan.thermometer.ui.utils.MyView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * 体温曲线: 云端保存的今天的体温, 每条为 {"temperature": ℃, "time": 毫秒}
 */
public class TemperaturecurveActivity extends BleBaseActivity {

	private MyView chart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.temperature_curve);
		setTitle(AppResource.StringIds.temperature_curve);
		chart = (MyView) findViewById(AppResource.IdRes.myview);
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added and January is sent as "1". Values are not
		// zero-padded, so day 5 is sent as "5".
		RecordApi.getInstance().fetchTemperatureRecords("" + today.get(Calendar.YEAR), "" + (today.get(Calendar.MONTH) + 1),
				"" + today.get(Calendar.DAY_OF_MONTH), new RecordApi.ResultCallback() {
					@Override
					public void onResult(String code, String s) {
						if (code.equals("1")) {
							showRecords(s);
						} else {
							TipDialogs.showTip(TemperaturecurveActivity.this, AppResource.DrawableRes.fail,
									getString(AppResource.StringIds.load_fail));
						}
					}
				});
	}

	private void showRecords(String records) {
		try {
			JSONArray array = new JSONArray(records);
			float[] values = new float[array.length()];
			String[] labels = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject record = array.getJSONObject(i);
				values[i] = (float) record.getDouble("temperature");
				// values[i] and labels[i] describe the same record, so the chart gets two arrays
				// of equal length in the order the server returned.
				labels[i] = SessionManager.formatTime(SessionManager.TIME_PATTERN, record.getLong("time"));
			}
			chart.setDate(values, labels);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
