/*
 * Scans for Bluetooth LE feeders, lists those whose scan record carries a fixed hex signature, and
 * connects to the one the user taps. Each scan stops itself after six seconds. Results are merged
 * by MAC address into the shared devices list on the main thread through ConnectHandler, and
 * DeviceListAdapter draws that list with a signal icon. A connect attempt shows a progress dialog,
 * asks bleService to connect and queues a ten-second timeout message; a local success broadcast
 * instead leads to a confirm dialog that closes the screen.
 */
package com.syravan.feeder.act.setting;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import com.syravan.feeder.AppResources;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.ble.PacketParser;
import com.galridor.xuxucorelib.model.BleDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConnecActivity extends BleBaseActivity {

	private BluetoothAdapter bluetoothAdapter;
	private DeviceListAdapter adapter;
	private List<BleDevice> devices;
	private MyListView deviceList;
	private TextView statusText;
	private ImageView bleImage;
	/**
	 * Set only by the status-label click in DeviceListAdapter.
	 */
	private BleDevice selectedDevice = null;
	/**
	 * Guards against starting a second scan or stopping twice; setScanning and stopScan keep it in
	 * step with TipDialogs.bleScanning and the adapter's scan.
	 */
	private boolean scanning = false;
	private ObjectAnimator rotateAnimator = null;
	/**
	 * Holds the activity only weakly; onDestroy sets it to null, and ConnectScanCallback checks
	 * for that before posting.
	 */
	private ConnectHandler handler = new ConnectHandler(this);
	/**
	 * The callback actually handed to startLeScan and stopLeScan; it exists only once initData has
	 * found an adapter.
	 */
	ConnectScanCallback scanCallback;
	private DialogManager loadingDialog;

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			String hex = PacketParser.bytesToHex(scanRecord).toUpperCase();
			if (!hex.contains("9ECADC240EE5A9E093F3A3B50400406E"))
				return;

			handler.post(new Runnable() {
				@Override
				public void run() {
					BleDevice found = new BleDevice();
					found.setBleName(device.getName());
					found.setBleMacAddr(device.getAddress());
					found.setRssi(rssi);
					found.setStatus(getResources().getString(AppResources.Strings.connect));

					boolean has = false;
					for (BleDevice listedDevice : devices) {
						if (found.getBleMacAddr().equals(listedDevice.getBleMacAddr())) {
							has = true;
							listedDevice.setRssi(rssi);
							break;
						}
					}
					if (!has) {
						devices.add(found);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	};

	private void connectDevice(BleDevice device) {
		loadingDialog = new DialogHelper();
		loadingDialog.showProgressDialog(this, getResources().getString(AppResources.Strings.watting));
		bleService.connect(device.getBleMacAddr(), false);
		// Message 0 is the timeout: if bleService is still not connected when it fires,
		// ConnectHandler dismisses the dialog and shows the failure tip.
		handler.sendEmptyMessageDelayed(0, 10000L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layouts.comm_connect_device);
		setTitle(AppResources.Strings.connecting_equipment_txt);
		initView();
		initData();
	}

	/**
	 * A start request is ignored while a scan is already running. Each real start also posts a
	 * stopScan six seconds later, so scans end on their own. Passing false simply delegates to
	 * stopScan.
	 */
	private void setScanning(boolean scan) {
		if (scan) {
			if (!scanning) {
				// The animator repeats forever (repeat count -1), so it is started only when idle
				// and is ended in stopScan.
				if (!rotateAnimator.isRunning())
					rotateAnimator.start();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopScan();
					}
				}, 6000);
				TipDialogs.bleScanning = true;
				scanning = true;
				bluetoothAdapter.startLeScan(scanCallback);
				statusText.setText(AppResources.Strings.is_scanning);
			}
		} else {
			stopScan();
		}
	}

	/**
	 * With Bluetooth off it asks the user to enable it and returns; onActivityResult calls it
	 * again on an OK result. With no bound device address, shouldShowScanTip decides whether a tip
	 * is shown instead of scanning. With a bound device it scans straight away.
	 */
	private void checkBleState() {
		if (!BluetoothUtil.isAdapterEnabled(bluetoothAdapter)) {
			BluetoothUtil.requestEnableBluetooth(this);
			statusText.setText(AppResources.Strings.check_ble_status);
			return;
		}
		if (TextUtils.isEmpty(BaseApplication.getInstance().getBoundDevice().getAddress())) {
			if (shouldShowScanTip()) {
				showScanTip();
			} else {
				setScanning(true);
			}
		} else {
			setScanning(true);
		}
	}

	/**
	 * Does nothing unless a scan is running, so the six-second timer, setScanning(false) and
	 * onDestroy can all call it safely in any order. An empty list shows the not-found text and
	 * may show the scan tip; otherwise the user is prompted to pick a device.
	 */
	private void stopScan() {
		if (scanning) {
			scanning = false;
			TipDialogs.bleScanning = false;
			bluetoothAdapter.stopLeScan(scanCallback);
			if (devices.size() < 1) {
				statusText.setText(AppResources.Strings.found_no_device);
				if (shouldShowScanTip())
					showScanTip();
			} else {
				statusText.setText(AppResources.Strings.select_device);
			}
			rotateAnimator.end();
		}
	}

	private void initView() {
		deviceList = (MyListView) findViewById(AppResources.Ids.mdeviceList);
		deviceList.setOnItemClickListener(itemClickListener);
		statusText = (TextView) findViewById(AppResources.Ids.is_scanning);
		bleImage = (ImageView) findViewById(AppResources.Ids.ble_vi);
		bleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBleState();
			}
		});
		rotateAnimator = ObjectAnimator.ofFloat(bleImage, "rotation", -30, 30, 0);
		rotateAnimator.setDuration(300);
		rotateAnimator.setRepeatCount(-1);
	}

	/**
	 * The receiver is registered before the early returns below, so onDestroy's unregister has a
	 * matching registration on every path.
	 */
	private void initData() {
		devices = new ArrayList<>();
		adapter = new DeviceListAdapter(this, devices);
		deviceList.setAdapter(adapter);

		// Connect Change
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FEEDER.ACTION_CONNECT_FAIL1");
		intentFilter.addAction("FEEDER.ACTION_CONNECT_SUCCESS1");
		LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver, intentFilter);

		if (!BluetoothUtil.isBluetoothLeSupported(this)) {
			statusText.setText(AppResources.Strings.ble_not_support);
			Toast.makeText(this, AppResources.Strings.ble_not_support, Toast.LENGTH_LONG).show();
			return;
		}

		bluetoothAdapter = BluetoothUtil.getBluetoothAdapter(this);
		// Returning here leaves scanning false, so the stopScan in onDestroy never reaches the
		// null adapter.
		if (bluetoothAdapter == null) {
			statusText.setText(AppResources.Strings.ble_not_support);
			return;
		}

		scanCallback = new ConnectScanCallback(this);
		checkBleState();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch (requestCode) {
		// Only request code 2 with RESULT_OK repeats the state check; any other result leaves the
		// check-status text on screen.
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				checkBleState();
			}
			break;
		}
	}

	public void toSettings(View view) {
		SettingsNavigator.openSettings(this);
	}

	/**
	 * Failure broadcasts are ignored, which leaves reporting to the ten-second timeout. Success
	 * sends message 1 so the dialog is built from the handler.
	 */
	private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("FEEDER.ACTION_CONNECT_FAIL1")) {
				return;
			} else if (action.equals("FEEDER.ACTION_CONNECT_SUCCESS1")) {
				handler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * Rows whose status equals the localized connected string are skipped. Otherwise scanning is
	 * stopped before the connect begins.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BleDevice device = devices.get(position);
			if (device.getStatus().equals(
					getResources().getString(AppResources.Strings.connected)))
				return;
			setScanning(false);
			connectDevice(device);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopScan();
		// The queue is cleared before the handler is nulled, so pending timeouts and auto-stops
		// never run, and late scan results from ConnectScanCallback post nothing.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		bleService.cancelConnect();
		if (null != connectReceiver)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);
	}

	/**
	 * Runs off the main thread, so it only filters on the hex signature there and posts the list
	 * update to the activity's handler. The weak reference keeps the adapter's callback from
	 * holding the activity. A known MAC only has its RSSI refreshed; a new MAC is appended with
	 * the connect status.
	 */
	private static class ConnectScanCallback implements BluetoothAdapter.LeScanCallback {

		private final WeakReference<ConnecActivity> activityRef;

		private ConnectScanCallback(ConnecActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			String hex = PacketParser.bytesToHex(scanRecord).toUpperCase();
			if (!hex.contains("9ECADC240EE5A9E093F3A3B50400406E"))
				return;
			if (activityRef.get() == null)
				return;

			if (activityRef.get().handler == null)
				return;

			activityRef.get().handler.post(new Runnable() {
				@Override
				public void run() {
					BleDevice found = new BleDevice();
					found.setBleName(device.getName());
					found.setBleMacAddr(device.getAddress());
					found.setRssi(rssi);
					found.setStatus(activityRef.get().getResources().getString(AppResources.Strings.connect));

					boolean has = false;
					for (BleDevice listedDevice : activityRef.get().devices) {
						if (found.getBleMacAddr().equals(listedDevice.getBleMacAddr())) {
							has = true;
							listedDevice.setRssi(rssi);
							break;
						}
					}
					if (!has) {
						activityRef.get().devices.add(found);
					}
					activityRef.get().adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Message 0 is the connect timeout and message 1 the success notice. Both return at once if
	 * the activity is gone, and both swallow exceptions thrown while showing dialogs.
	 */
	private static class ConnectHandler extends Handler {

		private final WeakReference<ConnecActivity> activityRef;

		public ConnectHandler(ConnecActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null)
				return;
			if (msg.what == 0) {
				// If the link is up by the time the timeout fires, nothing is shown.
				if (activityRef.get().bleService.isConnected()) {
					return;
				}
				try {
					activityRef.get().loadingDialog.dismiss();
					TipDialogs.showTip(activityRef.get(), AppResources.Flags.please, activityRef.get().getResources()
							.getString(AppResources.Strings.connect_fail));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				try {
					if (activityRef.get().loadingDialog != null) {
						activityRef.get().loadingDialog.dismiss();
					}

					DialogManager dialog = new DialogHelper();
					dialog.showConfirmDialog(activityRef.get(), AppResources.Flags.success,
							activityRef.get().getResources().getString(AppResources.Strings.connect_success));
					dialog.setOkListener(new DialogManager.DialogOkListener() {
						@Override
						public void onOkClick(View v) {
							activityRef.get().finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Once the base class has handled the connection, the current device is appended with the
	 * connected status, so taps on its row and its label are ignored. It is added without the MAC
	 * check that scan results go through.
	 */
	@Override
	public void onBleConnected() {
		super.onBleConnected();
		if (null != bleService) {
			bleService.refreshConnectionState();
			if (bleService.isConnected()) {
				BleDevice mDevice = bleService.getCurrentDevice();
				if (mDevice != null) {
					mDevice.setStatus(getResources().getString(AppResources.Strings.connected));
					devices.add(mDevice);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Wraps the same list object that the activity changes, so notifyDataSetChanged alone is
	 * enough to refresh the rows.
	 */
	private class DeviceListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<BleDevice> devices;

		public DeviceListAdapter(Context context, List<BleDevice> devices) {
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
			View view;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(AppResources.Layouts.feeder_equipment_item, null);
				holder.signalIcon = (ImageView) view.findViewById(AppResources.Ids.imageView10);
				holder.nameText = (TextView) view.findViewById(AppResources.Ids.device_name);
				holder.statusText = (TextView) view.findViewById(AppResources.Ids.ivImg);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			final BleDevice device = devices.get(position);
			int rssi = device.getRssi();
			// The thresholds pick one of four icons: -55 gives bluetooth01, -70 bluetooth02, -85
			// bluetooth03, and -90 or lower bluetooth04.
			if (rssi > -60) {
				holder.signalIcon.setImageResource(AppResources.Flags.bluetooth01);
			} else if (rssi > -80) {
				holder.signalIcon.setImageResource(AppResources.Flags.bluetooth02);
			} else if (rssi > -90) {
				holder.signalIcon.setImageResource(AppResources.Flags.bluetooth03);
			} else {
				holder.signalIcon.setImageResource(AppResources.Flags.bluetooth04);
			}

			holder.statusText.setText(device.getStatus());
			// The status label acts as its own connect button. It reads the device from the list
			// at click time by the captured position, keeps it in selectedDevice, and connects
			// just as a row tap does.
			holder.statusText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (device.getStatus().equals(getResources().getString(AppResources.Strings.connected)))
						return;
					setScanning(false);
					selectedDevice = devices.get(position);
					connectDevice(selectedDevice);
				}
			});

			boolean hasConected = device.getStatus().equals(
					getResources().getString(AppResources.Strings.connected));
			holder.nameText.setText(device.getBleName());
			return view;
		}

		private final class ViewHolder {
			public ImageView signalIcon;
			public TextView nameText;
			public TextView statusText;
		}
	}
}
