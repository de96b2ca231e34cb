/*
 * Runs a humidity test against the connected device: a button press sets BLEService.isTesting,
 * shows a testing panel for three seconds and then shows the reading held in BLEService.humidity
 * with a verdict. Without a connection the press only shows a dialog with the check_ble_status
 * message. onPause clears the testing flag.
 */
package com.veltedor.diapersapp.act.expand;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.AppResources;

public class TestingActivity extends BleBaseActivity implements View.OnClickListener {

	private LinearLayout testingLayout;
	private LinearLayout resultLayout;
	private TextView textButton;
	private TextView humidityText;
	private TextView resultText;
	private ImageView clothImage;

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.id.text_btn) {
			if (bleService.isConnected()) {
				BLEService.isTesting = true;
				clothImage.setVisibility(View.GONE);
				resultText.setText(AppResources.string.testresu);
				resultLayout.setVisibility(View.GONE);
				testingLayout.setVisibility(View.VISIBLE);
				// The reading is taken only after the 3000 ms wait, so whatever
				// BLEService.humidity holds at that moment is the value shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						testingLayout.setVisibility(View.GONE);
						resultLayout.setVisibility(View.VISIBLE);
						// the reading is in tenths of a percent, capped at 100%
						if (BLEService.humidity > 1000) {
							// A raw 1001 or more becomes 1000 and shows 100.0.
							BLEService.humidity = 1000;
						}
						humidityText.setText(BLEService.humidity / 10f + "");
						// The threshold uses integer division: 605 shows 60.5, but 605 / 10 is 60,
						// not above 60, and gives the can_use text; 611 gives 61 and the
						// highlighted result.
						if (BLEService.humidity / 10 > 60) {
							resultText.setText(AppResources.string.testresults);
							Resources resource = getResources();
							resultText.setTextColor(resource
									.getColor(AppResources.color.mainColor));
						} else {
							resultText.setText(AppResources.string.can_use);
							// Copying humidityText's colours undoes the main colour left from an
							// earlier high reading.
							resultText.setTextColor(humidityText.getTextColors());
						}
					}
				}, 3000);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(AppResources.string.check_ble_status);
				// The OK listener is empty; the dialog closes on its own when the button is
				// pressed.
				builder.setPositiveButton(AppResources.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.layout.xuxu_test);
		setTitle(AppResources.string.hum_test);
		initViews();
	}

	@Override
	protected void onPause() { // 停止测试
		super.onPause();
		BLEService.isTesting = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initViews() {
		clothImage = (ImageView) findViewById(AppResources.id.cloth_iv);
		testingLayout = (LinearLayout) findViewById(AppResources.id.testing_layout);
		resultLayout = (LinearLayout) findViewById(AppResources.id.result_layout);
		resultText = (TextView) findViewById(AppResources.id.result_tv);
		humidityText = (TextView) findViewById(AppResources.id.humidity_num);
		textButton = (TextView) findViewById(AppResources.id.text_btn);
		textButton.setOnClickListener(this);
	}
}
