/*
 * Shows the user's milk powder records fetched from the server. onCreate shows a progress dialog
 * and requests the records; the callback hands the reply to loadMilkRecords, which either builds
 * the record screen or shows an empty-history layout. On success each JSON record becomes a
 * MilkInfo in a list that the activity and MilkInfoAdapter share, and the first record also fills
 * the header texts. The progress dialog is dismissed on both outcomes.
 */
package com.syravan.feeder.act.data;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;

import com.syravan.feeder.AppResources.Ids;
import com.syravan.feeder.AppResources.Layouts;
import com.syravan.feeder.AppResources.Strings;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.model.MilkInfo;
import com.syravan.feeder.request.RequestManager;
import com.syravan.feeder.request.RequestManager.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MilkRecordActivity extends BleBaseActivity{
	
	private TextView brandText;
	private TextView otherText;
	private TextView brewText;
	private ListView listView;
	private List<MilkInfo> milkInfos;
	private MilkInfoAdapter adapter;
	
	/**
	 * The layout is chosen here rather than in onCreate, so no record layout exists until a reply
	 * arrives.
	 */
	private void loadMilkRecords(String result, String resultJson){
		
		if(result.equals("1")){
			
			try {
				
				// Parsing comes before setContentView, so a reply that is not a JSON array throws
				// straight to the catch and no record layout is shown.
				JSONArray jsonArray = new JSONArray(resultJson);
				int count = jsonArray.length();
				
				this.setContentView(Layouts.milk_info1);
				
				brandText = (TextView) findViewById(Ids.brand_tv);
				otherText = (TextView) findViewById(Ids.other_tv);
				brewText = (TextView) findViewById(Ids.brew_tv);
				listView = (ListView) findViewById(Ids.listView);
				milkInfos = new ArrayList<MilkInfo>();
				initViews();
				adapter = new MilkInfoAdapter(MilkRecordActivity.this, milkInfos);
				listView.setAdapter(adapter);
				
				
				for (int i = 0; i < count; i++) {
					
					JSONObject recordObject =(JSONObject) jsonArray.get(i);
					
					// Every field is read with getString, which throws if a key is missing; the
					// catch then stops the loop, keeping the records added so far but leaving the
					// header unset.
					String brandString = recordObject.getString("brand");
					String segment = recordObject.getString("segment");
					String category = recordObject.getString("category");
					String brewTemp = recordObject.getString("brewTemp");
					String spec = recordObject.getString("specification");
					String capacity = recordObject.getString("capacity");
					String desc = recordObject.getString("description");
					String createDate = recordObject.getString("createdTime");
					
					MilkInfo milkInfo = new MilkInfo();
					
					milkInfo.setBrand(brandString);
					milkInfo.setSegment(segment);
					milkInfo.setCategory(category);
					milkInfo.setBrewingTemp(brewTemp);
					milkInfo.setSpecification(spec);
					milkInfo.setCapacity(capacity);
					milkInfo.setDescription(desc);
					milkInfo.setCreateDate(createDate);
					
					milkInfos.add(milkInfo);
					// The adapter holds the same list object, so each added record becomes visible
					// after this notify.
					adapter.notifyDataSetChanged();
				}
				
				// An empty array makes get(0) throw; the catch leaves the header texts unset over
				// an empty list.
				MilkInfo milkInfo = milkInfos.get(0);
				brandText.setText(milkInfo.getBrand());
				otherText.setText(milkInfo.getSegment() + getResources().getString(Strings.segment) + " " + milkInfo.getSpecification());
				brewText.setText(getResources().getString(Strings.advice_brewingTemp) + milkInfo.getBrewingTemp() + "℃");
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs on both success and exception, so the dialog never stays open after a "1"
				// reply.
				TipDialogs.dismissProgressDialog();
			}
		
		}else {
			TipDialogs.dismissProgressDialog();
			// Any result other than "1" swaps in the empty-history layout instead of the record
			// screen.
			this.setContentLayout(Layouts.no_history);
		}
		
	}
	
	/**
	 * milkInfo items
	 */
	class MilkInfoAdapter extends BaseAdapter {

		private List<MilkInfo> milkInfos;
		private Context context;

		public MilkInfoAdapter(Context context, List<MilkInfo> milkInfos) {
			this.context = context;
			this.milkInfos = milkInfos;
		}

		@Override
		public int getCount() {
			return milkInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return milkInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			
			// A recycled row already carries its ViewHolder as its tag, so the child lookups
			// happen once per inflated row.
			if (convertView == null) {
				
				convertView = LayoutInflater.from(context).inflate(Layouts.milk_list_item, null);
				viewHolder = new ViewHolder();
				
				viewHolder.icon = (ImageView) convertView.findViewById(Ids.item_icon1);
				viewHolder.title1 = (TextView) convertView.findViewById(Ids.item_title1);
				viewHolder.title2 = (TextView) convertView.findViewById(Ids.item_title2);
				viewHolder.title3 = (TextView) convertView.findViewById(Ids.item_title3);
				viewHolder.title4 = (TextView) convertView.findViewById(Ids.item_title4);
				viewHolder.title5 = (TextView) convertView.findViewById(Ids.item_title5);
				
				convertView.setTag(viewHolder);
				
			}else {
				viewHolder= (ViewHolder) convertView.getTag();
				
			}
			
			MilkInfo milkInfo = milkInfos.get(position);
			
			// Rows use the same text format as the header: brand, then segment with its label and
			// the specification, then the brewing temperature in ℃.
			viewHolder.title1.setText(milkInfo.getBrand());
			viewHolder.title2.setText(milkInfo.getSegment() + getResources().getString(Strings.segment) + " " + milkInfo.getSpecification());
			viewHolder.title3.setText(getResources().getString(Strings.advice_brewingTemp) + milkInfo.getBrewingTemp() + "℃");
			milkInfo.getCreateDate();
			return convertView;
		}
		
		
	}
	
	/**
	 * Caches one row's child views so getView can rebind a recycled row without searching for them
	 * again.
	 */
	static class ViewHolder{
		
		ImageView icon;
		TextView title1, title2, title3, title4, title5;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(Strings.other_stat);
	
		// The dialog stays up until loadMilkRecords dismisses it in either branch.
		TipDialogs.showProgressDialog(this, getString(Strings.watting));
		RequestManager rm = RequestManager.getInstance();
		rm.fetchMilkPowderRecord(new ResultCallback() {

			
			@Override
			public void onResult(String result, Object resultJson) {
				
				loadMilkRecords(result, (String) resultJson);
			}
		});
		
	}

	
}
