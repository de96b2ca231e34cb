/*
 * Lists the current user's feed reminders and lets each row's switch turn its alarm on or off.
 * Every onResume calls refreshList, which reloads the items from FruitcupDatabase and attaches a
 * new adapter and new listeners, so changes made in FeedNoticeEditActivity appear on return. The
 * add button opens the editor without an id, which creates an item. Tapping a row opens it with
 * that row's "id", which edits the item. Long-pressing asks for confirmation, then cancels the
 * alarm, deletes the row and removes it from the list the adapter shares.
 */
package cn.galridor.fruitcup.expand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.common.view.SwitchView;
import cn.galridor.fruitcup.R;
import cn.galridor.fruitcup.database.FruitcupDatabase;
import com.syravan.feeder.model.FeedItem;
import cn.galridor.fruitcup.service.AlarmUtils;

import java.util.List;

public class FeedNoticeActivity extends BaseActivity {
	private ListView listView;
	private List<FeedItem> feedItems;

	private FeedItemAdapter adapter;

	private TextView addButton;

	/**
	 * Caches a row's four child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView time;
		public SwitchView switchView;
	}

	class FeedItemAdapter extends BaseAdapter {
		LayoutInflater inflater;
		/**
		 * This is the same list object as the activity's feedItems, so removing from feedItems in
		 * the delete handler changes what getCount and getView report.
		 */
		List<FeedItem> items;
		Context context;

		public FeedItemAdapter(Context context, List<FeedItem> items) {
			this.context = context;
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
			// The row id is only the position; click handlers get the database id through
			// feedItems.get(position).getId().
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.juicecup_notice_list_item, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon1);
				viewHolder.title = (TextView) convertView.findViewById(R.id.item_title1);
				viewHolder.time = (TextView) convertView.findViewById(R.id.item_title2);
				viewHolder.switchView = (SwitchView) convertView.findViewById(R.id.item_icon2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final FeedItem feedItem = items.get(position);
			// Every row shows the same icon; only title, time and switch vary per item.
			viewHolder.icon.setImageResource(R.drawable.feedingbottle4);
			viewHolder.title.setText(feedItem.getTitle());
			viewHolder.time.setText(feedItem.getAlarm_time());
			// Only used == 1 shows the switch on; any other value shows it off.
			if (feedItem.getUsed() == 1)
				viewHolder.switchView.setOn(true);
			else
				viewHolder.switchView.setOn(false);
			// Copied into a final local so the anonymous listener can reach the holder.
			final ViewHolder holder = viewHolder;
			// A new listener is attached on every bind, replacing the one from the row's previous
			// item, so a recycled row always acts on the item it currently shows.
			viewHolder.switchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order: flip the flag in memory, toggle the switch, persist, then schedule or
					// cancel by the new value; e.g. used 1 becomes 0, the switch goes off, the row
					// is updated and the alarm cancelled.
					if (feedItem.getUsed() == 1) {
						feedItem.setUsed(0);
					} else {
						feedItem.setUsed(1);
					}
					holder.switchView.toggle();
					FruitcupDatabase.getInstance(FeedNoticeActivity.this).updateFeedItem(feedItem);

					if (feedItem.getUsed() == 1) {
						AlarmUtils.setAlarmForItem(FeedNoticeActivity.this, feedItem);
					} else {
						AlarmUtils.cancelAlarmForItem(FeedNoticeActivity.this, feedItem);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juicecup_notice);
		setTitle(R.string.feed_notice);

		addButton = (TextView) findViewById(R.id.tv_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedNoticeActivity.this, FeedNoticeEditActivity.class);
				// Request code 1 is not inspected; the list refresh comes from onResume when the
				// editor closes.
				startActivityForResult(intent, 1);
			}
		});

		listView = (ListView) findViewById(R.id.listView);
	}

	private void refreshList() {
		// user comes from BaseActivity; only that user's items are loaded.
		feedItems = FruitcupDatabase.getInstance(this).listFeedItems(user.getId());
		adapter = new FeedItemAdapter(this, feedItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int itemId = feedItems.get(position).getId();
				Intent intent = new Intent(FeedNoticeActivity.this, FeedNoticeEditActivity.class);
				// The editor switches to edit mode by the presence of this extra.
				intent.putExtra("id", itemId);
				startActivityForResult(intent, 1);
			}
		});
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id) {
				// The first button confirms the delete; the second does nothing and the dialog
				// just closes.
				DialogManager dialogHelper = new DialogHelper();
				dialogHelper.showHintDialog(FeedNoticeActivity.this, 0, getString(R.string.del_tips));
				dialogHelper.setButtonListener(new DialogManager.DialogButtonListener() {
					@Override
					public void onSecondButtonClick(View view) {

					}

					@Override
					public void onFirstButtonClick(View view) {
						// position is the one captured at long-press time; the alarm is cancelled
						// before the row is deleted by its id (as a string) and user id, then the
						// shared list and adapter are updated.
						FeedItem item = feedItems.get(position);
						int itemId = item.getId();
						AlarmUtils.cancelAlarmForItem(FeedNoticeActivity.this, item);
						FruitcupDatabase.getInstance(FeedNoticeActivity.this).deleteFeedItem(itemId + "", user.getId());
						feedItems.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
				return true;
			}
		});
		finishSetup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refreshList runs on every resume, including the first after onCreate, which only finds
		// views.
		refreshList();
	}

}
