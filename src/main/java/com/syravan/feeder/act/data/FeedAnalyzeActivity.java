/*
 * Shows a week-long feeding summary for the current user: total feeds over the last seven days
 * against a fixed target, plus average daytime and night-time feeds per day. onCreate binds the
 * views, records the current time in timeMillis, then picks one source. With a network connection,
 * feed times come from the server and loadHistory fills the views from the callback; without one,
 * loadLocal counts rows in the local feed database. Both paths add into weekCount and dayCount and
 * derive the night figure as weekCount minus dayCount.
 */
package com.syravan.feeder.act.data;

import android.os.Bundle;
import android.widget.TextView;

import cn.galridor.common.util.ConnectionChecker;

import com.syravan.feeder.AppResources.Ids;
import com.syravan.feeder.AppResources.Layouts;
import com.syravan.feeder.AppResources.Strings;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.request.RequestManager;
import com.syravan.feeder.request.RequestManager.ResultCallback;

import java.util.Calendar;

import org.json.JSONObject;

public class FeedAnalyzeActivity extends BleBaseActivity {
	
	private TextView nameText;
	private TextView countText;
	private TextView targetText;
	private TextView dayAverageText;
	private TextView nightAverageText;
	private TextView compareText;
	
	/**
	 * Reference time for both data paths, taken once in onCreate before either runs; each day in
	 * the window is found by stepping back whole days from it.
	 */
	long timeMillis;
	
	private int weekCount = 0, dayCount = 0;
	int targetCount = 70;
	
	/**
	 * Parses a reply object that maps each date string to a comma-separated list of feed times. A
	 * result other than "1" leaves the week count at zero.
	 */
	private void loadHistory(String result, String resultJson){
		try {
			
			if (result.equals("1")) {
				
				JSONObject resultObject = new JSONObject(resultJson);
				
				int[] countArray = new int[7];
				
				// i counts days back, so index 6-i puts the oldest day at 0 and today at 6; i=6
				// looks up the date 6*86400000 ms before timeMillis.
				for (int i = 6; i >= 0; i--) {
	    			// A date missing from the reply makes getString throw; the catch skips the
	    			// remaining days, and the totals reached so far are still displayed below.
	    			String times = resultObject.getString(FeederUtils.formatDate(FeederUtils.DATE_FORMAT,timeMillis - i*24*60*60*1000));
	    			String[] timeArray = times.split(",");
	    			// Splitting an empty string yields one empty element, so this check is what
	    			// makes a day with no feeds count as zero rather than one.
	    			if (times.length() == 0) {
	    				countArray[6-i] = 0;
					}else {
						countArray[6-i] = timeArray.length;
						for (int j = 0; j < timeArray.length; j++) {
							
							if (isDaytime(timeArray[j])) {
								dayCount++;
							}
						}
					}
	    			weekCount += countArray[6-i];
				}
				
			}else {
				
				weekCount = 0;
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		this.countText.setText(weekCount + getString(Strings.times));
		// Integer division truncates the averages: 20 daytime feeds over the week shows 2.
		this.dayAverageText.setText(dayCount/7 + "");
		this.nightAverageText.setText((weekCount - dayCount)/7 + "");
		
		if (weekCount < (targetCount)) {
			this.compareText.setText(Strings.day_compare_txt2);
		}else {
			this.compareText.setText(Strings.day_compare_txt1);
		}
		
		
	}
	
	/**
	 * Daytime runs from 06:00 inclusive to 18:00 exclusive, compared as strings, which orders
	 * correctly only for zero-padded 24-hour text: 05:59 and 18:00 are night, 06:00 and 17:59 are
	 * day.
	 */
	private boolean isDaytime(String time){
		
		time = FeederUtils.formatTime(time);
		
		if (time.compareTo("06:00") >= 0 && time.compareTo("18:00") < 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Local path, counting from the database: the seven days up to today, and the same daily
	 * averages as the server path.
	 */
	private void loadLocal(){
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		long endTime = FeederUtils.buildTimeMillis(year, month, day, 23, 59, 59);
		// The window ends at today 23:59:59 and starts exactly seven days earlier.
		long startTime = endTime - 7*24*60*60*1000;
		weekCount = FeedDatabase.getInstance(this).getFeeds(startTime, endTime,user.getId(),null).size();
		
		this.countText.setText(weekCount + getString(Strings.times));
		
		if (weekCount < targetCount) {
			this.compareText.setText(Strings.day_compare_txt2);
		}else {
			this.compareText.setText(Strings.day_compare_txt1);
		}
		
		for (int i = 6; i >= 0; i--) {
			
			// Each pass picks one of the last seven days, oldest first, and counts only its feeds
			// between 06:00 and 18:00.
			long dayStart = timeMillis - i*86400000L;
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(dayStart);
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH);
			int d = c.get(Calendar.DATE);
			
			long startTimes = FeederUtils.buildTimeMillis(y, m, d, 06, 0, 0);
			long endTimes = FeederUtils.buildTimeMillis(y, m, d, 18, 0, 0);
			int dayFeedCount = FeedDatabase.getInstance(this).getFeeds(startTimes, endTimes,user.getId(),null).size();
			
			dayCount =  dayCount + dayFeedCount;
		}
		
		this.dayAverageText.setText(dayCount/7 + "");
		this.nightAverageText.setText((weekCount - dayCount)/7 + "");
		
	}
	
	private void fetchRemoteHistory(){
		
		// The range runs from the date six days back to tomorrow's date, covering the seven dates
		// loadHistory reads.
		String startTime = FeederUtils.formatDate(FeederUtils.DATE_FORMAT, timeMillis - 6*24*60*60*1000);
		String endTime = FeederUtils.formatDate(FeederUtils.DATE_FORMAT, timeMillis + 86400000L);
		RequestManager rm = RequestManager.getInstance();
		rm.fetchFeedTime(startTime, endTime, new ResultCallback() {
			
			@Override
			public void onResult(String result, Object resultJson) {
				loadHistory(result, (String) resultJson);
				
			}
		});
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(Strings.feed_analyze);
		this.setContentView(Layouts.data_two1);
		
		nameText = (TextView) findViewById(Ids.name1TextView);
		nameText.setText(user.getNickName());
		
		countText = (TextView) findViewById(Ids.t1TextView);
		targetText = (TextView) findViewById(Ids.t2TextView);
		dayAverageText = (TextView) findViewById(Ids.time1TextView);
		nightAverageText = (TextView) findViewById(Ids.time2TextView);
		compareText = (TextView) findViewById(Ids.compTextView);
		
		targetText.setText(targetCount+getString(Strings.times));
		
        timeMillis = System.currentTimeMillis();

    	 boolean isNetWorkConnected = ConnectionChecker.isNetworkAvailable(this);
   	     if (isNetWorkConnected) {
   	    	fetchRemoteHistory();
		 } else {
			loadLocal();
		}
		
				
	}
}
