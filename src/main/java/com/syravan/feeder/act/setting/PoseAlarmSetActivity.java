/*
 * Toggles the device's posture alarm from a switch. A tap is refused with a tip when not
 * connected. Otherwise a loading helper sends the on or off command, then a read-back command.
 * When the helper hides, the stored ALARM_ANGEL_SWITCH preference is compared with the requested
 * value to decide whether the switch flips and which result tip appears.
 */
package com.syravan.feeder.act.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.util.LoadingHelper;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BleBaseActivity;
import cn.galridor.common.view.SwitchView;

public class PoseAlarmSetActivity extends BleBaseActivity {

	private SwitchView switchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layouts.feeder_pose_set);
		setTitle(AppResources.Strings.pos_switch);
		switchView = (SwitchView) findViewById(AppResources.Ids.swichView);

		switchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!bleService.isConnected()) {
					Context context = PoseAlarmSetActivity.this;
					TipDialogs.showTip(context, AppResources.Flags.fail,
							getResources().getString(AppResources.Strings.not_connected));
					return;
				}

				// The command follows the switch's current state: off sends 2101 and expects a
				// stored 1, on sends 2100 and expects 0. The read-back command is 22 in both
				// cases.
				String command = "2101";
				String readBackCommand = "22";
				int value = 1;
				if (switchView.isOn()) {
					command = "2100";
					readBackCommand = "22";
					value = 0;
				}
				showPoseAlarmConfirm(PoseAlarmSetActivity.this, command, readBackCommand, value);
			}
		});

		// The switch starts from the last stored value, where 1 means on and any other value means
		// off.
		boolean flag = FeederUtils.getIntPref(this, "ALARM_ANGEL_SWITCH") == 1;
		switchView.setOn(flag);
	}

	private void showPoseAlarmConfirm(final Context context, final String command, final String readBackCommand, final int value) {
		new LoadingHelper(context)
				.show(new LoadingHelper.LoadingCallback() {
					@Override
					public void onPrepare() {
						bleService.sendCommand(command);
					}

					@Override
					public void onShow() {
						bleService.sendCommand(readBackCommand);
					}

					@Override
					public void onHide() {
						// The switch flips only when the preference, read fresh after both
						// commands were sent, matches the target. The screen then shows the
						// confirmed state, not just the requested one.
						if (FeederUtils.getIntPref(context, "ALARM_ANGEL_SWITCH") == value) {
							switchView.toggle();
							showSetResult(true);
						} else {
							showSetResult(false);
						}
					}
				}, true);
	}

	private void showSetResult(boolean ok) {
		Context context = PoseAlarmSetActivity.this;
		try {
			int flag;
			String tip;
			if (ok) {
				flag = AppResources.Flags.success;
				tip = getResources().getString(AppResources.Strings.set_ok);
			} else {
				flag = AppResources.Flags.fail;
				tip = getResources().getString(AppResources.Strings.set_fail);
			}
			TipDialogs.showTip(context, flag, tip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
