/*
 * Base for pages that need the sensor service. onCreate registers the activity with the activity
 * manager, loads the skin data and a CloudService, points the shared receiver at this page, binds
 * BLEService and finally calls onRegisterListeners. onBleConnected runs once the binding hands
 * over the service, and onDeviceReady runs once location permission is present or has just been
 * granted. onDestroy removes the activity and unbinds, which pairs with the bind in onCreate.
 */
package com.veltedor.diapersapp.base;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import cn.galridor.common.base.ParentActivity;

import com.veltedor.diapersapp.act.MainBroadcastReceiver;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.service.CloudService;
import com.veltedor.diapersapp.skin.SkinManager;

import java.util.Arrays;

/**
 * Binds BLEService for the activity's lifetime and makes the activity the one the shared receiver
 * shows its dialogs on while it is created or resumed.
 */
public class BleParentActivity extends ParentActivity {
	/**
	 * Stays null until onServiceConnected runs, and that happens asynchronously after bindService.
	 * Subclasses should reach it from onBleConnected, not from onCreate.
	 */
	public BLEService bleService = null;
	public SkinManager skinManager;
	public SkinManager.CustomData customData;
	public CloudService cloudService;
	public MainBroadcastReceiver mainReceiver;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder cast works because BLEService.onBind returns its LocalBinder to callers
			// in the same process.
			bleService = ((BLEService.LocalBinder) service).getService();
			onBleConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	/** 子类重写：BLEService 已绑定 */
	public void onBleConnected() {
	}

	/** 子类重写：定位权限已有，可以扫描蓝牙设备 */
	public void onDeviceReady() {
	}

	/** 子类重写：onCreate 最后调用，向共用的接收器登记 */
	public void onRegisterListeners() {
	}

	/** 扫描蓝牙设备需要定位权限；已有时直接 onDeviceReady，否则申请后在授予时调用 */
	public void initDeviceCheck() {
		// checkPermissions returns true when the permission is already held, and onDeviceReady
		// runs at once. Otherwise the request goes out, and onPermissionsGranted picks up the
		// grant.
		if (checkPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, null, "PERMISSION_LOCATION")) {
			onDeviceReady();
		}
	}

	@Override
	public void onPermissionsGranted(String[] permissions) {
		super.onPermissionsGranted(permissions);
		// The grant callback can come from other permission requests, so onDeviceReady runs only
		// when coarse location is in the granted list.
		if (Arrays.asList(permissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			onDeviceReady();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager.addActivity(this);
		skinManager = SkinManager.getInstance(this);
		customData = skinManager.getCustomData();
		cloudService = new CloudService(this);
		mainReceiver = MainBroadcastReceiver.getInstance();
		// The receiver shows its dialogs on whichever page called setActivity last.
		mainReceiver.setActivity(this);
		bindService(new Intent(this, BLEService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		onRegisterListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume, so after returning to an earlier page the dialogs appear on the
		// page that is now in front.
		mainReceiver.setActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.removeActivity(this);
		unbindService(serviceConnection);
	}
}
