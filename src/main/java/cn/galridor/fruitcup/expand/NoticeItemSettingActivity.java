/*
 * Lets the user pick a reminder sound from FeedUtils.ringtoneNames, playing a preview of each
 * choice, and returns the chosen index as the activity result code. onCreate reads the incoming
 * "sound_pos", marks it and sets it as the result at once. Each tap updates selectedPos, redraws
 * the list, stops any preview, plays the new one and resets the result. Position 0 previews the
 * system alarm ringtone and other positions use RingtonePlayer. stopPreview halts both, and
 * onDestroy also releases the player.
 */
package cn.galridor.fruitcup.expand;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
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
import cn.galridor.common.util.RingtonePlayer;
import cn.galridor.common.util.RingtoneLoader;
import cn.galridor.fruitcup.FeedUtils;
import cn.galridor.fruitcup.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeItemSettingActivity extends BaseActivity {
	/**
	 * Built at field initialisation with this activity as its context.
	 */
	RingtoneLoader ringtoneLoader = new RingtoneLoader(this);
	/**
	 * Keeps the system ringtone started for position 0 so stopPreview can stop it later.
	 */
	Ringtone previewRingtone = null;
	private RingtonePlayer ringtonePlayer;

	private List<String> soundNames;
	/**
	 * Shared by activity and adapter: setSelectedPosition and the click handler write it, and
	 * getView reads it to mark the chosen row.
	 */
	private int selectedPos = 0;

	private ListView listView;
	private SoundListAdapter adapter;

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView subtitle;
		ImageView checkIcon;
	}

	class SoundListAdapter extends BaseAdapter {
		private Context context;
		private List<String> names;

		public SoundListAdapter(Context context, List<String> names) {
			this.context = context;
			this.names = names;
		}

		public void setSelectedPosition(int pos) {
			selectedPos = pos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			// Neither value is used; the click handler works from position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.juicecup_notice_setting_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.item_icon1);
				holder.title = (TextView) convertView.findViewById(R.id.item_title1);
				holder.subtitle = (TextView) convertView.findViewById(R.id.item_title2);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_icon2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Icon and subtitle are hidden on every bind because rows show only the sound name.
			holder.icon.setVisibility(View.GONE);
			holder.subtitle.setVisibility(View.GONE);
			holder.title.setText(names.get(position));

			// Only the row matching selectedPos gets black text and the check; every other row is
			// reset to gray and hidden, which clears state left on recycled views. E.g. tapping
			// row 2 after row 0 redraws both.
			if (position == selectedPos) {
				holder.title.setTextColor(context.getResources().getColor(R.color.black));
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.gray));
				holder.checkIcon.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Stops the system-ringtone preview and the sound preview; ringtonePlayer is released
	 * separately in onDestroy.
	 */
	private void stopPreview() {
		// The ringtone is stopped only when present and playing; ringtonePlayer.stop is called
		// regardless.
		if (previewRingtone != null && previewRingtone.isPlaying()) {
			previewRingtone.stop();
		}
		ringtonePlayer.stop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juicecup_notice_item_setting);

		Intent intent = getIntent();
		if (intent != null) {
			// Falls back to 0 when the extra is missing.
			selectedPos = getIntent().getIntExtra("sound_pos", 0);
		}
		setTitle(R.string.notice_song);
		ringtonePlayer = new RingtonePlayer(this);

		// the selected position is handed back as the result code
		setResult(selectedPos);

		soundNames = new ArrayList<String>();

		for (int i = 0; i < FeedUtils.ringtoneNames.length; i++) {
			// ringtoneNames holds string resource ids, resolved here into display text.
			soundNames.add(getString(FeedUtils.ringtoneNames[i]));
		}

		listView = (ListView) findViewById(R.id.notice_listView);
		adapter = new SoundListAdapter(this, soundNames);
		// Sets selectedPos again and notifies before the adapter is attached to the list.
		adapter.setSelectedPosition(selectedPos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPos = position;
				adapter.notifyDataSetChanged();

				// Position 0 previews the system alarm ringtone. Other positions play
				// FeedUtils.ringtoneSoundIds at the same index, so that array must line up with
				// ringtoneNames.
				if (position == 0) {
					// The earlier preview is stopped first so only one sound plays at a time.
					stopPreview();
					previewRingtone = ringtoneLoader.getRingtone(RingtoneManager.TYPE_ALARM);
					previewRingtone.play();
				} else {
					stopPreview();
					ringtonePlayer.play(FeedUtils.ringtoneSoundIds[position]);
				}
				// Refreshed on every tap so finishing returns the last choice.
				setResult(selectedPos);
			}
		});
		finishSetup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped before the player is released.
		stopPreview();
		ringtonePlayer.release();
	}
}
