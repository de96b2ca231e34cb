/*
 * Charts the feed times of a five-day window ending on the day held in year, month and day, and
 * lets the user page through it five days at a time. refreshViews labels the month and the five
 * day columns, then fills the PathView either from a server request, answered in loadWeekData, or
 * offline from the local database via getFeedTimes. Either way the chart gets one array of time
 * strings per day, oldest first, and scrollToPathView then scrolls to it. The paging buttons shift
 * day by five and normalizeDate folds it back into a real calendar date before the refresh.
 */
package com.syravan.feeder.act.data;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galridor.common.util.ConnectionChecker;
import cn.galridor.common.util.ScreenUtils;

import com.syravan.feeder.AppResources.Ids;
import com.syravan.feeder.AppResources.Layouts;
import com.syravan.feeder.AppResources.Strings;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.request.RequestManager;
import com.syravan.feeder.request.RequestManager.ResultCallback;
import com.syravan.feeder.view.PathView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class FeedStatActivity extends BleBaseActivity implements OnClickListener{
	
	
    private ImageView lastButton, nextButton;
    private TextView monthText, time1Text, time2Text, time3Text, time4Text, time5Text;
    
     ScrollView scrollView;
     private PathView pathView;
    
    /**
     * The last day of the shown window; the window is day-4 to day. normalizeDate keeps these a
     * valid date after paging.
     */
    private int year, month, day;
     
     /**
      * Reads one entry per key in the reply, starting four days before the shown day. A date
      * missing from the reply throws; the exception is logged and the chart is cleared, as for a
      * failed reply.
      */
     private void loadWeekData(String result, String resultJson) {
    	 
    	 try {
    		 if (result.equals("1")) {
        		 JSONObject resultObject = new JSONObject(resultJson);
     			
        		int count = resultObject.length();
             	List<String[]> data = new ArrayList<String[]>();
             	for (int i = 0; i < count; i++) {
         			// Day i of the reply maps to day-4+i, so the reply's key count sets how many
         			// columns are read.
         			String times = resultObject.getString(FeederUtils.formatDate(FeederUtils.DATE_FORMAT,FeederUtils.buildTimeMillis(year, month, day-4+i, 0, 0, 0)));
         			Log.d("lx", times);
         			// An empty day's string splits into one empty element, unlike the empty array
         			// getFeedTimes gives offline.
         			String[] timeArray = times.split(",");
         			data.add(timeArray);
        		}
     			pathView.setData(data);
     			scrollToPathView();
    		}else {
    			pathView.setData(null);
    		}
		} catch (Exception e) {
			e.printStackTrace();
			pathView.setData(null);
		}
 			
	}
     
     
     /**
      * Collects one day's feeds for the current user, from 00:00:00 to 23:59:59, as formatted time
      * strings in the order the database returns them.
      */
     private String[] getFeedTimes(int y,int m, int d){
    	 
    	 long startTime = FeederUtils.buildTimeMillis(y, m, d, 0, 0, 0);
    	 long endTime = FeederUtils.buildTimeMillis(y, m, d, 23, 59, 59);
    	
    	 
    	 List<Feed> list= FeedDatabase.getInstance(this).getFeeds(startTime, endTime,user.getId(),null);
    	 
    	 String[] timesArray = new String[list.size()];
    	 for (int i = 0; i < list.size(); i++) {
			
    		 timesArray[i] = FeederUtils.formatDate(FeederUtils.TIME_FORMAT_SECONDS, list.get(i).getTime());
		}
    	 
    	 return timesArray;
    	 
     }
     
     /**
      * Uses Calendar's lenient field setting, so day minus daysBefore may fall below 1: with day 2
      * and daysBefore 4 the date becomes two days before the previous month's last day.
      */
     private String formatDate(int daysBefore){
    	 Calendar calendar = Calendar.getInstance();
    	 calendar.set(Calendar.YEAR, year);
    	 calendar.set(Calendar.MONTH, month);
         calendar.set(Calendar.DATE, day - daysBefore);
         return FeederUtils.formatDate(FeederUtils.MONTH_DAY_FORMAT, calendar.getTimeInMillis());
     }
     
     /**
      * Lets Calendar roll an out-of-range day into the neighbouring month or year, then reads the
      * fields back; day 35 in a 31-day month becomes day 4 of the next month, and day 0 becomes
      * the previous month's last day.
      */
     private void normalizeDate(){
    	 Calendar calendar = Calendar.getInstance();
    	 calendar.set(Calendar.YEAR, year);
    	 calendar.set(Calendar.MONTH, month);
    	 calendar.set(Calendar.DAY_OF_MONTH, day);
    	 year = calendar.get(Calendar.YEAR);
    	 month = calendar.get(Calendar.MONTH);
    	 day = calendar.get(Calendar.DATE);
     }
     
     private void refreshViews(){
    	
    	 // Calendar months are zero-based, hence the +1 before padding; the label shows the month
    	 // of the window's last day only.
    	 monthText.setText(year 
                 + " - " + FeederUtils.padTwoDigits((month + 1) + ""));
    	
    	 
    	 time1Text.setText(formatDate(4));
    	 time2Text.setText(formatDate(3));
    	 time3Text.setText(formatDate(2));
    	 time4Text.setText(formatDate(1));
    	 time5Text.setText(formatDate(0));
    	 
    	 // The source is re-chosen on every refresh, so paging can mix server and local data as
    	 // connectivity changes.
    	 boolean isNetWorkConnected = ConnectionChecker.isNetworkAvailable(this);
    	 if (isNetWorkConnected) {
    		 fetchRemoteStats();
		}else {
			String[] timesArray1;
			String[] timesArray2;
			String[] timesArray3;
			String[] timesArray4;
			String[] timesArray5;
			
			timesArray1 = getFeedTimes(year, month, day - 4);
			timesArray2 = getFeedTimes(year, month, day - 3);
			timesArray3 = getFeedTimes(year, month, day - 2);
			timesArray4 = getFeedTimes(year, month, day - 1);
			timesArray5 = getFeedTimes(year, month, day);
			
			List<String[]> data = new ArrayList<String[]>();
		    data.add(timesArray1);
		    data.add(timesArray2);
		    data.add(timesArray3);
		    data.add(timesArray4);
		    data.add(timesArray5);
		    pathView.setData(data);
		    
		    scrollToPathView();
		}
 	}
     
     private void fetchRemoteStats(){
    	 
    	 String startTime = FeederUtils.formatDate(FeederUtils.DATE_FORMAT, FeederUtils.buildTimeMillis(year, month, day-4, 0, 0, 0));
    	 // The end date is the day after the window, so the request spans the five shown dates.
    	 String endTime = FeederUtils.formatDate(FeederUtils.DATE_FORMAT, FeederUtils.buildTimeMillis(year, month, day+1, 0, 0, 0));
    	 RequestManager rm = RequestManager.getInstance();
    	   rm.fetchFeedTime(startTime, endTime, new ResultCallback() {
 			
 			@Override
 			public void onResult(String result, Object resultJson) {
 				loadWeekData(result, (String) resultJson);
 				
 			}
 		});
	}
     
     private void scrollToPathView(){
    	 // The scroll is posted to run 500 ms later through a Handler on the calling thread; it
    	 // aims at pathView.lastY less a sixth of the screen height, so lastY 1500 on a 1920-pixel
    	 // screen scrolls to 1180.
    	 new Handler().postDelayed(new Runnable() {
 			
 			@Override
 			public void run() {
 				int height = ScreenUtils.getScreenHeight(FeedStatActivity.this);
 				int marginTop = height/6;
 				scrollView.smoothScrollTo(0, pathView.lastY - marginTop);
 			}
 		}, 500);
     }
     
    @Override
    public void onClick(View v) {
	
    	// Only the two paging buttons change the window; any other view returns without a refresh.
    	if (v.getId() == Ids.last_bt) {
			day = day -5;
    	}else if (v.getId() == Ids.next_bt) {
			day = day + 5;
		}else {
			return;
		}
    	// normalizeDate must run before refreshViews so the labels, queries and month header all
    	// use a real date.
    	normalizeDate();
		refreshViews();
    	
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.urine_point_distribution);
        
        setTitle(Strings.feed_stat);
        
        //绑定视图
        bindViews();
        
        // These views and the ones bound above must exist before refreshViews, which writes to all
        // of them.
        scrollView = (ScrollView) findViewById(Ids.scrollView1);
        pathView = (PathView) findViewById(Ids.pv);
        
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
       
        refreshViews();
       
	}

	/**
	 * Binds the header, the five day labels and the paging buttons, and routes both buttons to
	 * onClick.
	 */
	public void bindViews() {

		lastButton = (ImageView) findViewById(Ids.last_bt);
		nextButton = (ImageView) findViewById(Ids.next_bt);
		monthText = (TextView) findViewById(Ids.month_tv);
		time1Text = (TextView) findViewById(Ids.time1_tv);
		time2Text = (TextView) findViewById(Ids.time2_tv);
		time3Text = (TextView) findViewById(Ids.time3_tv);
		time4Text = (TextView) findViewById(Ids.time4_tv);
		time5Text = (TextView) findViewById(Ids.time5_tv);
		
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
	}
}
