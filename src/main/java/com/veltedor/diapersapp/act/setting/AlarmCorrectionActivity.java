/*
 * Lets the user pick one of three weather settings, stored through CoreSettings under the type
 * values 0, 1 and 2. The activity and its inner adapter share selectedIndex. A row click and
 * onResume both write it, and getView reads it to colour the chosen row black and show its check
 * icon. onResume reads the stored type back, so the list shows the saved choice whenever the
 * screen returns.
 */
package com.veltedor.diapersapp.act.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galridor.xuxucorelib.CoreSettings;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 尿布纠正
 *
 */
public class AlarmCorrectionActivity extends BleBaseActivity {
	/**
	 * Last value read from the stored key current_weather_type in onResume.
	 */
	private int currentWeatherType = 0 ;
	private ListView weatherListView ;
	private CorrectionAdapter adapter ;
	/**
	 * Shared with CorrectionAdapter: both the click listener and setSelected write it, and getView
	 * compares each position against it.
	 */
	private int selectedIndex = 0 ;
	/**
	 * Indexed by list position in getView, so the order must match AppUtils.weatherTitleIds, and
	 * that array may hold at most three entries or getView goes out of bounds.
	 */
	private int[] weatherIcons = new int[]{R.drawable.normal,R.drawable.damp,R.drawable.dry};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_alarm_correction);
		setTitle(R.string.alarm_correction);
		
		weatherListView = (ListView)findViewById(R.id.weather_listView);
		
		List<String> items = new ArrayList<String>();
		// Each title resource id is resolved to a string now, so the adapter holds plain text in
		// the same order as the icons.
		for(int i = 0 ; i < AppUtils.weatherTitleIds.length ; i++){
			items.add(getString(AppUtils.weatherTitleIds[i]));
		}
		adapter = new CorrectionAdapter(this, items);
		weatherListView.setAdapter(adapter);
		weatherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The highlight is redrawn before the setting is saved; positions other than 0 to
				// 2 change the highlight but store nothing.
				selectedIndex = position ;
				adapter.notifyDataSetChanged();
				if(selectedIndex == 0){
					CoreSettings.setWeatherType(AlarmCorrectionActivity.this, 0) ;
				}else if(selectedIndex == 1){
					CoreSettings.setWeatherType(AlarmCorrectionActivity.this, 1) ;
				}else if(selectedIndex == 2){
					CoreSettings.setWeatherType(AlarmCorrectionActivity.this, 2) ;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		CoreSettings.getInt(this, "current_weather_type");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stored value outside 0 to 2 leaves the selection as it was, so row 0 stays highlighted
		// on a first visit.
		currentWeatherType = CoreSettings.getInt(this, "current_weather_type") ;
		if(currentWeatherType == 0){
			adapter.setSelected(0);
		}else if(currentWeatherType == 1){
			adapter.setSelected(1);
		}else if(currentWeatherType == 2){
			adapter.setSelected(2);
		}
	}
	
	class CorrectionAdapter extends BaseAdapter {
		private List<String> items;
		private Context context;

		public CorrectionAdapter(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}
		
		/**
		 * Writes the activity's selectedIndex, not a field of the adapter, then forces all rows to
		 * redraw.
		 */
		public void setSelected(int position){
			selectedIndex = position ;
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null ;
			// Rows are reused by the ListView; views are looked up only on first inflation and
			// cached in the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.xuxu_list_item1, null);
				
				vh = new ViewHolder();
				
				vh.icon1 = (ImageView)convertView.findViewById(R.id.item_icon1);
				vh.title1 = (TextView)convertView.findViewById(R.id.item_title1);
				vh.title2 = (TextView)convertView.findViewById(R.id.item_title2);
				vh.icon2 = (ImageView)convertView.findViewById(R.id.item_icon2);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			vh.icon1.setImageResource(weatherIcons[position]);
			// This list never uses the second title line, so it is hidden on every row, recycled
			// or not.
			vh.title2.setVisibility(View.GONE);
			vh.title1.setText(items.get(position));
			// For example, after a click on position 1, row 1 turns black with its check icon and
			// rows 0 and 2 turn grey without it.
			if(position == selectedIndex){
				vh.title1.setTextColor(context.getResources().getColor(R.color.black));
				vh.icon2.setVisibility(View.VISIBLE);
			}else{
				vh.title1.setTextColor(context.getResources().getColor(R.color.gray));
				vh.icon2.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView icon1;
		TextView title1;
		TextView title2;
		ImageView icon2;
	}
}
