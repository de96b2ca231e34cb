/*
 * Shows the alarm settings menu: four tappable rows that each open a separate settings screen,
 * each paired with a label showing the currently stored choice. onCreate inflates the layout and
 * binds rows and labels through initViews, and onClick starts the screen matching the tapped row.
 * onResume reads four integer preferences through SessionManager and maps each index to a string
 * resource, so the labels refresh whenever the user comes back from a sub-screen.
 */
package com.syravan.thermometer.act.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleBaseActivity;

public class AlarmsetActivity extends BleBaseActivity implements OnClickListener {

	/**
	 * Row containers; this activity becomes their click listener in initViews.
	 */
	private RelativeLayout typeLayout, timeLayout, voiceLayout,frequencyLayout;

	/**
	 * Labels filled in onResume; they must already be bound by initViews, which onCreate runs
	 * before the first onResume.
	 */
	private TextView typeTip, timeTip, soundTip,frequencyTip;



	@Override
	public void onClick(View v) {

		// Rows are told apart by view id; an id matching none of the four branches leaves the
		// click ignored.
		int id = v.getId();

		if (id == AppResource.IdRes.alarm_type_rl) {

			startActivity(new Intent(this, AlarmTypeActivity.class));

		} else if (id == AppResource.IdRes.alarm_time_rl) {

			startActivity(new Intent(this, AlarmTimeActivity.class));

		} else if (id == AppResource.IdRes.alarm_voice_rl) {

			startActivity(new Intent(this, AlarmvoiceActivity.class));
		}else if (id == AppResource.IdRes.alarm_frequency_rl) {
			startActivity(new Intent(this, AlarmfrequencyActivity.class));
		}

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.alarm_setting);
		setTitle(AppResource.StringIds.alarm_setting);

		initViews();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Preference keys are case-sensitive; the frequency key is lowercase unlike the other
		// three, so it must be spelled exactly like this wherever that value is stored.
		int timeIndex = SessionManager.getIntPreference(this, "ALARM_TIME");
		int typeIndex = SessionManager.getIntPreference(this, "ALARM_TYPE");
		int frequencyIndex = SessionManager.getIntPreference(this, "alarm_frequency");
		int soundIndex = SessionManager.getIntPreference(this, "ALARM_SOUND");

		// Each index picks one label; a value outside the listed range matches no branch and the
		// label keeps whatever text it already had.
		if(typeIndex == 0){
			typeTip.setText(getResources().getString(AppResource.StringIds.voice));
		}else if(typeIndex == 1){
			typeTip.setText(getResources().getString(AppResource.StringIds.vibration));
		}else if(typeIndex == 2){
			typeTip.setText(getResources().getString(AppResource.StringIds.voice_vibration));
		}

		// For example, a stored time index of 2 shows the fifteen_seconds string; indexes 0 to 3
		// are handled.
		if (timeIndex == 0) {

			timeTip.setText(getResources().getString(AppResource.StringIds.five_seconds));

		} else if (timeIndex == 1) {

			timeTip.setText(getResources().getString(AppResource.StringIds.the_seconds));

		} else if (timeIndex == 2) {

			timeTip.setText(getResources().getString(AppResource.StringIds.fifteen_seconds));

		}else if(timeIndex == 3) {
			timeTip.setText(getResources().getString(AppResource.StringIds.liu_sece));
		}

		// Sound indexes 0 to 4 line up with the five rows of AlarmvoiceActivity, which stores the
		// same index through SessionManager.setAlarmSound.
		if (soundIndex == 0) {

			soundTip.setText(getResources().getString(AppResource.StringIds.music_one));

		} else if (soundIndex == 1) {

			soundTip.setText(getResources().getString(AppResource.StringIds.music_two));

		} else if (soundIndex == 2) {

			soundTip.setText(getResources().getString(AppResource.StringIds.music_three));

		}else if (soundIndex == 3) {

			soundTip.setText(getResources().getString(AppResource.StringIds.music_four));

		}else if (soundIndex == 4) {

			soundTip.setText(getResources().getString(AppResource.StringIds.music_five));

		}

		// Frequency indexes 0 to 3 map to four interval labels, from thirty_minutestime up to
		// hundredandtwenty_time.
		if(frequencyIndex==0){
			frequencyTip.setText(getResources().getString(AppResource.StringIds.thirty_minutestime));
		}else if(frequencyIndex==1){
			frequencyTip.setText(getResources().getString(AppResource.StringIds.sixty_time));
		}else if(frequencyIndex==2){
			frequencyTip.setText(getResources().getString(AppResource.StringIds.ninety_time));
		}else if(frequencyIndex==3){
			frequencyTip.setText(getResources().getString(AppResource.StringIds.hundredandtwenty_time));
		}
	}


	/**
	 * Looks up labels and rows in the inflated layout, so it must run after setContentView;
	 * registering this activity as listener routes all four row taps to onClick.
	 */
	public void initViews() {

		typeTip = (TextView) findViewById(AppResource.IdRes.alarm_type_tip);
		timeTip = (TextView) findViewById(AppResource.IdRes.alarm_time_tip);
		soundTip = (TextView) findViewById(AppResource.IdRes.alarm_sound_tip);
		frequencyTip = (TextView) findViewById(AppResource.IdRes.alarm_frequency_tip);

		frequencyLayout = (RelativeLayout) findViewById(AppResource.IdRes.alarm_frequency_rl);
		frequencyLayout.setOnClickListener(this);

		typeLayout = (RelativeLayout) findViewById(AppResource.IdRes.alarm_type_rl);
		timeLayout = (RelativeLayout) findViewById(AppResource.IdRes.alarm_time_rl);
		voiceLayout = (RelativeLayout) findViewById(AppResource.IdRes.alarm_voice_rl);

		typeLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
	}

}
