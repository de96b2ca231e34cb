/*
 * Form for creating or editing one feed reminder: time from hour and minute pickers, title, sound,
 * daily repeat and vibrate. The "id" extra picks the mode: edit loads the stored item and fills
 * the form, add starts blank. The save button checks the title, fills a FeedItem, schedules its
 * alarm, writes it to FruitcupDatabase and finishes. The sound row opens NoticeItemSettingActivity
 * with request code 2, and its result becomes soundPos. As a TaskRunner.TaskCallback, its
 * background step loads a ringtone list into the static ringtones, which onDestroy clears.
 */
package cn.galridor.fruitcup.expand;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.util.RingtoneLoader;
import cn.galridor.common.util.TaskRunner;
import cn.galridor.common.view.ListItem;
import cn.galridor.common.view.PickerView;
import cn.galridor.fruitcup.FeedUtils;
import cn.galridor.fruitcup.R;
import cn.galridor.fruitcup.database.FruitcupDatabase;
import com.syravan.feeder.model.FeedItem;
import cn.galridor.fruitcup.service.AlarmUtils;

import java.util.List;

public class FeedNoticeEditActivity extends BaseActivity implements View.OnClickListener, TaskRunner.TaskCallback {
	private PickerView hourPicker;
	private PickerView minutePicker;
	private EditText titleEdit;
	private ListItem soundItem;
	private ListItem repeatItem;
	private ListItem vibrateItem;

	/**
	 * Database id of the item in edit mode; stays 0 when adding.
	 */
	private int noticeId = 0;
	/**
	 * Index into FeedUtils.ringtoneNames; stored on the item with setSound.
	 */
	private int soundPos = 0;

	private FeedItem feedItem;

	protected static List<Ringtone> ringtones;
	/**
	 * 0 is add, 1 is edit; set once in onCreate.
	 */
	private int mode = 0;

	@Override
	public void onPreExecute() {
	}

	@Override
	public void doInBackground() {
		// The type flags are OR'd together so one call asks for ringtone, notification and alarm
		// sounds at once.
		ringtones = new RingtoneLoader(this).getRingtoneList(RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION
				| RingtoneManager.TYPE_ALARM);
	}

	@Override
	public void onPostExecute() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			Log.d("lx", requestCode + "");
			break;
		case 1:
			Log.d("lx", requestCode + "");
			break;
		case 2:
			Log.d("lx", "requestCode " + requestCode + " resultCode " + resultCode);
			// the sound picker returns the chosen position as its result code
			soundPos = resultCode;
			// The picker sets its result both when it opens and on each tap, so leaving it without
			// choosing still returns the position it was given as sound_pos.
			soundItem.setTitle2Text(getString(FeedUtils.ringtoneNames[soundPos]));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_sound:
			Intent intent = new Intent(this, NoticeItemSettingActivity.class);
			// The current choice is passed so the picker marks it as selected.
			intent.putExtra("sound_pos", soundPos);
			startActivityForResult(intent, 2);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juicecup_notice_edit);

		if (getIntent() != null && getIntent().hasExtra("id")) {
			noticeId = getIntent().getIntExtra("id", 0);
			setTitle(R.string.edit_notice);
			mode = 1;
		} else {
			setTitle(R.string.add_notice);
			mode = 0;
		}

		setRightButtonText(getResources().getString(R.string.save));
		setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 1) {
					// The blank check trims, but the title is stored untrimmed.
					if (titleEdit.getText().toString().trim().equals("")) {
						Toast.makeText(FeedNoticeEditActivity.this, R.string.input_title, Toast.LENGTH_SHORT).show();
						return;
					}
					// The old alarm is cancelled while the item still has its old values, then
					// rescheduled with the new ones; the database is updated last.
					AlarmUtils.cancelAlarmForItem(FeedNoticeEditActivity.this, feedItem);
					// Joined with ':'; loading in edit mode splits on ':' and expects exactly this
					// form.
					feedItem.setAlarm_time(hourPicker.getValue() + ":" + minutePicker.getValue());

					// Empty means no repeat; with repeat on it becomes seven '1' characters, and
					// only that exact string turns the switch back on when loading.
					feedItem.setAlarm_days("");
					if (repeatItem.switchOn) {
						feedItem.setAlarm_days("1111111");
					}

					feedItem.setTitle(titleEdit.getText().toString());
					feedItem.setSound(soundPos);
					feedItem.setVibrate(vibrateItem.switchOn ? 1 : 0);
					AlarmUtils.setAlarmForItem(FeedNoticeEditActivity.this, feedItem);

					FruitcupDatabase.getInstance(FeedNoticeEditActivity.this).updateFeedItem(feedItem);
				} else {
					if (titleEdit.getText().toString().trim().equals("")) {
						Toast.makeText(FeedNoticeEditActivity.this, R.string.input_title, Toast.LENGTH_SHORT).show();
						return;
					}

					// New items start enabled (used 1) and are saved first, so the generated id is
					// set on the item before setAlarmForItem uses it.
					feedItem = new FeedItem();
					feedItem.setUser_id(user.getId());
					feedItem.setAlarm_time(hourPicker.getValue() + ":" + minutePicker.getValue());

					feedItem.setAlarm_days("");
					if (repeatItem.switchOn) {
						feedItem.setAlarm_days("1111111");
					}

					feedItem.setTitle(titleEdit.getText().toString());
					feedItem.setSound(soundPos);
					feedItem.setVibrate(vibrateItem.switchOn ? 1 : 0);
					feedItem.setUsed(1);

					long id = FruitcupDatabase.getInstance(FeedNoticeEditActivity.this).saveFeedItem(feedItem);
					feedItem.setID((int) id);
					AlarmUtils.setAlarmForItem(FeedNoticeEditActivity.this, feedItem);
				}
				FeedNoticeEditActivity.this.finish();
			}
		});

		hourPicker = (PickerView) findViewById(R.id.hour_pickview);
		minutePicker = (PickerView) findViewById(R.id.min_pickview);

		minutePicker.setDataType(2);
		titleEdit = (EditText) findViewById(R.id.editText_title);
		soundItem = (ListItem) findViewById(R.id.notice_sound);
		repeatItem = (ListItem) findViewById(R.id.notice_repeat);
		vibrateItem = (ListItem) findViewById(R.id.notice_vibrate);

		soundItem.setOnClickListener(this);

		if (mode == 1) {
			// The item is looked up by id as a string together with the user id.
			feedItem = FruitcupDatabase.getInstance(this).findFeedItem(noticeId + "", user.getId());
			String[] times = feedItem.getAlarm_time().split(":");
			hourPicker.setValue(times[0]);
			minutePicker.setValue(times[1]);
			titleEdit.setText(feedItem.getTitle());
			soundPos = feedItem.getSound();

			Log.d("lx", "sound_pos " + soundPos);
			soundItem.setTitle2Text(getString(FeedUtils.ringtoneNames[soundPos]));

			// The repeat switch is only ever turned on here; otherwise it keeps its layout
			// default.
			if (feedItem.getAlarm_days().equals("1111111"))
				repeatItem.setIsSwitchOn(true);
			vibrateItem.setIsSwitchOn(feedItem.getVibrate() == 1 ? true : false);
		}

		finishSetup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static list filled by doInBackground.
		ringtones = null;
	}
}
