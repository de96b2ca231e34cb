/*
 * Both sources yield one time in milliseconds, with 0 meaning no prediction, and show formats it
 * as month, day, hour and minute.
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

import java.util.List;

/**
 * 尿湿预测：下次尿湿大约的时间，即最后一次尿湿加上尿湿之间的平均间隔；少于两次尿湿时没有预测。
 * 联网时用服务器按传感器序列号算出的时间（毫秒，没有时为空），否则由本机的尿湿记录算
 */
public class ForecastActivity extends BleBaseActivity {
	private TextView dataText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_data_detail);
		setTitle(R.string.point_prediction);
		dataText = (TextView) findViewById(R.id.data_tv);
		if (ConnectionChecker.isNetworkAvailable(this)) {
			apiManager.getPeeAlarmForecast("0", AppUtils.getStringValue(this, "SN"), new ApiManager.ResultCallback() {
				@Override
				public void onResult(String status, String body) {
					if (!status.equals("1")) {
						dataText.setText(getString(R.string.no_net_str));
					} else {
						// An empty body maps to 0, meaning no forecast; any other body must parse
						// as a long, or parseLong throws.
						show(body.equals("") ? 0 : Long.parseLong(body));
					}
				}
			});
		} else {
			DiaperRecordDao.getInstance(this).queryRecords(0, System.currentTimeMillis(), DiaperRecordDao.TYPE_PEE, user.getId(),
					new DiaperRecordDao.QueryCallback() {
						@Override
						public void onResult(Object obj) {
							List<Long> times = (List<Long>) obj;
							int n = times.size();
							// Treats get(0) as the earliest time and the last element as the
							// latest, then divides the span by the n−1 gaps. Wet events at 08:00,
							// 10:00 and 12:00 give (12:00 − 08:00) / 2 = 2 h, so the forecast is
							// 14:00.
							show(n < 2 ? 0 : times.get(n - 1) + (times.get(n - 1) - times.get(0)) / (n - 1));
						}
					});
		}
	}

	/** next 为 0 时没有预测 */
	private void show(long next) {
		dataText.setText(next == 0 ? getString(R.string.no_forecast) : getString(R.string.forecast_line, AppUtils.formatTime("MM-dd HH:mm", next)));
	}
}
