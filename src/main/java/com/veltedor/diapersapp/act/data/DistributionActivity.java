package com.veltedor.diapersapp.act.data;

import android.os.Bundle;
import android.widget.TextView;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.ApiManager;
import com.veltedor.diapersapp.base.BleBaseActivity;

/**
 * 尿湿时间分布：服务器按传感器序列号统计的结果
 */
public class DistributionActivity extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_data_detail);
		setTitle(R.string.urine_point_distribution);
		final TextView dataText = (TextView) findViewById(R.id.data_tv);
		apiManager.getPeeAlarmTimes("1", AppUtils.getStringValue(this, "SN"), new ApiManager.ResultCallback() {
			@Override
			public void onResult(String status, String body) {
				dataText.setText(status.equals("1") ? body : getString(R.string.no_net_str));
			}
		});
	}
}
