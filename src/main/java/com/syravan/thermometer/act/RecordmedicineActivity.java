/*
 * Each tap on save trims the typed name and shows a tip if it is empty. Otherwise it stores a
 * ColdRecord for the current baby, stamped with the current time, through DbManager, and clears
 * the field. It then uploads the same record as a one-element JSON array through RecordApi. The
 * tip shown afterwards reflects only the upload, because the local save has already happened
 * whatever code comes back.
 */
package com.syravan.thermometer.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.galridor.common.TipDialogs;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.api.RecordApi;
import com.syravan.thermometer.base.BleBaseActivity;
import com.syravan.thermometer.db.DbManager;
import com.syravan.thermometer.model.ColdRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用药记录: 输入药名保存一条当前时间的用药记录, 并上传到云端.
 */
public class RecordmedicineActivity extends BleBaseActivity implements View.OnClickListener {

	private EditText medicineEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.record_medicine);
		setTitle(AppResource.StringIds.record_medicine);
		medicineEdit = (EditText) findViewById(AppResource.IdRes.medicine_edit);
		findViewById(AppResource.IdRes.save_record).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = medicineEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			TipDialogs.showTip(this, 0, getString(AppResource.StringIds.input_medicine));
			return;
		}
		ColdRecord record = new ColdRecord(System.currentTimeMillis(), name);
		record.setBabyId(baby.getId());
		DbManager.getInstance(this).saveMedicRecord(record);
		medicineEdit.setText("");
		JSONArray data = new JSONArray();
		try {
			// If building the object throws, the array stays empty and "[]" is uploaded.
			data.put(new JSONObject().put("time", record.getTime()).put("name", record.getName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// RecordApi.addTakeMedicineRecord posts to add_take_madicine_record
		RecordApi.getInstance().addTakeMedicineRecord(data.toString(), new RecordApi.ResultCallback() {
			@Override
			public void onResult(String code, String msg) {
				// Only code "1" counts as success; any other code shows the upload failure tip.
				if (code.equals("1")) {
					TipDialogs.showTip(RecordmedicineActivity.this, AppResource.DrawableRes.success, getString(AppResource.StringIds.save_ok));
				} else {
					TipDialogs.showTip(RecordmedicineActivity.this, AppResource.DrawableRes.fail, getString(AppResource.StringIds.upload_fail));
				}
			}
		});
	}
}
