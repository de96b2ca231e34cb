/*
 * Both sources produce an int[24] indexed by hour of day, 0 to 23, which show lists as hour
 * ranges.
 */
package com.veltedor.diapersapp.act.data;

import android.os.Bundle;
import android.widget.TextView;

import cn.galridor.common.util.ConnectionChecker;

import com.galridor.xuxucorelib.db.DiaperRecordDao;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.ApiManager;
import com.veltedor.diapersapp.base.BleBaseActivity;

import org.json.JSONArray;

import java.util.Calendar;
import java.util.List;

/**
 * 尿湿时间分布：每个钟点尿湿了几次。联网时用服务器按传感器序列号统计的 24 个数，否则数本机的尿湿记录
 */
public class DistributionActivity extends BleBaseActivity {
	private TextView dataText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_data_detail);
		setTitle(R.string.urine_point_distribution);
		dataText = (TextView) findViewById(R.id.data_tv);
		if (ConnectionChecker.isNetworkAvailable(this)) {
			apiManager.getPeeAlarmTimes("0", AppUtils.getStringValue(this, "SN"), new ApiManager.ResultCallback() {
				@Override
				public void onResult(String status, String body) {
					try {
						// Needs at least 24 ints, hour 0 first. Fewer, or a body that is not JSON,
						// throws into the catch, which shows the body as text when status is "1"
						// and the no-network message otherwise.
						JSONArray hours = new JSONArray(body);
						int[] counts = new int[24];
						for (int i = 0; i < 24; i++) {
							counts[i] = hours.getInt(i);
						}
						show(counts);
					} catch (Exception e) {
						dataText.setText(status.equals("1") ? body : getString(R.string.no_net_str));
					}
				}
			});
		} else {
			// Queries from time 0 to now, so every stored wet record of the user counts, not just
			// recent ones; the callback receives a List of Long times.
			DiaperRecordDao.getInstance(this).queryRecords(0, System.currentTimeMillis(), DiaperRecordDao.TYPE_PEE, user.getId(),
					new DiaperRecordDao.QueryCallback() {
						@Override
						public void onResult(Object obj) {
							int[] counts = new int[24];
							Calendar calendar = Calendar.getInstance();
							for (Object time : (List) obj) {
								calendar.setTimeInMillis((Long) time);
								// Uses the hour in the default time zone: a record at 14:35 adds
								// one to counts[14].
								counts[calendar.get(Calendar.HOUR_OF_DAY)]++;
							}
							show(counts);
						}
					});
		}
	}

	/** 只列出有尿湿的钟点 */
	private void show(int[] counts) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			if (counts[i] > 0) {
				// Index 14 prints as the range 14 to 15.
				text.append(getString(R.string.distribution_line, i, i + 1, counts[i])).append("\n");
			}
		}
		dataText.setText(text.length() == 0 ? getString(R.string.no_records) : text.toString().trim());
	}
}
