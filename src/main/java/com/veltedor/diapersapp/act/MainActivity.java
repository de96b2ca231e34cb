/*
 * Hosts the four main tabs and starts the Bluetooth service. onCreate binds the tab host, loads
 * the icons and builds the tabs from three parallel lists (titles, fragment classes and icon
 * arrays), which must keep the same order and length. It then registers the shared broadcast
 * receiver and starts BLEService; the extra Bluetooth, location and device checks run only when
 * not configured. Tab changes and receiver data updates both repaint the icons, and a data update
 * first reloads them with skin icons applied. The configured flag also sets galridor mode and
 * decides whether back exits at once or asks first.
 */
package com.veltedor.diapersapp.act;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.veltedor.diapersapp.AppConfig;
import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.base.BleParentActivity;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.fragment.DataFragment;
import com.veltedor.diapersapp.fragment.ExpandFragment;
import com.veltedor.diapersapp.fragment.HomeFragment;
import com.veltedor.diapersapp.fragment.SettingFragment;

public class MainActivity extends BleParentActivity implements
		TabHost.OnTabChangeListener {

	private FragmentTabHost tabHost;
	/**
	 * Indexed by tab position 0 to 3; filled by initTabResources and read by createTabView and
	 * updateTabIcons.
	 */
	private Drawable[] normalIcons = new Drawable[4];
	private Drawable[] selectedIcons = new Drawable[4];

	private void setupTabs() {
		int[] tabTitleIds = getTabTitleIds();
		for (int i = 0; i < tabTitleIds.length; i++) {
			// Each tab is keyed by its title resource id as a string, and its indicator view comes
			// from createTabView with the same index.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitleIds[i] + "").setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, getTabFragmentClasses()[i], null);
			tabHost.setTag(i);
		}
	}
	
	private void updateTabIcons()
	{
		TabWidget tabWidget=tabHost.getTabWidget();
        // Only the current tab gets its selected icon; every other tab gets its normal one.
        for(int i=0;i<tabWidget.getChildCount();i++){
            View view=tabWidget.getChildAt(i);
            ImageView iv=(ImageView) view.findViewById(AppResources.id.ivImg);
            Drawable drawable = null;
            if(i==tabHost.getCurrentTab()){
            	((TextView) view.findViewById(AppResources.id.tvTab)).setTextColor(getResources().getColor(AppResources.color.white));
                drawable = selectedIcons[i];
            }else{
                ((TextView) view.findViewById(AppResources.id.tvTab)).setTextColor(getResources().getColor(AppResources.color.white));
                drawable = normalIcons[i];
            }
            iv.setImageDrawable(drawable);
        }
	}
	
	private void showExitDialog(String tip, String positive, String negative)
	{		
		DialogManager dialog = new DialogHelper();
		
		dialog.showHintDialog(this, AppResources.drawable.ask, tip, negative, positive);
		// The first button finishes the activity; the second button's handler does nothing.
		dialog.setButtonListener(new DialogManager.DialogButtonListener() {
			
			@Override
			public void onSecondButtonClick(View v) {

			}
			
			@Override
			public void onFirstButtonClick(View v) {
				finish();
			}
		});
	}

	private View createTabView(final int index) {
		View view = LayoutInflater.from(this).inflate(AppResources.layout.xuxu_footer_tabs,
				null);
		((TextView) view.findViewById(AppResources.id.tvTab)).setText(getTabTitleIds()[index]);
		ImageView iv;
		// Tab 0 is the current tab when the host is first filled, so it starts with its selected
		// icon.
		if (index == 0) {
			iv=(ImageView) view.findViewById(AppResources.id.ivImg);
			iv.setImageDrawable(selectedIcons[index]);
		}else{
			iv=(ImageView) view.findViewById(AppResources.id.ivImg);
			iv.setImageDrawable(normalIcons[index]);
		}
		return view;
	}

	public static Class[] getTabFragmentClasses() {
		return new Class[] { HomeFragment.class, ExpandFragment.class,
				DataFragment.class, SettingFragment.class };

	}

	private void initTabResources() {
		selectedIcons[0] = getResources().getDrawable(AppResources.drawable.home_f);
		selectedIcons[1] = getResources().getDrawable(AppResources.drawable.helper_f);
		selectedIcons[2] = getResources().getDrawable(AppResources.drawable.data_f);
		selectedIcons[3] = getResources().getDrawable(AppResources.drawable.setting_f);
		
		normalIcons[0] = getResources().getDrawable(AppResources.drawable.home);
		normalIcons[1] = getResources().getDrawable(AppResources.drawable.helper);
		normalIcons[2] = getResources().getDrawable(AppResources.drawable.data);
		normalIcons[3] = getResources().getDrawable(AppResources.drawable.setting);
		
		// This main colour is replaced straight after by applyThemeColor, which runs once the skin
		// manager has swapped in its icons.
		tabHost.setBackgroundColor(getResources().getColor(AppResources.color.mainColor));
		skinManager.applySkinIcons(selectedIcons, normalIcons);
		applyThemeColor();
	}
	
	// Registers the shared broadcast receiver
	private void registerMainReceiver()
	{
		mainReceiver.registerReceiver();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(AppResources.layout.xuxu_activity_main);
		
		tabHost = (FragmentTabHost) super.findViewById(android.R.id.tabhost);
		tabHost.setup(this, super.getSupportFragmentManager(), AppResources.id.contentLayout);
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.setOnTabChangedListener(this);

		// Set before any tab or baby screen reads it; BabyInfoActivity uses it to choose where
		// avatars are loaded from.
		AppUtils.galridorMode = isConfigured();
		
		// Icons must be loaded before setupTabs, because createTabView reads the icon arrays.
		initTabResources();
		setupTabs();
		
		registerMainReceiver();
		
		startService(new Intent(this, BLEService.class));

		if (!isConfigured()) {
			checkBluetooth();
			initLocation();
			initDeviceCheck();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The receiver is a shared instance that outlives this activity, so the listener is
		// dropped to stop it calling initTabResources on a destroyed screen.
		mainReceiver.clearDataUpdateListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	
            	// In configured mode back exits at once; otherwise a confirmation dialog decides.
            	// Either way false is returned.
            	if (isConfigured())
            	{
            		this.finish();
            	}
            	else
            	{
            		String tip = this.getResources().getString(AppResources.string.exittip);
                	String positive = this.getResources().getString(AppResources.string.ok);
                	String negative = this.getResources().getString(AppResources.string.cancel);
                	showExitDialog(tip, positive, negative);
            	}
                
                break;
                
            default:
                break;
        }
		return false;
	}

	@Override
	public void onTabChanged(String tabId) {
		updateTabIcons();
	}
	
	public int[] getTabTitleIds() {
		return new int[] { AppResources.string.home, AppResources.string.expand, AppResources.string.data,
				AppResources.string.setting };
	}

	public void applyThemeColor() {
		int themeColor = skinManager.getSkinColor();
		tabHost.setBackgroundColor(themeColor);
	}
	
	public boolean isConfigured()
	{
		return AppConfig.configured;
	}

	@Override
	public void onDeviceReady() 
	{
		super.onDeviceReady();
		// registerReceiver ignores repeat calls, so the calls here, in onCreate and in
		// onRegisterListeners register the receiver only once.
		registerMainReceiver();
	}

	@Override
	public void onRegisterListeners() 
	{
		super.onRegisterListeners();

		registerMainReceiver();
		
		mainReceiver.setCloudService(cloudService);
		mainReceiver.setSkinManager(skinManager);
		// On a custom data update broadcast, the icons are reloaded with the current skin and the
		// tab highlight is redrawn.
		mainReceiver.setDataUpdateListener(new MainBroadcastReceiver.DataUpdateListener() {
			
			@Override
			public void onDataUpdated() 
			{
				initTabResources();
				updateTabIcons();
			}
		});
	}
	
}
