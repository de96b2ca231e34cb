/*
 * Binds BLEService when created, keeps the bound service in bleService, and notifies one
 * ConnectListener and then the onBleConnected hook when the binder arrives. Events from
 * BleObservable reach onEvent through BleEventRelay, which reposts them on the activity's handler.
 * The relay is registered on resume and removed on destroy, when the binding is also released. The
 * activity also registers itself with activityManager and MainBroadcastReceiver.
 */
package com.syravan.feeder.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import cn.galridor.common.base.ParentActivity;
import cn.galridor.common.util.FontUtil;

import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.act.MainBroadcastReceiver;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.ble.BleObservable;
import com.syravan.feeder.ble.BleTarget;
import com.syravan.feeder.ble.ValueSink;

public class BleParentActivity extends ParentActivity {
	public ConnectListener connectListener;
	public BLEService bleService = null;
	private BleEventRelay bleCallback;

	/**
	 * The deviceRef argument is ignored. Each event is posted to the handler, so onEvent runs on
	 * that handler's thread rather than the caller's.
	 */
	private class BleEventRelay implements ValueSink {

		@Override
		public void setValue(BleTarget deviceRef, final String eventName, final Object eventData) {
			// hand the event over to the activity's handler
			handler.post(new Runnable() {
				@Override
				public void run() {
					onEvent(eventName, eventData);
				}
			});
		}

	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast fails for any binder other than BLEService.LocalBinder. The connect
			// listener is told before onBleConnected runs.
			bleService = ((BLEService.LocalBinder) service).getService();
			if (bleService != null) {
			
				if (connectListener != null)
				
						connectListener.onConnected();
				onBleConnected();
				if(bleService.isConnected()){
					FeederUtils.logTrace("ParentActivity is connected");
				}
			}
		}

		// bleService keeps its last reference here, and nothing is cleared or reported.
		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};
	
	public void onBleConnected(){
		
	}

	/**
	 * 子类可以重写 接受服务发出的广播
	 */
	public void onEvent(String eventName, Object eventData) {
	}

	@Override
	public void refreshData() {
		// Posted rather than run inline. When called at the end of onCreate, the font is applied
		// after the caller returns, once a subclass's onCreate has had the chance to add its
		// views.
		handler.post(new Runnable() {
			@Override
			public void run() {
				FontUtil.applyFont(BleParentActivity.this, "fonts/youyuan.ttf");
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager.addActivity(this);
		MainBroadcastReceiver.getInstance().setActivity(this);
		// The binding result arrives later through serviceConnection, so bleService is still null
		// when onCreate returns.
		bindService(new Intent(this, BLEService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		bleCallback = new BleEventRelay();
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.removeActivity(this);
		// The relay is removed before the handler is cleared and nulled, because setValue posts
		// through that handler.
		BleObservable.instance.removeListener(bleCallback);
		bleCallback = null;
	
		handler.removeCallbacksAndMessages(null);
		handler = null;
		// Nulling the connection means unbindService is called at most once.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}

	}

	
	@Override
	protected void onPause() {
		super.onPause();
		FeederUtils.logTrace("BleParentActivity onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainBroadcastReceiver.getInstance().setActivity(this);
		FeederUtils.logTrace("BleParentActivity onResume");
		// Clearing every listener first leaves this activity's relay as the only one added by this
		// code, so events go to the activity resumed last.
		BleObservable.instance.clearListeners();
		BleObservable.instance.addListener(bleCallback);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FeederUtils.logTrace("BleParentActivity onStop");
		
	}

	/**
	 * Package-private, so implementations such as the one in BaseFragment must live in this
	 * package.
	 */
	interface ConnectListener {
		void onConnected();
	}
}
