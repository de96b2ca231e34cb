/*
 * Shows the last seven days of feeds as a column chart of counts per day. `onCreate` caches the
 * current user. Each `onResume` queries `FeedDatabase` once per day, from 00:00:00 to 23:59:59,
 * and collects the count, a month-day label and the formatted feed times for that day. When a
 * chart exists, it receives the counts and labels in date order.
 */
package com.syravan.feeder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galridor.model.User;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederApplication;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.view.ColumnChartView;
import com.syravan.feeder.view.PathView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataOneFragment extends Fragment {
	List<String[]> weekRecords;
	User user;
	
	private PathView pathView;
	private ColumnChartView columnChart;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only mode 1 creates the chart that onResume() fills.
		if(FeederUtils.defaultMode==1){
			View v = inflater.inflate(AppResources.Layouts.data_one1, null);

			pathView=(PathView) v.findViewById(AppResources.Ids.pathView);
			columnChart = (ColumnChartView) v.findViewById(AppResources.Ids.columChartView);
			columnChart.configure(7, 20 , 20, 0.2f, getResources().getColor(AppResources.Colors.mainColor), false, "12/2");
			return v;
		}else{
			View v = inflater.inflate(AppResources.Layouts.data_one, null);
			
			return v;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The user must be set here before `onResume`, which reads `user.getId()` for every query.
		user = ((FeederApplication)getActivity().getApplication()).getCurrentUser();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilt on each resume with one array of time strings per day, oldest day first.
		weekRecords = new ArrayList<String[]>();
		
		long now = System.currentTimeMillis();
		
		String[] labels = new String[7];
		int[] counts = new int[7];
		
		// `i` counts days back from today, and slot `6-i` puts the oldest day first: `i`=6 fills
		// slot 0 and today (`i`=0) fills slot 6.
		for(int i = 6; i >= 0; i --) {
			// The `L` keeps the product in long arithmetic. Each step subtracts a fixed 24-hour
			// span from the current instant.
			long dayTime = now - 24 * 60 * 60 * 1000L * i;
			String dayStr = FeederUtils.formatDate(FeederUtils.MONTH_DAY_FORMAT, dayTime);
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(dayTime);
			
			int year = c.get(Calendar.YEAR);
			// `Calendar.MONTH` is zero-based and is passed to `buildTimeMillis` exactly as read.
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			long startTime = FeederUtils.buildTimeMillis(year, month, day, 0, 0, 0);
			long endTime = FeederUtils.buildTimeMillis(year, month, day, 23, 59, 59);

			FeedDatabase db = FeedDatabase.getInstance(getActivity());
			List<Feed> records = db.getFeeds(startTime, endTime, user.getId(), null);
			String[] times = new String[records.size()];
			counts[6-i] = records.size();
			for(int j = 0; j < records.size(); j ++) {
				times[j] = FeederUtils.formatDate(FeederUtils.TIME_FORMAT, records.get(j).getTime());
			}
			
			weekRecords.add(times);
			labels[6-i] = dayStr;
		}

		// `columnChart` is only bound in mode 1. In the other mode the data is still gathered, but
		// no chart is filled.
		if (columnChart != null) columnChart.setData(counts,labels);
	}

}
