/*
 * Both sources fill an int[7], with index 0 for six days ago and index 6 for today. show turns the
 * array into one text line per day.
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

/**
 * 换尿布次数：最近 7 天每天换了几次，最早的一天在前。联网时用服务器按传感器序列号统计的结果，否则数本机记下的换尿布
 */
public class DiaperChange2Activity extends BleBaseActivity {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private TextView dataText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_data_detail);
		setTitle(R.string.diaper_change);
		dataText = (TextView) findViewById(R.id.data_tv);
		if (ConnectionChecker.isNetworkAvailable(this)) {
			// The request is keyed by the sensor serial saved under "SN".
			apiManager.getReplaceDiaperTimes("1", AppUtils.getStringValue(this, "SN"), new ApiManager.ResultCallback() {
				@Override
				public void onResult(String status, String body) {
					try {
						// Expects a JSON array of at least seven ints, oldest day first. A shorter
						// array or a non-JSON body throws, and the catch then shows the body as
						// text when status is "1", otherwise the no-network message.
						JSONArray days = new JSONArray(body);
						int[] counts = new int[7];
						for (int i = 0; i < 7; i++) {
							counts[i] = days.getInt(i);
						}
						show(counts);
					} catch (Exception e) {
						dataText.setText(status.equals("1") ? body : getString(R.string.no_net_str));
					}
				}
			});
		} else {
			int[] counts = new int[7];
			long today = AppUtils.getDayStart(System.currentTimeMillis());
			for (int i = 0; i < 7; i++) {
				// i 0 gives today minus 6 days and i 6 gives today; each count covers that day's
				// start to its last millisecond.
				long day = today - (6 - i) * DAY;
				counts[i] = DiaperRecordDao.getInstance(this).countChanges(day, AppUtils.getDayEnd(day), user.getId());
			}
			show(counts);
		}
	}

	private void show(int[] counts) {
		StringBuilder text = new StringBuilder();
		long today = AppUtils.getDayStart(System.currentTimeMillis());
		for (int i = 0; i < 7; i++) {
			// Labels are recomputed from today with the same formula, so they line up with the
			// indexes used when counting.
			text.append(getString(R.string.change_line, AppUtils.formatTime("MM-dd", today - (6 - i) * DAY), counts[i])).append("\n");
		}
		dataText.setText(text.toString().trim());
	}
}
