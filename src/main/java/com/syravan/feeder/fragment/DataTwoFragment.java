/*
 * Inflates one of two layouts according to `FeederUtils.defaultMode` and binds two text views from
 * it. `onCreate` caches the current user. On each resume it queries the user's feeds from
 * `FeederUtils.startOfDay(now)` up to the current moment.
 */
package com.syravan.feeder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galridor.model.User;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederApplication;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.db.FeedDatabase;

public class DataTwoFragment extends Fragment {
	private TextView time1TextView;
	private TextView time2TextView;
	private TextView ml3TextView;
	private TextView ml4TextView;
	User user;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Mode 1 binds only the time views and any other mode binds only the ml views, so the
		// other pair stays null.
		if(FeederUtils.defaultMode==1){
			View v = inflater.inflate(AppResources.Layouts.data_two1, null);
			time1TextView = (TextView) v.findViewById(AppResources.Ids.time1TextView);
			time2TextView = (TextView) v.findViewById(AppResources.Ids.time2TextView);
			
			return v;
		}else{
			View v = inflater.inflate(AppResources.Layouts.data_two, null);
			ml3TextView = (TextView) v.findViewById(AppResources.Ids.ml3TextView);
			ml4TextView = (TextView) v.findViewById(AppResources.Ids.ml4TextView);
			
			return v;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before `onResume`, which passes `user.getId()` to the query.
		user = ((FeederApplication)getActivity().getApplication()).getCurrentUser();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		long now = System.currentTimeMillis();
		
		FeedDatabase db = FeedDatabase.getInstance(getActivity());
		// The window runs from the start of today, as computed by `FeederUtils.startOfDay`, to the
		// current millisecond.
		db.getFeeds(FeederUtils.startOfDay(now), now, user.getId(), null);
	}
	
}
