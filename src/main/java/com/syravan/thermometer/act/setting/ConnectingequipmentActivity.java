/*
 * Lists nearby Bluetooth LE devices whose advertisement contains one of four fixed hex patterns,
 * and lets the user connect to one of them. onCreate registers a local receiver for connection
 * broadcasts, checks LE support and starts a scan through checkBleAndScan. setScanEnabled starts
 * the scan and a swinging icon and schedules autoStop after 6 s, and stopScan undoes all three and
 * sets the status text. Scan results are merged by MAC address into the shared devices list on the
 * UI thread, and the adapter renders that list. Tapping a row connects through bleManager with a
 * 10 s timeout message; the success broadcast swaps the progress dialog for a confirmation that
 * finishes the screen.
 */
package com.syravan.thermometer.act.setting;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.SettingsNavigator;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.common.view.MyListView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleBaseActivity;
import com.syravan.thermometer.ble.ByteUtil;
import com.galridor.xuxucorelib.model.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class ConnectingequipmentActivity extends BleBaseActivity {

	/** 蓝牙设备列表 */
	private MyListView deviceList;
	/** 蓝牙状态文本 */
	private TextView statusText;
	/** 加载对话框 */
	private DialogManager loadingDialog;
	/** 蓝牙图标 */
	private ImageView bleImage;
	/**本页扫描到的设备列表*/
	List<BleDevice> devices;
	/** 蓝牙适配器 */
	private BluetoothAdapter bluetoothAdapter;
	/** 列表adapter */
	private DeviceListAdapter adapter;
	/** 被点击连接的设备 */
	private BleDevice selectedDevice = null;
	/** 扫描标记 */
	private boolean scanning = false;
	/** 图标摇摆动画 */
	private ObjectAnimator animator = null;
	
	/** 扫描6秒自动停止 */
	private final Runnable autoStop = new Runnable() {

		@Override
		public void run() {
			// stopScan does nothing unless a scan is running, so this is harmless if the scan
			// already ended.
			stopScan();
		}
	};

	/** 界面UI处理Handler */
	private Handler timeoutHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the connect timeout posted 10 s after a row tap; failure is shown only
			// if bleManager is still not connected by then.
			if (msg.what == 1) {
				if (!bleManager.isConnected()) {
					// Any exception from dismissing or showing the dialogs is swallowed here.
					try {
						loadingDialog.dismiss();
						TipDialogs.showTip(ConnectingequipmentActivity.this, AppResource.DrawableRes.please, getResources().getString(AppResource.StringIds.connect_fail));
					} catch (Exception e) {
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.comm_connect_device);
		setTitle(AppResource.StringIds.connecting_equipment_txt);

		deviceList = (MyListView) findViewById(AppResource.IdRes.mdeviceList);
		statusText = (TextView) findViewById(AppResource.IdRes.is_scanning);
		bleImage = (ImageView) findViewById(AppResource.IdRes.ble_vi);
		bleImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkBleAndScan();
			}
		});
		
		// Swings the icon from -30 to 30 and back to 0 degrees every 300 ms. It repeats until
		// animator.end() in stopScan.
		animator = ObjectAnimator.ofFloat(bleImage, "rotation", -30, 30, 0);
		animator.setDuration(300);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		devices = new ArrayList<BleDevice>();
		adapter = new DeviceListAdapter(this, devices);
		deviceList.setAdapter(adapter);
		SessionManager.log("conn registerReceiver");
		// Registered before the support checks below, so the receiver is registered on every path,
		// including the early returns, and the unregister in onDestroy always has a match.
		LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver, SessionManager.makeGattUpdateIntentFilter());
		if (!BluetoothUtil.isBluetoothLeSupported(this)) {
			statusText.setText(AppResource.StringIds.ble_not_support);
			Toast.makeText(this, AppResource.StringIds.ble_not_support, Toast.LENGTH_LONG).show();
			return;
		}

		bluetoothAdapter = BluetoothUtil.getBluetoothAdapter(this);
		if (bluetoothAdapter == null) {
			statusText.setText(AppResource.StringIds.ble_not_support);
			return;
		}
		checkBleAndScan();
	}

	/**
	 * 销毁时停止扫描, 释放连接并注销广播接收器.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Goes through stopScan, which only acts while scanning, so destroying an idle screen does
		// nothing here.
		setScanEnabled(false);
		// Drops both the pending autoStop and any queued timeout message 1, so neither runs
		// against a destroyed activity.
		timeoutHandler.removeCallbacksAndMessages(null);
		bleManager.release();
		if (connectReceiver != null) {
			LocalBroadcastManager.getInstance(this)
			.unregisterReceiver(connectReceiver);
		}
	}
	
	/**
	 * With enable true, nothing happens while scanning is already true, so repeated icon taps
	 * neither restart the scan nor stack extra autoStop runnables.
	 */
	private void setScanEnabled(boolean enable) {
		if (enable) {
			if (!scanning) {
				if (!animator.isRunning()) {
					animator.start();
				}
				
				// Auto-stop after 6 s. The pending runnable is dropped by stopScan, and in onDestroy by
				// removeCallbacksAndMessages(null).
				timeoutHandler.postDelayed(autoStop, 6000L);
				// Global flag kept in step with scanning; stopScan clears it again.
				TipDialogs.bleScanning = true; 
				// The flag is set before startLeScan runs, so if that call throws, the state still
				// reads as scanning and autoStop still resets the flag, icon and text 6 s later.
				scanning = true;
				SessionManager.log("startLeScan");
				try {
					bluetoothAdapter.startLeScan(scanCallback);
				} catch (Exception e) {
					SessionManager.log("startLeScan Exception:"+e.getMessage());
				}
				statusText.setText(AppResource.StringIds.is_scanning);
			}
		} else {
			stopScan();
		}
	}
	
	/**
	 * If Bluetooth is off, this asks the system to enable it, and onActivityResult re-enters here
	 * on RESULT_OK. With a stored device address the scan starts at once; otherwise the guide may
	 * be shown first, and the scan starts as well.
	 */
	private void checkBleAndScan() {
		if (!BluetoothUtil.isAdapterEnabled(bluetoothAdapter)) {
			BluetoothUtil.requestEnableBluetooth(this);
			statusText.setText(AppResource.StringIds.check_ble_status);
		} else {
			
			// A stored bound-device address skips the guide and scans at once.
			if (!TextUtils.isEmpty(BaseApplication.getInstance().getBoundDevice().getAddress())) {
				setScanEnabled(true);
				return;
			}
			
			if (shouldShowGuide()) {
				if (!TextUtils.isEmpty(BaseApplication.getInstance().getBoundDevice().getAddress())) {
					setScanEnabled(true);
				} else {
					showGuide();
				}
			}
			// Reached when no address is stored. shouldShowGuide decides whether showGuide runs
			// first, and the scan starts either way.
			setScanEnabled(true);
		}
	}
	
	/**
	 * Guarded by scanning, so a second call (for example autoStop followed by onDestroy) has no
	 * effect.
	 */
	private void stopScan() {
		if (scanning) {
			scanning = false;
			timeoutHandler.removeCallbacks(autoStop);
			TipDialogs.bleScanning = false; 
			bluetoothAdapter.stopLeScan(scanCallback);
			// The count includes any connected device added by restoreConnection as well as scan
			// results. An empty list gives found_no_device and possibly the guide; otherwise the
			// text asks the user to select a device.
			if (devices.size() < 1) {
				statusText.setText(AppResource.StringIds.found_no_device);
				if (shouldShowGuide()) {
					showGuide();
				}
			} else {
				statusText.setText(AppResource.StringIds.select_device);
			}
			// end() jumps the animator to its final value, so the icon comes to rest at 0 degrees.
			animator.end();
			SessionManager.log("stopScan");
		}
	}

	/**
	 * 开启蓝牙请求返回操作
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 is handled. If the user declines, the status stays at
		// check_ble_status and no scan starts.
		switch (requestCode) {

		case 2:
			if (resultCode == RESULT_OK) {
				checkBleAndScan();
			}
			break;
		default:
			break;
		}
	}

	/** 扫描到设备结果. */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice bluetoothDevice,
				final int rssi, byte[] scanRecord) {
			// The raw scan record is turned into lowercase hex so it can be matched by plain
			// substring search.
			String advertisedData = ByteUtil.toHexString(scanRecord).toLowerCase();
			SessionManager.log(bluetoothDevice.getName()+" addr:"+bluetoothDevice.getAddress()+" rssi:"+rssi+" "+advertisedData);
			// Devices whose record holds none of these patterns are logged but never listed.
			if(advertisedData.contains("123456780ee5a9e093f3a3b50100406e") || 
					advertisedData.contains("03010009180f180a18") ||
					advertisedData.contains("030918") || 
					advertisedData.contains("0302fffa")){
				addOrRefreshDevice(bluetoothDevice, rssi);
			}
		}

		public void addOrRefreshDevice(final BluetoothDevice bluetoothDevice,
				final int rssi) {
			// onLeScan can arrive off the main thread, so devices and the adapter are only touched
			// on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BleDevice ble = new BleDevice();
					ble.setBleName(bluetoothDevice.getName());
					ble.setBleMacAddr(bluetoothDevice.getAddress());
					ble.setRssi(rssi);

					// New entries start with the connect label. The click listener compares this
					// label against the connected text.
					ble.setStatus(getResources().getString(AppResource.StringIds.connect));
					boolean isRepeat = false;
					// Deduplicates by MAC address: a known device only gets its rssi updated, and
					// its name and status are kept. For example, the same address seen at -60 and
					// then at -75 stays one row, and its icon moves from bluetooth02 to
					// bluetooth03.
					for (BleDevice dv : devices) {
						if (ble.getBleMacAddr().equals(dv.getBleMacAddr())) {
							isRepeat = true;
							dv.setRssi(rssi);
							break;
						}
					}

					if (isRepeat == false) {
						devices.add(ble);
					}
					// Called for refreshes too, so updated signal icons are redrawn.
					adapter.notifyDataSetChanged();
				}
			});
		}
	};
	

	/**
	 * 设备列表adapter
	 */
	class DeviceListAdapter extends BaseAdapter {
		// 上下文对象
		Context context;
		LayoutInflater inflater;
		List<BleDevice> devices;

		/**
		 * Keeps the very list the activity fills, so additions show after notifyDataSetChanged
		 * with no copying.
		 */
		public DeviceListAdapter(Context context, List<BleDevice> devices) {

			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.devices = devices;
		}

		@Override
		public int getCount() {

			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view;
			// A view is inflated and its children looked up only when none is recycled. Otherwise
			// the cached ViewHolder from the tag is reused.
			if (convertView == null) {
				view = inflater.inflate(AppResource.LayoutIds.equipment_item, null);
				holder = new ViewHolder();
				holder.signalImage = (ImageView) view
						.findViewById(AppResource.IdRes.imageView10);
				holder.nameText = (TextView) view
						.findViewById(AppResource.IdRes.device_name);
				holder.statusText = (TextView) view
						.findViewById(AppResource.IdRes.ivImg);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			final BleDevice device = devices.get(position);
			int rssi = device.getRssi();
			// Signal buckets with exclusive bounds: above -50 gives bluetooth01, -69 to -50 gives
			// bluetooth02, -89 to -70 gives bluetooth03, and -90 or below gives bluetooth04. For
			// example, -65 gives bluetooth02 and -90 gives bluetooth04.
			if (rssi > -50) {
				holder.signalImage.setImageResource(AppResource.DrawableRes.bluetooth01);
			} else if (rssi > -70) {
				holder.signalImage.setImageResource(AppResource.DrawableRes.bluetooth02);
			} else if (rssi > -90) {
				holder.signalImage.setImageResource(AppResource.DrawableRes.bluetooth03);
			} else {
				holder.signalImage.setImageResource(AppResource.DrawableRes.bluetooth04);
			}
			holder.statusText.setText(device.getStatus());
			// The listener is set again on every bind because recycled views would otherwise act
			// on the device of an earlier position.
			holder.statusText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// Rows whose status equals the localized connected text ignore taps.
					if (device.getStatus().equals(getResources().getString(AppResource.StringIds.connected))) {
						return;
					}
					// Scanning is stopped before the connect attempt starts.
					setScanEnabled(false);
					selectedDevice = devices.get(position);
					loadingDialog = new DialogHelper();
					loadingDialog.showProgressDialog(ConnectingequipmentActivity.this, getResources().getString(AppResource.StringIds.watting));
					bleManager.connect(selectedDevice.getBleMacAddr(), false);
					// If the broadcast has not finished the flow within 10 s, timeoutHandler shows
					// the failure tip.
					timeoutHandler.sendEmptyMessageDelayed(1, 10000L);
				}
			});
			if (device.getStatus().equals(getResources().getString(AppResource.StringIds.connected))) {

			} else {

			}
			holder.nameText.setText(device.getBleName());
			return view;
		}

		public final class ViewHolder {
			public ImageView signalImage;
			public TextView nameText;
			public TextView statusText;
		}
	}
	
	/**
	 * 连接反馈广播接收器
	 */
	private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A failure broadcast is ignored; the failure tip comes only from the 10 s timeout
			// message.
			if (action.equals("THERM.ACTION_CONNECT_FAIL")) {
				return;
			} else if (action.equals("THERM.ACTION_CONNECT_SUCCESS")) {
				try {

					// loadingDialog is still null if success arrives without a row having been
					// tapped on this screen.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					final DialogManager dialog = new DialogHelper();
					dialog.showConfirmDialog(ConnectingequipmentActivity.this,AppResource.DrawableRes.success, getResources().getString(AppResource.StringIds.connect_success), new String[0]);
					dialog.setOkListener(new DialogManager.DialogOkListener() {

						@Override
						public void onOkClick(View okBtn) {
							// Pressing OK closes this screen.
							finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public void restoreConnection(){
		super.restoreConnection();
		if(bleManager!=null){
			
			// The state is refreshed before it is queried. When connected, the device is added
			// with the connected status, so its row ignores taps.
			bleManager.refreshState();
			if(bleManager.isConnected()){
				BleDevice device=bleManager.getConnectedDevice();
				device.setStatus(getResources().getString(AppResource.StringIds.connected));
				devices.add(device);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public void toSettings(View view) {
		// Opens settings through SettingsNavigator. The View parameter goes unused.
		SettingsNavigator.openSettings(this);
	}
}
