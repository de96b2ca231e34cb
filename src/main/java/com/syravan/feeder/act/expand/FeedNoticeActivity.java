package com.syravan.feeder.act.expand;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.view.SwitchView;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.service.AlarmScheduler;

import java.util.List;

/**
 * 每日提醒列表：每条提醒一个开关，打开时设定闹钟，关闭时取消
 */
public class FeedNoticeActivity extends BleBaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppResources.Strings.feeder_feeding_notices);
		setContentView(AppResources.Layouts.feeder_feed_notice);
		listView = (ListView) findViewById(AppResources.Ids.notice_listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<FeedItem> feedItems = FeedDatabase.getInstance(this).getFeedItems(user.getId());
		listView.setAdapter(new FeedItemAdapter(this, feedItems));
	}

	class FeedItemAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<FeedItem> items;

		public FeedItemAdapter(Context context, List<FeedItem> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(AppResources.Layouts.feeder_feed_notice_item, null);
			}
			final FeedItem feedItem = items.get(position);
			((TextView) convertView.findViewById(AppResources.Ids.item_title1)).setText(feedItem.getTitle());
			((TextView) convertView.findViewById(AppResources.Ids.item_title2)).setText(feedItem.getAlarm_time());
			final SwitchView switchView = (SwitchView) convertView.findViewById(AppResources.Ids.swichView);
			switchView.setOn(feedItem.getUsed() == 1);
			switchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					feedItem.setUsed(feedItem.getUsed() == 1 ? 0 : 1);
					switchView.toggle();
					FeedDatabase.getInstance(FeedNoticeActivity.this).updateFeedItem(feedItem);
					if (feedItem.getUsed() == 1) {
						AlarmScheduler.scheduleFeedAlarm(FeedNoticeActivity.this, feedItem);
					} else {
						AlarmScheduler.cancelFeedAlarm(FeedNoticeActivity.this, feedItem);
					}
				}
			});
			return convertView;
		}
	}
}
