/*
 * Lists the current user's feed postures and disinfection records from the last three days in two
 * `ListView`s. `onCreate` caches the user. Each `onResume` re-queries `FeedDatabase` and installs
 * new adapters. It then posts a `Runnable` that caps the posture list's height. The two adapters
 * inflate different row layouts but share one `ViewHolder` type.
 */
package com.syravan.feeder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.model.User;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederApplication;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.model.Disinfection;
import com.syravan.feeder.model.FeedPosture;

import java.util.ArrayList;
import java.util.List;

public class DataThreeFragment extends Fragment {
	User user;
	
	private TextView totalTextView;
	private TextView emptyTextView;
	private ListView postureListView;
	private ListView disinfectionListView;
	private List<FeedPosture> postures;
	private List<Disinfection> disinfections;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(AppResources.Layouts.data_three, null);
		
		totalTextView = (TextView) v.findViewById(AppResources.Ids.totalTextView);
		emptyTextView = (TextView) v.findViewById(AppResources.Ids.emptyTextView);
		postureListView = (ListView) v.findViewById(AppResources.Ids.data1ListView);
		disinfectionListView = (ListView) v.findViewById(AppResources.Ids.data2ListView);
		
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before `onResume`, whose queries use `user.getId()`.
		user = ((FeederApplication)getActivity().getApplication()).getCurrentUser();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		postures = new ArrayList<FeedPosture>();
		
		long now = System.currentTimeMillis();
		FeedDatabase db = FeedDatabase.getInstance(getActivity());
		
		// This is int arithmetic: 24*60*60*1000*3 is 259,200,000, which fits in an int, and is
		// then subtracted from the long `now`.
		postures = db.getFeedPostures(now - 24 * 60 * 60 * 1000 * 3, now, user.getId(), null);
		
		disinfections = new ArrayList<Disinfection>();
		disinfections = FeedDatabase.getInstance(getActivity()).getDisinfections(now - 24 * 60 * 60 * 1000 * 3, now, user.getId(), null);
		
		postureListView.setAdapter(new FeedPostureAdapter(getActivity(), postures));
		disinfectionListView.setAdapter(new DisinfectionAdapter(getActivity(), disinfections));
		
		// The empty text follows the disinfection list only. Posture results do not affect it.
		if(disinfections.size() > 0) {
			emptyTextView.setVisibility(View.GONE);
		}
		else {
			emptyTextView.setVisibility(View.VISIBLE);
		}
		
		// The `Runnable` runs on a later pass of the looper after this method returns. With more
		// than two postures, the list's width is set to match its parent and its height to two
		// item heights, so a 60.5 px item height gives (int)60.5 * 2 = 120.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(postures.size() > 2) {
					ViewGroup.LayoutParams lp = postureListView.getLayoutParams();
					lp.width = -1;
					lp.height = (int)getResources().getDimension(AppResources.Dimens.list_item_height) * 2;
					postureListView.setLayoutParams(lp);
				}
			}
		});
		
	}
	
	/**
	 * Rows are inflated from `list_item3` only when no recycled view is offered. Their child views
	 * are cached in a `ViewHolder` kept in the row's tag. Each position writes only `title3` and
	 * `title4`, both from the posture's time.
	 */
	class FeedPostureAdapter extends BaseAdapter {
		private Context context;
		private List<FeedPosture> postures;
		public FeedPostureAdapter(Context context, List<FeedPosture> postures) {
			this.context = context;
			this.postures = postures;
		}
		
		@Override
		public int getCount() {
			return postures.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(AppResources.Layouts.list_item3, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(AppResources.Ids.item_icon1);
				holder.title1 = (TextView) convertView.findViewById(AppResources.Ids.item_title1);
				holder.title2 = (TextView) convertView.findViewById(AppResources.Ids.item_title2);
				holder.title3 = (TextView) convertView.findViewById(AppResources.Ids.item_title3);
				holder.title4 = (TextView) convertView.findViewById(AppResources.Ids.item_title4);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			FeedPosture posture = postures.get(position);
			
			holder.title3.setText(FeederUtils.formatDate(FeederUtils.TIME_FORMAT, posture.getTime()));
			holder.title4.setText(FeederUtils.formatDate(FeederUtils.DATE_TIME_FORMAT, posture.getTime()));
			
			return convertView;
		}
	}
	
	class DisinfectionAdapter extends BaseAdapter {
		private Context context;
		private List<Disinfection> disinfections;
		public DisinfectionAdapter(Context context, List<Disinfection> disinfections) {
			this.context = context;
			this.disinfections = disinfections;
		}
		
		@Override
		public int getCount() {
			return disinfections.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(AppResources.Layouts.list_item4, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(AppResources.Ids.item_icon1);
				holder.title1 = (TextView) convertView.findViewById(AppResources.Ids.item_title1);
				holder.title2 = (TextView) convertView.findViewById(AppResources.Ids.item_title2);
				holder.title3 = (TextView) convertView.findViewById(AppResources.Ids.item_title3);
				holder.title4 = (TextView) convertView.findViewById(AppResources.Ids.item_title4);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// `title1` shows the end time minus the start time in whole minutes, truncated by long
			// division: 150,000 ms gives 2.
			Disinfection disinfection = disinfections.get(position);
			
			// duration in minutes
			holder.title1.setText((disinfection.getEnd_time() - disinfection.getStart_time()) / 60000L + "");
			
			holder.title3.setText(FeederUtils.formatDate(FeederUtils.TIME_FORMAT, disinfection.getStart_time()));
			holder.title4.setText(FeederUtils.formatDate(FeederUtils.DATE_TIME_FORMAT, disinfection.getStart_time()));
			
			return convertView;
		}
	}
	
	/**
	 * Both adapters fill this holder from the same five ids, so each of their row layouts is
	 * looked up with those ids.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title1, title2, title3, title4;
	}
	
}
