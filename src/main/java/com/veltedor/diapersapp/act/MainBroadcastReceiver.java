/*
 * Receives the app's local broadcasts from the Bluetooth service and the ROM download. It turns
 * them into dialogs, popups, skin updates and firmware checks on whichever activity was last
 * passed to setActivity. One shared instance is created on demand and registered once with
 * LocalBroadcastManager; activities give it their activity, cloud service, skin manager and data
 * listener before broadcasts arrive. A ROM version below the minimum starts a background download,
 * and the broadcast sent when it finishes comes back through this receiver and opens the upgrade
 * dialog. Dialog fields are kept so that a repeated event replaces or suppresses its dialog rather
 * than stacking another.
 */
package com.veltedor.diapersapp.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.util.FileUtils;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.dfu.AutoDfuActivity;
import com.veltedor.diapersapp.service.CloudService;
import com.veltedor.diapersapp.skin.SkinManager;

public class MainBroadcastReceiver extends BroadcastReceiver {
	
	private static MainBroadcastReceiver instance;
	private static final Object instanceLock = new Object();
	
	/**
	 * Read afresh on every dispatch, so events reach the most recently set screen. It must be set
	 * before registerReceiver or any broadcast, since both use it.
	 */
	private Activity activity;
	public SkinManager skinManager;
	private DataUpdateListener dataUpdateListener;
	protected CloudService cloudService = null;
	
	private PopupWindow bleNotPopup;
	
	private DialogManager lowBatteryDialog;
	private DialogManager changeDiaperDialog;
	private DialogManager alarmDialog;
	private DialogManager romUpgradeDialog;
	
	/**
	 * Minor version threshold for major version 2. For example, content "232" is below it and
	 * triggers a download, while "233" does not.
	 */
	private final int minRomVersion = 33;
	private final String romFileName = "Xuxukou233.hex";
	
	public interface DataUpdateListener
	{
		public void onDataUpdated();
	}
	
	private MainBroadcastReceiver(){}
	
	public static MainBroadcastReceiver getInstance()
	{
		// Synchronized so that two threads asking at once cannot create two receivers.
		synchronized (instanceLock)
		{
			if (instance == null)
	        {
				instance = new MainBroadcastReceiver();
	        }
	        return instance;
		}
	}
	
	private void setWindowAlpha(final Activity activity, float alpha)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}
	
	private void showBleNotPopup(final Activity activity)
	{
		View popupView = LayoutInflater.from(activity).inflate(AppResources.layout.ble_not_dialog, null);
		
		// The popup is built once and reused; a view inflated on a later call is not attached to
		// it.
		if (bleNotPopup == null)
			bleNotPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
		Resources res = activity.getResources();
		bleNotPopup.setBackgroundDrawable(res.getDrawable(AppResources.drawable.popupwindow_background));
		bleNotPopup.setOutsideTouchable(true);
		bleNotPopup.setAnimationStyle(AppResources.style.MyPopupWindow_anim_style);
		
		if (!bleNotPopup.isShowing())
		{
			bleNotPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
		
		// The window is dimmed to half alpha while the popup shows, and the dismiss listener
		// restores full alpha.
		setWindowAlpha(activity, .5f);
		
		bleNotPopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() 
			{
				setWindowAlpha(activity, 1.0f);
			}
		});
	}
	
	private void showRomUpgradeDialog(final String romFile)
	{	
		// Any earlier upgrade dialog is closed so that only one is shown.
		if (romUpgradeDialog != null)
			romUpgradeDialog.dismiss();
		
		romUpgradeDialog = new DialogHelper();
		
		String title = activity.getResources().getString(AppResources.string.xuxu_app_name) + activity.getResources().getString(AppResources.string.rom_upgrade);
		
		romUpgradeDialog.showHintDialog(activity, AppResources.drawable.ask, title);
		romUpgradeDialog.setButtonListener(new DialogManager.DialogButtonListener() {
			
			@Override
			public void onSecondButtonClick(View v) {
				
			}
			
			@Override
			public void onFirstButtonClick(View v) 
			{
				// The upgrade needs battery above 20; at exactly 20 the low-battery tip is shown
				// instead.
				if (BLEService.batteryLevel > 20)
				{
					Intent intent = new Intent(activity, BLEService.class);
					// BLEService is told about the upgrade before the update screen opens. That
					// screen gets the downloaded file path and the stored device address, which is
					// empty if none is stored, under request code 1000.
					intent.putExtra("op", "rom_upgrade");
					activity.startService(intent);
					
					String path = FileUtils.getDirPath(activity, "Xuxukou") + "/" + romFile;
					
					Intent dfuIntent = new Intent(activity, AutoDfuActivity.class);
					dfuIntent.putExtra("path", path);
					dfuIntent.putExtra("devAdd", PrefsUtils.getInstance(activity).getString("XUXUKOU_ADDR", ""));
					activity.startActivityForResult(dfuIntent, 1000);
				}
				else
				{
					TipDialogs.showTip(activity, AppResources.drawable.please, activity.getResources().getString(AppResources.string.rom_upgrade_low));
				}
			}
		});
	}
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	public void setSkinManager(SkinManager skinManager)
	{
		this.skinManager = skinManager;
	}
	
	public void setDataUpdateListener(DataUpdateListener dataUpdateListener)
	{
		this.dataUpdateListener = dataUpdateListener;
	}
	
	public void setCloudService(CloudService cloudService)
	{
		this.cloudService = cloudService;
	}
	
	public void downloadRom(final String romFile)
	{
		// The download runs off the main thread; the broadcast afterwards lets this receiver open
		// the upgrade dialog.
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				String path = FileUtils.getDirPath(activity, "Xuxukou") + "/" + romFile;
				
				AppUtils.downloadFile(activity, romFile, path);
				
				AppUtils.sendLocalBroadcast(activity, "XUXUKOU.ACTION_ROM_UPDATE");
			}
		}).start();
	}
	
	public void clearDataUpdateListener()
	{
		dataUpdateListener = null;
	}
	
	private boolean registered = false;
	
	public void registerReceiver()
	{
		// Registration happens on the first call only; later calls just log the flag and the
		// activity.
		if (registered == false && instance != null)
		{
			AppUtils.log("registerReceiver");
			
			LocalBroadcastManager.getInstance(activity).registerReceiver(instance, AppUtils.makeGattUpdateIntentFilter());
			registered = true;
		} else AppUtils.log("receiver " + registered + " " + activity);
	}
	
	private void dispatchAction(String action, Intent intent)
	{
		// Any exception from a handler, such as a malformed version number, is caught at the end
		// and printed, so the receiver keeps running.
		try
		{
			if (action.equals("XUXUKOU.ACTION_COSTOM_DATA_UPDATE"))
			{
				if (dataUpdateListener != null)
					dataUpdateListener.onDataUpdated();
			}
			else if (action.equals("XUXUKOU.ACTION_CONNECT_FAIL1"))
			{
				// The lost-connection popup appears only when the stored lostchecked value is 1.
				boolean lostChecked = activity.getSharedPreferences("xuxukou_config.pref", Context.MODE_PRIVATE).getInt("lostchecked", 0) == 1;
				if (lostChecked)
				{
					showBleNotPopup(activity);
				}
			}
			else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS1"))
			{
				if (bleNotPopup != null)
					bleNotPopup.dismiss();
			}
			else if (action.equals("XUXUKOU.ACTION_ALARM_TIP"))
			{
				AppUtils.log("ACTION_ALARM_TIP");
				
				if (intent.getStringExtra("content") != null) 
				{
					String content = intent.getStringExtra("content");
					if (alarmDialog != null)
						alarmDialog.dismiss();
					alarmDialog = new DialogHelper();
					
					alarmDialog.showConfirmDialog(activity, AppResources.drawable.please, content, new String[]{});
				}
			}
			else if (action.equals("XUXUKOU.ACTION_SOC_UPDATED"))
			{
				// Readings of 0, and of 20 or more, show nothing. Once set, the field stays set
				// here, so the warning appears at most once per receiver.
				if (BLEService.batteryLevel > 0 && BLEService.batteryLevel < 20)
				{
					if (lowBatteryDialog != null)
						return;
					
					lowBatteryDialog = new DialogHelper();
					
					lowBatteryDialog.showConfirmDialog(activity, AppResources.drawable.please, activity.getResources().getString(AppResources.string.low_bat_tip), new String[]{});
				}
			}
			else if (action.equals("XUXUKOU.ACTION_CHANGE_DIAPER"))
			{
				AppUtils.log("ACTION_CHANGE_DIAPER");
				
				// While a diaper dialog is open, repeat events are ignored until the timer below
				// clears it.
				if (changeDiaperDialog != null)
					return;
				
				changeDiaperDialog = new DialogHelper();
				
				changeDiaperDialog.showConfirmDialog(activity, AppResources.drawable.please, activity.getResources().getString(AppResources.string.change_diaper_tip), new String[]{});
				
				// Auto-dismisses after 30 * 1000 = 30000 ms and clears the field for the next change.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						
						if (changeDiaperDialog != null)
							changeDiaperDialog.dismiss();
						changeDiaperDialog = null;
					}
				}, 30 * 1000);
			}
			else if (action.equals("XUXUKOU.ACTION_SN_COMING"))
			{
				if (intent.getStringExtra("content") != null) 
				{
					String content = intent.getStringExtra("content");

					AppUtils.log("ParentActivity content:" + content);

					// Only a 17-character serial triggers a skin update, and only once a cloud
					// service has been set.
					if (!content.equals("") && content.length() == 17)
					{
						if (cloudService != null)
							cloudService.updateSkin(skinManager);
					}
				}
			}
			else if (action.equals("XUXUKOU.ACTION_ROM_VER_COMING"))
			{
				if (intent.getStringExtra("content") != null) 
				{
					String content = intent.getStringExtra("content");
					
					boolean needDownload = false;
					
					// Three characters split into one major and two minor digits: "233" gives 2
					// and 33, which equals the minimum, so there is no download. Major 1, any
					// other major and any other non-empty length never download; only empty
					// content does.
					if (!content.equals("") && content.length() == 3)
					{
						int majorVer = Integer.parseInt(content.substring(0, 1));
						int minorVer = Integer.parseInt(content.substring(1, 3));
						
						if (majorVer == 1)
						{
							needDownload = false;
						}
						else if (majorVer == 2)
						{
							if (minorVer < minRomVersion)
								needDownload = true;
							else needDownload = false;
						}
					} 
					else if (!content.equals(""))
					{
						needDownload = false;
					}
					else
					{
						needDownload = true;
					}
					
					if (needDownload)
					{
						downloadRom(romFileName);
					}
				}
			}
			else if (action.equals("XUXUKOU.ACTION_ROM_UPDATE"))
			{
				showRomUpgradeDialog(romFileName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		final String action = intent.getAction();
		
		if (action == null)
			return;
		
		// When the current screen is closing, dispatch waits 800 ms. Because dispatchAction reads
		// the activity field at that point, a screen that calls setActivity in the meantime
		// receives the event.
		if (activity.isFinishing() || activity.isDestroyed())
		{
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dispatchAction(action, intent);
				}
			}, 800);
		}
		else
		{
			dispatchAction(action, intent);
		}
	}
}
