/*
 * Process-wide singleton receiver that turns local device broadcasts into dialogs, tips,
 * notifications and BLEService or CloudService commands, shown on whichever activity last called
 * setActivity. register() subscribes it to the local broadcast manager with the device filter, and
 * onReceive passes each action on to handleAction. Each dialog kind keeps one instance, which is
 * dismissed before a new one replaces it. ROM upgrades run in two steps: a found-ROM action shows
 * a dialog whose first button asks CloudService to download the ROM, and an update action that
 * carries a file path starts the upgrade when the battery is above 50.
 */
package com.syravan.feeder.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.model.RomInfo;
import cn.galridor.common.util.Logger;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.ble.BleStatusHandler;
import com.syravan.feeder.dfu.AutoDfuActivity;
import com.syravan.feeder.service.CloudService;

public class MainBroadcastReceiver extends BroadcastReceiver {

    private static MainBroadcastReceiver instance;

    private static final Object lock = new Object();

    /**
     * The constructor is private, so getInstance is the only way to get the receiver.
     */
    private MainBroadcastReceiver() {
    }

    /**
     * Creates the instance lazily under the lock, so concurrent first calls still share one
     * receiver.
     */
    public static MainBroadcastReceiver getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new MainBroadcastReceiver();
            }
            return instance;
        }
    }

    /**
     * 有rom需要更新
     */
    DialogHelper romDialog;
    /**
     * A repeat of the same action dismisses the dialog on screen before showing a new one, so at
     * most one dialog of each kind stays open.
     */
    private DialogManager feedNoticeDialog;
    private DialogManager tempErrorDialog;
    private DialogManager reachFeedDialog;
    private DialogManager reachBrewDialog;

    private final int retryLimit = 16;
    
    private final String romFileName = "feederBase_20170418_v116.hex";
    private final int deviceModelId = 11;
    private final String defaultFirmwareName = "Feeder_v311_0828.hex";


    /**
     * 提供context，以接收action并处理
     */
    private Activity activity;


    /**
     * 是否注册了接收器
     */
    private boolean receiverRegistered;


    /**
     * 升级rom的对话框
     */
    private void showRomUpgradeDialog(final RomInfo romInfo) {
        Logger.log("lx", "checkRom");

        // Any ROM dialog still on screen is replaced by the new one.
        if (romDialog != null) {
            romDialog.dismiss();
        }
        romDialog = new DialogHelper();
        // Semicolons in the ROM log become line breaks, so "fix A;fix B" shows as two lines.
        String content = romInfo.getRomLog().replace(";", "\n");
        String title = activity.getString(AppResources.Strings.feed_bootle) + activity.getString(AppResources.Strings.rom_upgrade);

        romDialog.showImageTextDialog(activity, AppResources.Flags.feeder_pic, title, content, new String[0]);

        // Only the first button acts: it asks CloudService to download the ROM and passes the
        // RomInfo under PARM. The second button does nothing here.
        romDialog.setButtonListener(new DialogManager.DialogButtonListener() {
            @Override
            public void onSecondButtonClick(View v) {

            }

            @Override
            public void onFirstButtonClick(View v) {
                Intent intent = new Intent(activity, CloudService.class);
                intent.putExtra("op", "DOWNLOAD_ROM");
                intent.putExtra("PARM", romInfo);
                activity.startService(intent);
            }
        });
    }


    private void startRomUpgrade(String path) {
        // The check is strictly above 50: a battery of 51 goes ahead, while 50 or lower only shows
        // the low-battery tip.
        if (BleStatusHandler.battery > 50) {

            // BLEService is told to enter rom_upgrade before the DFU screen opens with the file
            // path and the feeder address stored under FEEDER_ADDR.
            Intent serviceIntent = new Intent(activity, BLEService.class);
            serviceIntent.putExtra("op", "rom_upgrade");
            activity.startService(serviceIntent);

            Intent intent = new Intent(activity, AutoDfuActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("devAdd", FeederUtils.getStringPref(activity, "FEEDER_ADDR"));
            // Started for result with request code 1000, so the outcome goes to the current
            // activity's onActivityResult.
            activity.startActivityForResult(intent, 1000);
        } else {
            Resources resources = activity.getResources();
            TipDialogs.showTip(activity, AppResources.Flags.please, resources.getString(AppResources.Strings.rom_upgrade_low));
        }
    }

    /**
     * Dispatches on the exact action string, and unknown actions do nothing. Any exception thrown
     * in a branch is caught and printed, so the receiver keeps running.
     */
    private void handleAction(String action, Intent intent) {
        try {
            if (action.equals("FEEDER.ACTION_FEED_NOTICE")) {
                // A feed notice without content is ignored.
                if (intent.getStringExtra("content") == null) return;
                String content = intent.getStringExtra("content");
                if (feedNoticeDialog != null) {
                    feedNoticeDialog.dismiss();
                }
                feedNoticeDialog = new DialogHelper();
                feedNoticeDialog.showConfirmDialog(activity, AppResources.Flags.please, content, new String[0]);
            } else if (action.equals("FEEDER.ACTION_TEMP_ERROR")) {
                // 温度错误
                if (tempErrorDialog != null) {
                    tempErrorDialog.dismiss();
                }
                tempErrorDialog = new DialogHelper();
                tempErrorDialog.showConfirmDialog(activity, AppResources.Flags.please, activity.getString(AppResources.Strings.error), new String[0]);
            } else if (action.equals("FEEDER.ACTION_REACH_FEED")) {
                if (reachFeedDialog != null) {
                    reachFeedDialog.dismiss();
                }
                reachFeedDialog = new DialogHelper();
                reachFeedDialog.showConfirmDialog(activity, AppResources.Flags.please, activity.getString(AppResources.Strings.reach_feed_status), new String[0]);
            } else if (action.equals("FEEDER.ACTION_REACH_BREW")) {
                if (reachBrewDialog != null) {
                    reachBrewDialog.dismiss();
                }
                reachBrewDialog = new DialogHelper();
                reachBrewDialog.showConfirmDialog(activity, AppResources.Flags.please, activity.getString(AppResources.Strings.reach_brew_status), new String[0]);
            } else if(action.equals("FEEDER.ACTION_SOC_UPDATED")){
            	 // Content "1", "2" or "3" picks the matching battery tip; any other value leaves
            	 // the tip empty, and the empty tip is still shown as a tip and as a notification.
            	 if (intent.getStringExtra("content") == null) return;
            	 String content = intent.getStringExtra("content");
            	 String tip="";
            	 if (content.equals("1")) {
            		 tip = activity.getString(AppResources.Strings.battery_lev1_tip);
                 } else if (content.equals("2")) {
                	 tip = activity.getString(AppResources.Strings.battery_lev2_tip);
                 }  else if (content.equals("3")) {
                	 tip = activity.getString(AppResources.Strings.battery_lev3_tip);
                 } 
            	 TipDialogs.showTip(activity, AppResources.Flags.please, tip);
            	 BLEService.showNotification(activity, tip);
            } else if(action.equals("FEEDER.ACTION_DEVICE_ADAPTER_UPDATED")){
           	 	// The default adapter tip is replaced by the low-power tip only when the content
           	 	// is "2".
           	 	String tip = activity.getString(AppResources.Strings.adaptar_tip);
	       	 	if (intent.getStringExtra("content").equals("2")) {
	       	 		tip = activity.getString(AppResources.Strings.adaptar_low_power);
	       	 	}
	       	 	TipDialogs.showTip(activity, AppResources.Flags.please, tip);
	       	 	BLEService.showNotification(activity, tip);
            } else if (action.equals("FEEDER.Alarm_Start")) {
                // The alarm bundle carries the name and the sound. The sound goes to alarm_start,
                // sent right after the dialog opens, and to stop_play_music when OK is pressed.
                Bundle bundle = intent.getBundleExtra("content");
                String alarmName = bundle.getString("name") + "";
                final int sound = bundle.getInt("sound");

                DialogHelper baseDialog = new DialogHelper();
                baseDialog.setOkListener(new DialogManager.DialogOkListener() {
                    @Override
                    public void onOkClick(View v) {
                        Intent intent = new Intent(activity, BLEService.class);
                        intent.putExtra("op", "stop_play_music");
                        intent.putExtra("sound", sound);
                        activity.startService(intent);
                    }
                });
                baseDialog.showConfirmDialog(activity, AppResources.Flags.please, alarmName, new String[0]);

                Intent alarmIntent = new Intent(activity, BLEService.class);
                alarmIntent.putExtra("op", "alarm_start");
                alarmIntent.putExtra("sound", sound);
                alarmIntent.putExtra("content", alarmName);
                activity.startService(alarmIntent);
            } else if (action.equals("ACTION_NEW_ROM_FOUND")) {
                Bundle bundle = intent.getBundleExtra("content");
                // The RomInfo arrives as a Serializable under rom_info inside the content bundle.
                showRomUpgradeDialog((RomInfo) bundle.getSerializable("rom_info"));
            } else if (action.equals("ACTION_ROM_UPDATE")) {
                // For this action the content is the path of the ROM file handed to
                // startRomUpgrade.
                String path = intent.getStringExtra("content");
                startRomUpgrade(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * AccountInfo, BabyInfo and BabyView activities call this in onCreate. The last caller becomes
     * the context for every dialog, service start and string lookup in this receiver.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Registers only once: the flag turns repeat calls, such as those from refresh(), into no-ops.
     * It uses activity as the context, so setActivity must have been called first.
     */
    public void register() {
        if (!receiverRegistered) {
            if (instance == null) return;
            IntentFilter filter = FeederUtils.createDeviceFilter();
            LocalBroadcastManager.getInstance(activity).registerReceiver(instance, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are dropped.
        if (action == null) return;
        // If the current activity is finishing or destroyed, handling waits 800 ms and then reads
        // activity again, which by then may be a newer screen that has called setActivity.
        // Otherwise the action is handled at once.
        if (activity.isFinishing() || activity.isDestroyed()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleAction(action, intent);
                }
            }, 800);
            return;
        }
        handleAction(action, intent);
    }
}
