/*
 * Lists the signed-in user's daily feeding reminders from FeedDatabase and keeps their alarms in
 * step with what is stored. refreshList reloads feedItems and rebuilds the adapter on every resume
 * and after adding, editing or deleting, so click positions index the latest load. The right-hand
 * text opens showEditDialog with null to add a reminder, and a tap reloads that row by id to edit
 * it. A long press asks for confirmation, then cancels the alarm, deletes the row and reloads.
 * Each row's switch flips the used flag, saves it, and schedules or cancels the alarm.
 */
package com.syravan.feeder.act.expand;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.common.view.SwitchView;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.service.AlarmScheduler;

import java.util.List;

/**
 * 每日提醒列表：每条提醒一个开关，打开时设定闹钟，关闭时取消；
 * 右上角添加，点一条编辑（标题、时间、铃声、提醒方式、再次提醒），长按删除
 */
public class FeedNoticeActivity extends BleBaseActivity {
	private ListView listView;
	/**
	 * The list most recently loaded by refreshList; the item-click handlers index it by adapter
	 * position, so it must be the same list the current adapter holds.
	 */
	private List<FeedItem> feedItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppResources.Strings.feeder_feeding_notices);
		setContentView(AppResources.Layouts.feeder_feed_notice);
		listView = (ListView) findViewById(AppResources.Ids.notice_listView);
		setRightText(getString(R.string.add_notice));
		setRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog(null);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes a row read again from the database by id and user, not the list entry
				// itself, so the dialog edits what is stored.
				showEditDialog(FeedDatabase.getInstance(FeedNoticeActivity.this)
						.getFeedItem(feedItems.get(position).getId() + "", user.getId()));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				DialogManager dialog = new DialogHelper();
				dialog.showHintDialog(FeedNoticeActivity.this, AppResources.Flags.ask, getString(R.string.del_tips));
				dialog.setButtonListener(new DialogManager.DialogButtonListener() {
					@Override
					public void onSecondButtonClick(View v) {
					}

					@Override
					public void onFirstButtonClick(View v) {
						// Cancels the alarm first, then deletes the row, then reloads the list so
						// positions match the database again.
						FeedItem item = feedItems.get(position);
						AlarmScheduler.cancelFeedAlarm(FeedNoticeActivity.this, item);
						FeedDatabase.getInstance(FeedNoticeActivity.this).deleteFeedItem(item.getId() + "", user.getId());
						refreshList();
					}
				});
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	private void refreshList() {
		feedItems = FeedDatabase.getInstance(this).getFeedItems(user.getId());
		listView.setAdapter(new FeedItemAdapter(this, feedItems));
	}

	/**
	 * Builds a spinner adapter from string resource ids in array order. A spinner's selected
	 * position is therefore an index into the given array, and that index is what the item stores
	 * as sound, vibrate and alarm_again.
	 */
	private ArrayAdapter<String> choices(int[] names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		for (int name : names) {
			adapter.add(getString(name));
		}
		return adapter;
	}

	/**
	 * 新建（item 为 null）或编辑一条提醒；保存后按新的时间和铃声重设闹钟。
	 * 铃声下标对应 FeederUtils.characterIds，0 为系统铃声
	 */
	private void showEditDialog(final FeedItem item) {
		final Dialog dialog = new Dialog(this, AppResources.Styles.no_title);
		View view = LayoutInflater.from(this).inflate(R.layout.feeder_feed_notice_edit, null);
		dialog.setContentView(view);
		final EditText titleEdit = (EditText) view.findViewById(R.id.editText_title);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		final Spinner bellSpinner = (Spinner) view.findViewById(R.id.bell_spinner);
		final Spinner soundModeSpinner = (Spinner) view.findViewById(R.id.sound_mode_spinner);
		final Spinner againSpinner = (Spinner) view.findViewById(R.id.again_spinner);
		timePicker.setIs24HourView(true);
		bellSpinner.setAdapter(choices(FeederUtils.bellIds));
		soundModeSpinner.setAdapter(choices(FeederUtils.soundModeIds));
		againSpinner.setAdapter(choices(FeederUtils.timeIds));
		if (item != null) {
			// The stored time has the form hour:minute, for example "7:05", which splits into 7
			// and 5; parseInt accepts both the unpadded hour and the padded minute.
			String[] times = item.getAlarm_time().split(":");
			titleEdit.setText(item.getTitle());
			timePicker.setCurrentHour(Integer.parseInt(times[0]));
			timePicker.setCurrentMinute(Integer.parseInt(times[1]));
			// Stored indices are used directly as spinner positions, matching how the save handler
			// writes them.
			bellSpinner.setSelection(item.getSound());
			soundModeSpinner.setSelection(item.getVibrate());
			// alarm_again is kept as a string and may be null, in which case the spinner stays on
			// its first entry.
			if (item.getAlarm_again() != null) {
				againSpinner.setSelection(Integer.parseInt(item.getAlarm_again()));
			}
		}
		view.findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedItem feedItem = item;
				// A new reminder gets the fixed alarm_days string and used set to 1, so it starts
				// switched on.
				if (feedItem == null) {
					feedItem = new FeedItem();
					feedItem.setUser_id(user.getId());
					feedItem.setAlarm_days("1111111");
					feedItem.setUsed(1);
				} else {
					// The old alarm of an existing reminder is cancelled while the item still
					// holds its old time, because a new alarm is scheduled after the changes are
					// saved.
					AlarmScheduler.cancelFeedAlarm(FeedNoticeActivity.this, feedItem);
				}
				feedItem.setTitle(titleEdit.getText().toString());
				// Only the minute goes through padTwoDigits; the hour is written as it is, so 7:05
				// in the picker is saved as "7:05" and 14:30 as "14:30".
				feedItem.setAlarm_time(timePicker.getCurrentHour() + ":" + FeederUtils.padTwoDigits(timePicker.getCurrentMinute() + ""));
				feedItem.setSound(bellSpinner.getSelectedItemPosition());
				feedItem.setVibrate(soundModeSpinner.getSelectedItemPosition());
				feedItem.setAlarm_again(againSpinner.getSelectedItemPosition() + "");
				if (item == null) {
					// 同标题同时间的提醒已存在时，saveFeedItem 只把它打开，闹钟按它的 id 设定
					FeedDatabase.getInstance(FeedNoticeActivity.this).saveFeedItem(feedItem);
					feedItem = FeedDatabase.getInstance(FeedNoticeActivity.this).findFeedItem(feedItem);
				} else {
					FeedDatabase.getInstance(FeedNoticeActivity.this).updateFeedItem(feedItem);
				}
				// Reached from both branches with the item to schedule, and only after the
				// database write; the list is then reloaded to show the saved row.
				AlarmScheduler.scheduleFeedAlarm(FeedNoticeActivity.this, feedItem);
				dialog.dismiss();
				refreshList();
			}
		});
		dialog.show();
	}

	/**
	 * Adapter over one loaded list; getItemId returns just the position, not the reminder's
	 * database id.
	 */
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
			// Rows may be recycled, so the title, time, switch state and switch listener are all
			// set again on each bind and a reused view does not keep another row's listener.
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
					// Flips used between 1 and 0 on the list entry, mirrors that on the switch,
					// saves, then sets or cancels the alarm by the new value. The list is not
					// reloaded here, so the entry itself carries the new state.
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
