/*
 * Lets the user pick one of five alarm sounds, saving the choice and playing a preview of it. Each
 * row tap checks its own checkbox, clears the other four, stores the row index with
 * SessionManager.setAlarmSound and plays the SessionManager.soundIds entry at that index. The
 * checkbox listeners set up in initViews turn the boxes into a single visible checkmark: whichever
 * becomes checked stays visible and the rest are hidden. onResume marks the stored choice when the
 * screen appears, and onPause stops any preview still playing.
 */
package com.syravan.thermometer.act.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import cn.galridor.common.util.RingtonePlayer;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleBaseActivity;

public class AlarmvoiceActivity extends BleBaseActivity implements
		OnClickListener {

	private int selectedVoice = 0;

	/**
	 * The boxes act as markers only; selection is driven by taps on the rows, and the one visible
	 * box shows the current choice.
	 */
	private CheckBox voiceOneCheck, voiceTwoCheck, voiceThreeCheck,voiceFourCheck,voiceFiveCheck;

	private RelativeLayout voiceOneLayout, voiceTwoLayout, voiceThreeLayout,voiceFourLayout,voiceFiveLayout;

	/**
	 * Row n, counting from zero, stores n and plays soundIds[n], so soundIds needs at least five
	 * entries; for example, the third row stores 2 and previews soundIds[2].
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResource.IdRes.voice_one_rl) {
			// Unchecking the other boxes does nothing visible by itself, because the listeners act
			// only on a change to checked; setting the tapped row's box to true is what hides the
			// other four.
			voiceOneCheck.setChecked(true);
			voiceTwoCheck.setChecked(false);
			voiceThreeCheck.setChecked(false);
			voiceFourCheck.setChecked(false);
			voiceFiveCheck.setChecked(false);
			// The index is saved before the preview starts, so the stored choice is already in
			// place even if the play call throws.
			SessionManager.setAlarmSound(this, 0);
			soundPlayer.play(SessionManager.soundIds[0]);
		} else if (id == AppResource.IdRes.voice_two_rl) {
			voiceOneCheck.setChecked(false);
			voiceTwoCheck.setChecked(true);
			voiceThreeCheck.setChecked(false);
			voiceFourCheck.setChecked(false);
			voiceFiveCheck.setChecked(false);
			SessionManager.setAlarmSound(this, 1);
			soundPlayer.play(SessionManager.soundIds[1]);
		}else if (id == AppResource.IdRes.voice_three_rl) {
			voiceOneCheck.setChecked(false);
			voiceTwoCheck.setChecked(false);
			voiceThreeCheck.setChecked(true);
			voiceFourCheck.setChecked(false);
			voiceFiveCheck.setChecked(false);
			SessionManager.setAlarmSound(this, 2);
			soundPlayer.play(SessionManager.soundIds[2]);
		}else if (id == AppResource.IdRes.voice_four_rl) {
			voiceOneCheck.setChecked(false);
			voiceTwoCheck.setChecked(false);
			voiceThreeCheck.setChecked(false);
			voiceFourCheck.setChecked(true);
			voiceFiveCheck.setChecked(false);
			SessionManager.setAlarmSound(this, 3);
			soundPlayer.play(SessionManager.soundIds[3]);
		}else if (id == AppResource.IdRes.voice_five_rl) {
			voiceOneCheck.setChecked(false);
			voiceTwoCheck.setChecked(false);
			voiceThreeCheck.setChecked(false);
			voiceFourCheck.setChecked(false);
			voiceFiveCheck.setChecked(true);
			SessionManager.setAlarmSound(this, 4);
			soundPlayer.play(SessionManager.soundIds[4]);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.alarm_voice);
		setTitle(AppResource.StringIds.alarm_song);
		initViews();
	}

	/**
	 * Created while the activity is constructed, before onCreate, and shared by every row tap;
	 * each play call hands it one entry of soundIds.
	 */
	RingtonePlayer soundPlayer = new RingtonePlayer(this);
	
	@Override
	protected void onPause() {
		super.onPause();

		// Stops the preview when the screen loses the foreground so it does not keep sounding
		// after the user leaves.
		soundPlayer.stop();

		int selectedVoice = SessionManager.getIntPreference(this,
				"ALARM_SOUND");

		if (this.selectedVoice != selectedVoice) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the stored box is set to checked; its listener then hides the other four.
		// setChecked fires the listener only when the state actually changes, so a box that is
		// already checked keeps its current visibility. A stored value outside 0 to 4 checks no
		// box.
		int selectedVoice = SessionManager.getIntPreference(this,
				"ALARM_SOUND");

		if (selectedVoice == 0) {
			voiceOneCheck.setChecked(true);
		} else if (selectedVoice == 1) {
			voiceTwoCheck.setChecked(true);
		}else if (selectedVoice == 2) {
			voiceThreeCheck.setChecked(true);
		}else if (selectedVoice == 3) {
			voiceFourCheck.setChecked(true);
		}else if (selectedVoice == 4) {
			voiceFiveCheck.setChecked(true);
		}

	}

	/**
	 * Must run after setContentView in onCreate, since every view is found in the inflated layout;
	 * onResume relies on the boxes bound here.
	 */
	public void initViews() {

		voiceOneCheck = (CheckBox) findViewById(AppResource.IdRes.voice_one_ck);
		voiceTwoCheck = (CheckBox) findViewById(AppResource.IdRes.voice_two_ck);
		voiceThreeCheck = (CheckBox) findViewById(AppResource.IdRes.voice_three_ck);
		voiceFourCheck = (CheckBox) findViewById(AppResource.IdRes.voice_four_ck);
		voiceFiveCheck = (CheckBox) findViewById(AppResource.IdRes.voice_five_ck);

		voiceOneLayout = (RelativeLayout) findViewById(AppResource.IdRes.voice_one_rl);
		voiceTwoLayout = (RelativeLayout) findViewById(AppResource.IdRes.voice_two_rl);
		voiceThreeLayout = (RelativeLayout) findViewById(AppResource.IdRes.voice_three_rl);
		voiceFourLayout = (RelativeLayout) findViewById(AppResource.IdRes.voice_four_rl);
		voiceFiveLayout = (RelativeLayout) findViewById(AppResource.IdRes.voice_five_rl);

		voiceOneLayout.setOnClickListener(this);
		voiceTwoLayout.setOnClickListener(this);
		voiceThreeLayout.setOnClickListener(this);
		voiceFourLayout.setOnClickListener(this);
		voiceFiveLayout.setOnClickListener(this);

		// Each of the five listeners below does the same work for its own box: on becoming checked
		// it shows itself and hides the other four. Unchecking changes nothing, so a hidden box
		// stays hidden until its own row is tapped.
		voiceOneCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

						if (isChecked) {
							voiceOneCheck.setVisibility(View.VISIBLE);
							voiceTwoCheck.setVisibility(View.GONE);
							voiceThreeCheck.setVisibility(View.GONE);
							voiceFourCheck.setVisibility(View.GONE);
							voiceFiveCheck.setVisibility(View.GONE);
						}

					}

				});

		voiceTwoCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

						if (isChecked) {
							voiceOneCheck.setVisibility(View.GONE);
							voiceTwoCheck.setVisibility(View.VISIBLE);
							voiceThreeCheck.setVisibility(View.GONE);
							voiceFourCheck.setVisibility(View.GONE);
							voiceFiveCheck.setVisibility(View.GONE);
						}

					}

				});
		
		voiceThreeCheck
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

				if (isChecked) {
					voiceOneCheck.setVisibility(View.GONE);
					voiceTwoCheck.setVisibility(View.GONE);
					voiceThreeCheck.setVisibility(View.VISIBLE);
					voiceFourCheck.setVisibility(View.GONE);
					voiceFiveCheck.setVisibility(View.GONE);
				}

			}

		});

		// Same pattern for the fourth and fifth boxes; adding a sound row would need its own
		// listener that names every box.
		voiceFourCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				if (isChecked) {
					voiceOneCheck.setVisibility(View.GONE);
					voiceTwoCheck.setVisibility(View.GONE);
					voiceThreeCheck.setVisibility(View.GONE);
					voiceFourCheck.setVisibility(View.VISIBLE);
					voiceFiveCheck.setVisibility(View.GONE);
				}

			}

		});

		voiceFiveCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				if (isChecked) {
					voiceOneCheck.setVisibility(View.GONE);
					voiceTwoCheck.setVisibility(View.GONE);
					voiceThreeCheck.setVisibility(View.GONE);
					voiceFourCheck.setVisibility(View.GONE);
					voiceFiveCheck.setVisibility(View.VISIBLE);
				}

			}

		});
	}

}
