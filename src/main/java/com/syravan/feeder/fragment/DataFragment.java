/*
 * Shows a data menu with three list entries, each of which starts its own activity when tapped.
 * `onCreateView` sets the title, content layout and top colour around `initViews`, which wires
 * each entry to the single `onClick`.
 */
package com.syravan.feeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galridor.common.view.ListItem;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.act.data.FeedAnalyzeActivity;
import com.syravan.feeder.act.data.FeedStatActivity;
import com.syravan.feeder.act.data.MilkRecordActivity;
import com.syravan.feeder.base.BaseFragment;

public class DataFragment extends BaseFragment implements View.OnClickListener {
	private ListItem milkRecordItem;
	private ListItem feedStatItem;
	private ListItem feedAnalyzeItem;
	
	/**
	 * The string is stored under the key "argument" in the fragment's arguments bundle, which
	 * Android keeps when it re-creates the fragment.
	 */
	public static DataFragment newInstance(String arg){
		DataFragment dataFragment = new DataFragment();
		Bundle bundle = new Bundle();
		bundle.putString("argument", arg);
		dataFragment.setArguments(bundle);
		return dataFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		setTitleRes(AppResources.Strings.data);
		setContentLayout(AppResources.Layouts.feeder_data2);
		
		// `initViews` runs after `setContentLayout` and looks up all three entries in `v`.
		initViews(v);
		
		setTopBackgroundColor(getResources().getColor(AppResources.Colors.mainColor));
		
		return v;
	}
	
	public void initViews(View v){
		// The ids do not follow the entry names. `urine_point_distribution_rl` opens
		// `MilkRecordActivity`, `urine_statistics_rl` opens `FeedStatActivity` and
		// `point_prediction` opens `FeedAnalyzeActivity`.
		milkRecordItem = (ListItem) v.findViewById(AppResources.Ids.urine_point_distribution_rl);
		milkRecordItem.setOnClickListener(this);
		
		feedStatItem = (ListItem) v.findViewById(AppResources.Ids.urine_statistics_rl);
		feedStatItem.setOnClickListener(this);
				
		feedAnalyzeItem = (ListItem) v.findViewById(AppResources.Ids.point_prediction);
		feedAnalyzeItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		Intent intent = null;
		
		if(id == AppResources.Ids.urine_statistics_rl){
			intent = new Intent(getActivity(), FeedStatActivity.class);
		}
		else if(id == AppResources.Ids.point_prediction){
			intent = new Intent(getActivity(), FeedAnalyzeActivity.class);
		}
		else if(id == AppResources.Ids.urine_point_distribution_rl){
			intent = new Intent(getActivity(), MilkRecordActivity.class);
		}
		
		// A click from any other view leaves `intent` null, so nothing is started.
		if(intent == null) return;
		
		startActivity(intent);
	}
	
}
