/*
 * Scans for nearby Bluetooth LE devices, lists those whose advertising data contains a fixed hex
 * pattern, and connects to the one the user taps. A scan runs for at most 6 seconds while the icon
 * rocks. When it ends with nothing found, a bind prompt may be shown. A tap stops scanning, shows
 * a progress dialog and asks bleService to connect. Success arrives as a local broadcast that
 * offers to close the screen, and a 15-second handler message reports failure if no connection
 * exists by then. The devices list is shared by the scan callback, onBleConnected and the adapter,
 * and is only changed on the UI thread.
 */
package com.veltedor.diapersapp.act.setting;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import cn.galridor.common.brand.BrandChecker;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.SettingsNavigator;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.common.view.MyListView;

import com.galridor.xuxucorelib.model.BleDevice;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.ble.BleUtils;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备连接 
 */
public class ConnectActivity extends BleBaseActivity {
	private TextView scanStatusTv;
	private ImageView bleIcon;
	private MyListView deviceListView;
	private DeviceAdapter deviceAdapter;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * The same list object is handed to DeviceAdapter, so adding to it here and calling
	 * notifyDataSetChanged is what updates the screen.
	 */
	List<BleDevice> devices;
	private BleDevice selectedDevice = null ;// 选中的设备
	/**
	 * Progress dialog shown while connecting; either the timeout message or the success broadcast
	 * dismisses it.
	 */
	DialogManager connectDialog;

	/**
	 * Guards startScan and stopScan so a second start does nothing and a second stop does not stop
	 * the scanner twice.
	 */
	private boolean scanning = false;
	private ObjectAnimator rotateAnimator = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        
		setContentView(R.layout.comm_connect_device);
		setTitle(R.string.connecting_equipment_txt);
		devices = new ArrayList<BleDevice>();
		deviceListView = (MyListView) findViewById(R.id.mdeviceList);
		scanStatusTv = (TextView) findViewById(R.id.is_scanning);
		bleIcon = (ImageView) findViewById(R.id.ble_vi);
		
		bleIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				checkBleAndScan();
			}
		});
		// Swings the icon from -30 to 30 to 0 degrees every 300 ms, repeating until stopScan ends
		// it.
		rotateAnimator = ObjectAnimator.ofFloat(bleIcon, "rotation", -30,30,0);
		rotateAnimator.setDuration(300);
		rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		
		deviceAdapter = new DeviceAdapter(this, devices);
		deviceListView.setAdapter(deviceAdapter);
		
		// 注册广播接收器
		AppUtils.log("conn registerReceiver");
		// The receiver is registered before the Bluetooth checks below, so onDestroy can
		// unregister it even when onCreate returns early.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("XUXUKOU.ACTION_CONNECT_FAIL2");
		intentFilter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS2");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
		
		// 检查蓝牙硬件是否可用
		if(!BluetoothUtil.isBluetoothLeSupported(this)){
			scanStatusTv.setText(R.string.ble_not_support);
			Toast.makeText(ConnectActivity.this, R.string.ble_not_support, Toast.LENGTH_LONG).show() ;
			return ;
		}
		bluetoothAdapter = BluetoothUtil.getBluetoothAdapter(this) ;
		if(bluetoothAdapter == null){
			scanStatusTv.setText(R.string.ble_not_support);
			return ;
		}
		// 检查蓝牙状态和发起扫描
		checkBleAndScan();
	}

	
	/**
	 * 检查蓝牙状态和发起扫描
	 */
	private void checkBleAndScan(){
		// When Bluetooth is off, the enable request is made and nothing else happens here;
		// onActivityResult runs this check again for request code 2 if the user agrees.
		if(!BluetoothUtil.isAdapterEnabled(bluetoothAdapter)){
			BluetoothUtil.requestEnableBluetooth(this);
			scanStatusTv.setText(R.string.check_ble_status);
			return;
		}
		
		// 这些品牌不绑定
		if(BrandChecker.isBrand("galridor","littleone")){
			startScan(true);
			return ;
		}
		
		// With a bound address a scan starts at once. Without one, the bind prompt is shown when
		// binding is required, and the scan starts otherwise.
		if(TextUtils.isEmpty(BaseApplication.getInstance().getBoundDevice().getAddress())){
			// Without a bound address, the scan is replaced by the bind prompt only when binding
			// is required.
			if(isBindRequired()){
				if(TextUtils.isEmpty(BaseApplication.getInstance().getBoundDevice().getAddress())){
					showBindPrompt() ;
				}else{
					startScan(true);
				}
			}else{
				startScan(true);
			}
		}else{
			startScan(true);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 2:// 蓝牙
			if (resultCode == RESULT_OK) {
				// 蓝牙已开启的情况下，开启扫描
				checkBleAndScan();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开始扫描
	 */
	private void startScan(boolean enable) {
		if (enable) {
			// An early return keeps a second tap on the icon from queuing another 6-second stop
			// timer.
			if (scanning) return;
			if (!rotateAnimator.isRunning()) {
				rotateAnimator.start();
			}
			// The scan stops itself after 6000 ms; if the user already stopped it by tapping a
			// device, stopScan returns at once.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopScan();
				}
			}, 6000L);
			scanning = true;
			// A global flag mirrors the local scanning state so code outside this screen can tell
			// whether a scan is running.
			TipDialogs.bleScanning = true ;
			AppUtils.log("startLeScan") ;
			bluetoothAdapter.startLeScan(leScanCallback);
			scanStatusTv.setText(R.string.is_scanning);
		} else {
			stopScan();
		}
	}
	
	/**
	 * 停止扫描
	 */
	private void stopScan(){
		if (!scanning) return ;
		scanning = false;
		TipDialogs.bleScanning = false ;
		bluetoothAdapter.stopLeScan(leScanCallback);
		// An empty list at the end of a scan reports nothing found and, when binding is required,
		// shows the bind prompt; otherwise the user is asked to pick a device.
		if (devices.size() < 1) {
			scanStatusTv.setText(R.string.found_no_device);
			if(isBindRequired()){
				showBindPrompt() ;
			}
		} else {
			scanStatusTv.setText(R.string.select_device);
		}
		rotateAnimator.end();
		AppUtils.log("stopScan") ;
	}
	
	/**
	 * 开启设置界面
	 */
	public void toSettings(View view){
		SettingsNavigator.openSettings(this);
	}

	@Override
	public void onBleConnected() {
		super.onBleConnected();
		// Runs when the base class has its service. A device that is already connected is added to
		// the list marked connected, so its row needs no tap.
		if(bleService != null){
			bleService.poll();// 检查该设备的连接
			if(bleService.isConnected()){
				BleDevice device = bleService.getConnectedDevice();
				device.setStatus(getResources().getString(R.string.connected));
				devices.add(device);
				deviceAdapter.notifyDataSetChanged();
			}
		}
	}
	

	class DeviceAdapter extends BaseAdapter {
		List<BleDevice> devices;
		Context context;
		LayoutInflater inflater;

		public DeviceAdapter(Context context, List<BleDevice> devices) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.devices = devices;
		}

		public int getCount() {
			return devices.size();
		}

		public Object getItem(int position) {
			return devices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			DeviceViewHolder dvh = null;

			if (convertView == null) {
				dvh = new DeviceViewHolder();
				convertView = inflater.inflate(R.layout.equipment_item, null);
				dvh.icon = (ImageView) convertView.findViewById(R.id.imageView10);
				dvh.nameView = (TextView) convertView.findViewById(R.id.device_name);
				dvh.statusView = (TextView) convertView.findViewById(R.id.ivImg);
				convertView.setTag(dvh);
			} else {
				dvh = (DeviceViewHolder) convertView.getTag();
			}

			final BleDevice device = devices.get(position);
			// 信号强度图标
			int rssi = device.getRssi() ;
			// Signal strength picks one of four icons: for example, -45 gives bluetooth01, -65
			// gives bluetooth02, -85 gives bluetooth03 and -95 gives bluetooth04.
			if(rssi > -50){
				dvh.icon.setImageResource(R.drawable.bluetooth01);
			}else if(rssi > -70){
				dvh.icon.setImageResource(R.drawable.bluetooth02);
			}else if(rssi > -90){
				dvh.icon.setImageResource(R.drawable.bluetooth03);
			}else{
				dvh.icon.setImageResource(R.drawable.bluetooth04);
			}
			// 连接状态按钮
			dvh.statusView.setText(device.getStatus());
			dvh.statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status is compared by display text, so a row already showing the connected
					// string ignores taps.
					if(device.getStatus().equals(getResources().getString(R.string.connected))){
						return ;
					}
					
					// 进入连接状态
					startScan(false);
					selectedDevice = devices.get(position) ;
					
					connectDialog = new DialogHelper();
					connectDialog.showProgressDialog(ConnectActivity.this, getResources().getString(R.string.watting));
					bleService.connect(selectedDevice.getBleMacAddr(), false) ;
					// 发送超时未连接成功的消息
					handler.sendEmptyMessageDelayed(1, 15000L);
				}
			});
			
			
			// 当前设备是否已经连接
			boolean isConnected = device.getStatus().equals(
					getResources().getString(R.string.connected)) ;
			dvh.nameView.setText(device.getBleName());
			return convertView;
		}
	}

	public final class DeviceViewHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView statusView;
	}


	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Message 0 only refreshes the list; message 1 is the connection timeout posted from a
			// row tap.
			if (msg.what == 0) {
				try {
					deviceAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			} else if (msg.what == 1 && !bleService.isConnected()) {
				// 连接超时
				if (connectDialog != null) {
					connectDialog.dismiss();
				}
				try{
					TipDialogs.showTip(ConnectActivity.this, R.drawable.please,
							getResources().getString(R.string.connect_fail));
				}catch(Exception e){
					e.printStackTrace() ;
				}
			}

			super.handleMessage(msg);
		}
	};


	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			String advertising = BleUtils.toHexString(scanRecord) ;// 广播数据
			// The record is turned into hex and matched case-insensitively against a fixed
			// pattern; devices without it are never listed.
			if(!advertising.toLowerCase().contains("9ecadc240ee5a9e093f3a3b50100406e")){
				return ;
			}
			
			// List changes are moved to the UI thread, where the adapter reads the same list.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BleDevice dev = new BleDevice();
					dev.setBleName(device.getName());
					dev.setBleMacAddr(device.getAddress());
					dev.setRssi(rssi);
					dev.setStatus(getResources().getString(R.string.connect));

					// Devices are matched by MAC address: a known device only has its signal
					// strength updated, so repeated advertisements do not add duplicate rows.
					boolean add = true;
					for (int i = 0; i < devices.size(); i++) {
						BleDevice listedDevice = devices.get(i);
						if (dev.getBleMacAddr().equals(listedDevice.getBleMacAddr())) {
							add = false;
							listedDevice.setRssi(rssi);
							devices.set(i, listedDevice);
							break;
						}
					}
					if (add)
						devices.add(dev);
					deviceAdapter.notifyDataSetChanged();
				}
			});
			
		}
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the scan and clearing the handler keep the 6-second stop and the 15-second
		// timeout from running after the screen is gone.
		stopScan();
		handler.removeCallbacksAndMessages(null) ;
		bleService.release() ;
		if(receiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	/**
	 * 连接结果广播接收器
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Failure is not handled here; the 15-second timeout reports it instead.
			if (action.equals("XUXUKOU.ACTION_CONNECT_FAIL2")) {
				
			} else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS2")) {
				if(connectDialog != null){
					connectDialog.dismiss() ;
				}
				DialogManager dialog = new DialogHelper() ;
				dialog.showConfirmDialog(ConnectActivity.this, 
						R.drawable.success, 
						getResources().getString(R.string.connect_success), new String[0]) ;
				// Confirming the success dialog closes this screen.
				dialog.setOkListener(new DialogManager.DialogOkListener() {
					@Override
					public void onOkClick(View view) {
						ConnectActivity.this.finish();
					}
				});
			}
		}
	};

}
