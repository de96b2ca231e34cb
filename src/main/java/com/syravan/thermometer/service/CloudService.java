/*
 * Service that is both started and bound. A start intent triggers an upload, while a client binds
 * through LocalBinder to reach this instance and set the Callback that receives the upload result.
 */
package com.syravan.thermometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.galridor.common.user.UserManager;

import com.syravan.thermometer.api.RecordApi;
import com.syravan.thermometer.db.RecordDao;
import com.syravan.thermometer.model.ColdRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 云端同步. startService 的 extra "op" 为 "upload_cold_data" 时把当前宝宝的降温记录上传,
 * 结果 (status, msg) 交给 setCallback 设置的回调.
 */
public class CloudService extends Service {

	public interface Callback {
		void onResult(String code, String msg);
	}

	public class LocalBinder extends Binder {
		public CloudService getService() {
			return CloudService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	/**
	 * Shared between the binding client and the upload; if it is unset when RecordApi answers, the
	 * result is dropped.
	 */
	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any other op does nothing.
		if (intent != null && "upload_cold_data".equals(intent.getStringExtra("op"))) {
			uploadColdData();
		}
		return START_NOT_STICKY;
	}

	/** 记录以 JSON 数组上传, 每条为 {"time": 毫秒, "name": 名称} */
	private void uploadColdData() {
		JSONArray data = new JSONArray();
		// A failure while reading or building JSON is only printed. Whatever was added to data
		// before it is still uploaded, or "[]" if nothing was.
		try {
			List<ColdRecord> records = RecordDao.getInstance(this).getColdRecords(UserManager.currentUser.getId());
			for (ColdRecord record : records) {
				data.put(new JSONObject().put("time", record.getTime()).put("name", record.getName()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// RecordApi.addColdCompressRecord posts to add_cold_compress_record
		RecordApi.getInstance().addColdCompressRecord(data.toString(), new RecordApi.ResultCallback() {
			@Override
			public void onResult(String code, String msg) {
				if (callback != null) {
					callback.onResult(code, msg);
				}
			}
		});
	}
}
