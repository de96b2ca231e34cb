/*
 * Shows one month of diaper-record counts as a per-day column chart, with a month title and
 * buttons that step to the previous or next month. Each load checks for a network connection: with
 * one it asks the API for the month's daily counts, and without one it counts records in the local
 * database day by day. Both loaders rebuild the shared label and value arrays, set the title, give
 * the arrays to the chart and then schedule a scroll toward today's date.
 */
package com.veltedor.diapersapp.act.data;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.util.ConnectionChecker;

import com.galridor.xuxucorelib.db.DiaperRecordDao;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.api.ApiManager;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ui.view.XuXuChartView1;

import java.util.Calendar;

import org.json.JSONObject;

public class StatisticsActivity1 extends BleBaseActivity {

	private TextView timeTitle;
	private ImageView prevButton, nextButton;
	/**
	 * Month is zero-based as from Calendar.MONTH, 0 for January to 11 for December; only the API
	 * call adds one to it.
	 */
	int year, month;
	private XuXuChartView1 chartView;
	private String[] xLabels;
	private int[] dataValues;
	private int maxValue;
	private String titleText;

	private void loadRemoteData(final int yr, final int mth) {
		// A zero-based 0 (January) goes to the API as "1".
		ApiManager.getInstance().getMonthlyStatistics(String.valueOf(yr),
				String.valueOf(mth + 1), new ApiManager.ResultCallback() {
					@Override
					public void onResult(String code, String data) {
						// Only a code of "1" updates the screen; any other code, or an exception
						// while parsing, leaves the title and chart as they were.
						if (code.equals("1")) {
							try {
								// keys are the days of the month, starting at "1"
								JSONObject json = new JSONObject(data);
								// The number of keys sets the column count, so a reply with 30
								// keys gives days 1 to 30; a missing key in that range makes
								// getString throw and abandons the update.
								int length = json.length();
								dataValues = new int[length];
								xLabels = new String[length];
								for (int i = 0; i < length; i++) {
									dataValues[i] = Integer.parseInt(json
											.getString("" + (i + 1)));
									xLabels[i] = AppUtils
											.formatTime(
													AppUtils.DAY_LABEL_FORMAT,
													AppUtils.toMillis(yr, mth,
															i + 1, 0, 0, 0));
								}
								titleText = AppUtils
										.formatTime(AppUtils.TITLE_FORMAT,
												AppUtils.toMillis(yr, mth, 1,
														0, 0, 0));
								timeTitle.setText(titleText);
								chartView.setXData(xLabels);
								chartView.setDatas(dataValues);
								scrollToToday();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void loadLocalData(int yr, int mth) {
		// One column per day, each counting the current user's records from 00:00:00 to 23:59:59
		// of that day.
		int days = AppUtils.daysInMonth(mth);

		dataValues = new int[days];
		xLabels = new String[days];
		for (int i = 0; i < days; i++) {
			long from = AppUtils.toMillis(yr, mth, i + 1, 0, 0, 0);
			long to = AppUtils.toMillis(yr, mth, i + 1, 23, 59, 59);
			int dayCount = DiaperRecordDao.getInstance(this).countRecords(from, to, -1, user.getId());
			if (dayCount > maxValue)
				maxValue = dayCount;
			dataValues[i] = dayCount;
			xLabels[i] = AppUtils.formatTime(AppUtils.DAY_LABEL_FORMAT,
					AppUtils.toMillis(yr, mth, i + 1, 0, 0, 0));
		}
		titleText = AppUtils.formatTime(AppUtils.TITLE_FORMAT,
				AppUtils.toMillis(yr, mth, 1, 0, 0, 0));
		timeTitle.setText(titleText);
		chartView.setXData(xLabels);
		chartView.setDatas(dataValues);
		scrollToToday();
	}

	private void scrollToToday() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Today's day minus three is the column scrolled to the left edge, so on the 10th
				// the chart moves 7 column widths and day 8 shows first; on days 1 to 3 no scroll
				// happens. The day used is today's whichever month is shown.
				int position = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 3;
				if (position > 0)
					chartView.scrollTo(chartView.columnWidth * position, 0);
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApiManager.getInstance().reset();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.layout.xuxu_statistics1);
		setTitle(AppResources.string.urine_statistics);
		chartView = (XuXuChartView1) findViewById(AppResources.id.chartview);
		timeTitle = (TextView) findViewById(AppResources.id.time_title);
		prevButton = (ImageView) findViewById(AppResources.id.prev_btn);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping back from January (0) wraps to December (11) of the previous year.
				month = month - 1;
				if (month < 0) {
					month = 11;
					year = year - 1;
				}
				if (ConnectionChecker.isNetworkAvailable(StatisticsActivity1.this)) {
					loadRemoteData(year, month);
				} else {
					loadLocalData(year, month);
				}
			}
		});
		nextButton = (ImageView) findViewById(AppResources.id.next_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping past December (11) wraps to January (0) of the next year.
				month = month + 1;
				if (month > 11) {
					year = year + 1;
					month = 0;
				}
				if (ConnectionChecker.isNetworkAvailable(StatisticsActivity1.this)) {
					loadRemoteData(year, month);
				} else {
					loadLocalData(year, month);
				}
			}
		});

		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);
		if (ConnectionChecker.isNetworkAvailable(this)) {
			loadRemoteData(year, month);
		} else {
			loadLocalData(year, month);
		}
	}
}
