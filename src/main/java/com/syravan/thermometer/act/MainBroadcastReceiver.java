/*
 * A single receiver shared across the process turns local broadcasts into dialogs on whichever
 * activity was last set, and drives the alarm on the BLEService it was given. An alarm-start
 * broadcast shows a dialog and starts the alarm sound; the dialog's first button stops it.
 * setActivity must be called before registerReceiver and before any broadcast arrives, because
 * both of them use the activity.
 */
package com.syravan.thermometer.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.ble.BLEService;

public class MainBroadcastReceiver extends BroadcastReceiver {

	private static MainBroadcastReceiver instance;
	private static final Object instanceLock = new Object();

	protected BLEService bleService = null;

	private Activity activity;

	private MainBroadcastReceiver() {

	}

	public static MainBroadcastReceiver getInstance() {
		// The instance is created lazily under the lock, so concurrent first calls all get the
		// same receiver.
		synchronized (instanceLock) {
			if (instance == null)
				instance = new MainBroadcastReceiver();
			return instance;
		}
	}



	private void showTipDialog(final Context context, String content, String ok,
							   String cancel) {
		final DialogManager dialog = new DialogHelper();
		dialog.showHintDialog(context, AppResource.DrawableRes.please, content, cancel, ok);
		dialog.setButtonListener(new DialogManager.DialogButtonListener() {
			@Override
			public void onSecondButtonClick(View v) {

			}

			@Override
			public void onFirstButtonClick(View v) {
				// The alarm is stopped only when a BLEService has been handed in through
				// setBleService.
				if (bleService != null) {
					bleService.stopAlarm();
				}
			}
		});
	}

	/**
	 * The instance is never cleared, so the usage tip shows at most once while the process lives.
	 */
	boolean usageTipShown = false;

	private void dispatchAction(String action, Intent intent) {
		try {
			if (action.equals("THERM.Alarm_Start")) {
				// content1 carries the reminder name and content2 the sound index, which arrives
				// as a string from AlarmReceiver.
				String message = intent.getStringExtra("content1");
				String sound = intent.getStringExtra("content2");
				showTipDialog(activity, message, activity.getResources().getString(AppResource.StringIds.ok),
						activity.getResources().getString(AppResource.StringIds.cancel));
				if (bleService != null) {
					bleService.startAlarm(Integer.parseInt(sound));
				}

			} else if (action.equals("THERM.ACTION_ALARM_TIP")) {
				if (intent.getStringExtra("content") != null) {
					String content = intent.getStringExtra("content");
					showTipDialog(activity, content, activity.getResources().getString(AppResource.StringIds.ok),
							activity.getResources().getString(AppResource.StringIds.cancel));
				}
			} else if(action.equals("THERM.Use_Tip")) {
				if(!usageTipShown) {
					usageTipShown = true;
					String dlgMsg = activity.getString(AppResource.StringIds.use_tip);
					TipDialogs.showTip(activity, 0, dlgMsg);
				}
			}
		} catch (Exception ex) {
			// Any exception here, such as a sound that is not a number or no activity set yet, is
			// printed and dropped, so the broadcast does not crash the app.
			ex.printStackTrace();
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setBleService(BLEService bleService) {
		this.bleService = bleService;
	}


	private boolean registered = false;

	public void registerReceiver() {
		// Repeated calls do nothing once registration has succeeded. Which actions arrive is
		// decided by the filter that SessionManager builds.
		if (registered)
			return;
			
		if(instance == null) {
			return;
		}
		LocalBroadcastManager.getInstance(activity).registerReceiver(instance,
				SessionManager.makeGattUpdateIntentFilter());
		registered = true;
	}
	
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action == null)
			return;

		// When the current activity is closing, dispatch is delayed by 800 ms on a Handler for the
		// calling thread. This gives a newly created activity time to call setActivity. The action
		// and intent are captured so the delayed run uses the same data.
		if (activity.isFinishing() || activity.isDestroyed()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dispatchAction(action, intent);
				}
			}, 800);
		} else {
			dispatchAction(action, intent);
		}
	}
}
