/*
 * Keeps one GATT link to the sensor and turns its notification frames into app state. A poll on
 * the main handler reconnects to the saved address every 10 seconds. connect opens GATT, and the
 * callback discovers services, marks the link connected and enables TX notifications. Each frame
 * goes to onFrame, which updates the static readings, runs the wet check, records diaper changes
 * and sends the local broadcasts that pages listen for. GATT callbacks are reposted to the
 * main-looper handler, where the poll and alarm tasks also run.
 */
package com.veltedor.diapersapp.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.FileUtils;
import cn.galridor.common.util.PrefsUtils;

import com.galridor.xuxucorelib.CoreSettings;
import com.galridor.xuxucorelib.DeviceState;
import com.galridor.xuxucorelib.db.DiaperRecordDao;
import com.galridor.xuxucorelib.model.BleDevice;
import com.galridor.xuxucorelib.model.DataInfo;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.ApiManager;
import com.veltedor.diapersapp.sound.SoundPlayer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 与尿湿传感器的 GATT 连接（Nordic UART 服务）。传感器从 TX 通知发来帧：0x55、类型、数据长度、数据。
 * <ul>
 * <li>0x01 湿度（0.1%，2 字节）和温度（0.1℃，2 字节），高字节在前</li>
 * <li>0x03 电量（%，1 字节）</li>
 * <li>0x05 换了尿布，数据是换下那块尿布的红屁屁几率（%，1 字节）</li>
 * <li>0x06 序列号（17 个 ASCII 字符）</li>
 * <li>0x07 固件版本：主版本、次版本（各 1 字节），2、33 即 "233"</li>
 * </ul>
 * 打开通知后传感器先发 0x06、0x07、0x03，之后读数有变化时发 0x01、0x03。App 向 RX 写 0x60 让传感器进入固件升级。
 * 湿度超过 60.0%（气候纠正为潮湿时 70.0%，干燥时 50.0%）为尿湿：每次由干变湿记一次尿湿、报给服务器并发
 * ACTION_ALARM_TIP，按提醒设置响铃和震动（ALARM_TYPE、ALARM_SOUND、ALARM_TIME），按 ALARM_FREQUENCY 在换尿布前
 * 每 10 或 30 分钟再提醒；从这块尿布第一次尿湿开始计时，换尿布后清零。换尿布也记下并报给服务器。
 * 保存的地址（XUXUKOU_ADDR）未连接时每 10 秒重连。
 */
public class BLEService extends Service {
	public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * The standard client characteristic configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it makes the sensor send TX notifications.
	 */
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Measured in 0.1% units, so 600 is 60.0%.
	 */
	private static final int WET_HUMIDITY = 600;
	/** 天气类型 0 正常、1 潮湿、2 干燥对尿湿湿度的修正（0.1%） */
	private static final int[] WEATHER_CORRECTION = new int[]{0, 100, -100};
	/** 响铃秒数，下标即 ALARM_TIME */
	private static final int[] ALARM_SECONDS = new int[]{5, 10, 15, 60};
	/** 重复提醒的分钟数，下标即 ALARM_FREQUENCY，0 为只提醒一次 */
	private static final int[] REPEAT_MINUTES = new int[]{0, 10, 30};

	/** 最近一次的电量（%）、湿度（0.1%）和温度（0.1℃） */
	public static int batteryLevel = 0;
	/**
	 * Raw 0.1% units, taken big-endian from the frame. Bytes 0x02 0x58 give 600, which is 60.0%.
	 * The fields are static, so pages read them without binding.
	 */
	public static int humidity = 0;
	public static int temperature = 0;
	/** 湿度测试进行中：读数照常显示，但不算尿湿 */
	public static boolean isTesting = false;
	/** 这块尿布已经提示过更换，换尿布后重置 */
	public static boolean changeTipShown = false;

	/** 上一块换下的尿布的红屁屁几率，第一次换尿布前为 null */
	public RateInfo rateInfo = null;

	/**
	 * Immutable holder for the data byte of a 0x05 frame.
	 */
	public static class RateInfo {
		private final int rate;

		RateInfo(int rate) {
			this.rate = rate;
		}

		/** 百分比 */
		public int getRate() {
			return rate;
		}
	}

	/**
	 * Returns the service object itself, so callers bound in the same process call it directly.
	 */
	public class LocalBinder extends Binder {
		public BLEService getService() {
			return BLEService.this;
		}
	}

	// 0 未连接，1 连接中，2 已连接
	private int connectionState = 0;
	/**
	 * The current connection. Callbacks compare against it so that events from a connection
	 * already closed are dropped.
	 */
	private BluetoothGatt gatt;
	private String deviceAddress;
	private String deviceName;
	/**
	 * Wet state from the last reading, so an alarm fires only on a dry-to-wet change and not on
	 * every wet reading.
	 */
	private boolean wet = false;
	/** 这块尿布第一次尿湿的时刻（SystemClock.elapsedRealtime），干的时候为 0 */
	private long wetSince = 0;
	private final IBinder binder = new LocalBinder();
	private SoundPlayer alarmPlayer;
	/**
	 * Stops the ringing and vibration once the ALARM_TIME duration has passed.
	 */
	private final Runnable alarmStopTask = new Runnable() {
		@Override
		public void run() {
			alarmPlayer.reset();
		}
	};
	/**
	 * alarm() reposts this task itself, so repeats continue until a 0x05 frame or onDestroy
	 * removes it.
	 */
	private final Runnable alarmRepeatTask = new Runnable() {
		@Override
		public void run() {
			alarm();
		}
	};
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			poll();
			// Reschedules itself every 10000 ms; pause() breaks the chain by removing it.
			handler.postDelayed(this, 10000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The "rom_upgrade" op tells the sensor to restart into upgrade mode, stops polling and
		// drops the link so the upgrade page can connect. Any other start, including a null
		// intent, resumes polling.
		if (intent != null && "rom_upgrade".equals(intent.getStringExtra("op"))) {
			// 传感器重启进入升级模式，由升级页面连接；再次启动本服务时恢复重连
			writeFrame(0x60);
			pause();
			disconnect();
		} else {
			resume();
		}
		// With START_STICKY, a restart after the process is killed delivers a null intent, which
		// takes the resume branch.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending alarm tasks are removed so they cannot ring after the service is gone.
		handler.removeCallbacks(alarmRepeatTask);
		handler.removeCallbacks(alarmStopTask);
		pause();
		disconnect();
	}

	/** 停止重连（其他页面扫描时） */
	public void pause() {
		handler.removeCallbacks(pollTask);
	}

	/** 恢复每 10 秒的重连 */
	public void resume() {
		// The task is removed before it is posted, so calling resume twice still leaves only one
		// poll chain running.
		handler.removeCallbacks(pollTask);
		handler.post(pollTask);
	}

	/** 有保存的地址而没有连上时重新连接 */
	public void poll() {
		String address = PrefsUtils.getInstance(this).getString("XUXUKOU_ADDR", "");
		// State 1 (connecting) also passes this check. An attempt still pending after 10 s is
		// restarted, because connect disconnects first.
		if (connectionState != 2 && !address.equals("")) {
			connect(address, false);
		}
	}

	/** 断开当前连接，连接 address 并保存为以后重连的地址；蓝牙未打开时返回 false */
	public boolean connect(String address, boolean autoConnect) {
		BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter(this);
		// When Bluetooth is off, nothing changes and the next poll tries again.
		if (!BluetoothUtil.isAdapterEnabled(adapter)) {
			return false;
		}
		// Closes any existing link first, so only one BluetoothGatt is open; a link that was fully
		// connected also sends the failure broadcasts.
		disconnect();
		deviceAddress = address;
		// The address is saved before the link succeeds, so polling keeps retrying this device
		// even if this attempt fails.
		PrefsUtils.getInstance(this).putString("XUXUKOU_ADDR", address);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		deviceName = device.getName();
		connectionState = 1;
		// State stays 1 until onServicesDiscovered finds the UART TX characteristic and sets 2.
		gatt = device.connectGatt(this, autoConnect, gattCallback);
		return true;
	}

	/** 放弃还没连上的连接 */
	public void release() {
		// Only a pending attempt is dropped; an established link is left alone.
		if (connectionState == 1) {
			disconnect();
		}
	}

	/** 断开；原来已连接时发出三组 ACTION_CONNECT_FAIL */
	public void disconnect() {
		// Read before the reset, so the failure broadcasts go out only when a full connection
		// existed; a failed attempt sends none.
		boolean lost = connectionState == 2;
		connectionState = 0;
		AppUtils.connected = false;
		if (gatt != null) {
			BluetoothGatt old = gatt;
			// gatt is cleared before closing, so callbacks still queued for the old object fail
			// the g != gatt check.
			gatt = null;
			old.disconnect();
			old.close();
		}
		if (lost) {
			// The same loss is announced under three action names.
			send(new Intent("XUXUKOU.ACTION_CONNECT_FAIL"));
			send(new Intent("XUXUKOU.ACTION_CONNECT_FAIL1"));
			send(new Intent("XUXUKOU.ACTION_CONNECT_FAIL2"));
		}
	}

	public boolean isConnected() {
		return connectionState == 2;
	}

	/** 已连接的传感器，未连接时为 null */
	public BleDevice getConnectedDevice() {
		if (!isConnected()) {
			return null;
		}
		// A new BleDevice holding the name and address from the last connect call is built on each
		// call.
		BleDevice device = new BleDevice();
		device.setBleName(deviceName);
		device.setBleMacAddr(deviceAddress);
		return device;
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void writeFrame(int type) {
		// Does nothing when there is no link or the UART service was not found.
		BluetoothGattService service = gatt == null ? null : gatt.getService(UART_SERVICE_UUID);
		if (service == null) {
			return;
		}
		BluetoothGattCharacteristic rx = service.getCharacteristic(RX_CHAR_UUID);
		// The frame is 0x55, the type byte and a data length of 0, with no data.
		rx.setValue(new byte[]{0x55, (byte) type, 0});
		gatt.writeCharacteristic(rx);
	}

	private void onFrame(byte[] frame) {
		// Frames shorter than the three-byte header, or not starting with 0x55, are ignored.
		if (frame == null || frame.length < 3 || (frame[0] & 0xFF) != 0x55) {
			return;
		}
		// Only the 0x06 serial frame uses the length; the other types read fixed offsets.
		int length = frame[2] & 0xFF;
		switch (frame[1] & 0xFF) {
		case 0x01:
			// Example frame 55 01 04 02 58 01 2C gives humidity 600 (60.0%) and temperature 300
			// (30.0℃).
			humidity = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
			temperature = ((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF);
			// During a test the readings are still stored and broadcast, but no pee is counted.
			if (!isTesting) {
				checkWet();
			}
			send(new Intent("XUXUKOU.ACTION_DATA_UPDATED").putExtra("BASE_DATA", new DataInfo(humidity, temperature)));
			break;
		case 0x03:
			batteryLevel = frame[3] & 0xFF;
			send(new Intent("XUXUKOU.ACTION_SOC_UPDATED"));
			break;
		case 0x05:
			// A change cancels any pending repeat reminder.
			handler.removeCallbacks(alarmRepeatTask);
			DiaperRecordDao.getInstance(this).addChange(System.currentTimeMillis(), BaseApplication.getInstance().getCurrentUser().getId());
			submit("1");
			// Clearing wetSince restarts the wet timer at the next pee. The wet flag is kept, so a
			// new pee counts only after a reading falls back below the threshold.
			wetSince = 0;
			DeviceState.wetSeconds = 0;
			changeTipShown = false;
			// Setting pee_index back to 0 makes the first pee on the new diaper count as 1.
			CoreSettings.putInt(this, "pee_index", 0);
			rateInfo = new RateInfo(frame[3] & 0xFF);
			send(new Intent("XUXUKOU.ACTION_CHANGE_DIAPER"));
			break;
		case 0x06:
			// The serial is the length data bytes after the header, read as ASCII.
			String sn = new String(frame, 3, length, StandardCharsets.US_ASCII);
			AppUtils.putString(this, "SN", sn);
			send(new Intent("XUXUKOU.ACTION_SN_COMING").putExtra("content", sn));
			break;
		case 0x07:
			// The minor part is zero-padded to two digits: 2, 33 gives "233" and 2, 5 gives "205".
			String version = (frame[3] & 0xFF) + String.format("%02d", frame[4] & 0xFF);
			AppUtils.putString(this, "ROM_VER", version);
			send(new Intent("XUXUKOU.ACTION_ROM_VER_COMING").putExtra("content", version));
			break;
		default:
			break;
		}
	}

	/** 由干变湿记一次尿湿（本块尿布的第几次存为 pee_index），并更新尿湿秒数 */
	private void checkWet() {
		// The threshold is 600 plus the weather correction. With type 2 (dry) it is 500, so a
		// reading of 501 counts as wet.
		boolean nowWet = humidity > WET_HUMIDITY + WEATHER_CORRECTION[CoreSettings.getInt(this, "current_weather_type")];
		if (nowWet && !wet) {
			// Set only for the first pee of this diaper; later pees after drying keep the original
			// start.
			if (wetSince == 0) {
				wetSince = SystemClock.elapsedRealtime();
			}
			CoreSettings.putInt(this, "pee_index", CoreSettings.getInt(this, "pee_index") + 1);
			DiaperRecordDao.getInstance(this).addRecord(System.currentTimeMillis(), DiaperRecordDao.TYPE_PEE,
					BaseApplication.getInstance().getCurrentUser().getId());
			submit("0");
			send(new Intent("XUXUKOU.ACTION_ALARM_TIP").putExtra("content", getString(R.string.pee_alarm_tip)));
			alarm();
		}
		// Stored on every reading, so the next reading detects only a change of state.
		wet = nowWet;
		// Recomputed only when a frame arrives. A start 90,500 ms ago gives 90 seconds.
		DeviceState.wetSeconds = wetSince == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - wetSince) / 1000);
	}

	/** 把一条记录（0 尿湿，1 换尿布）报给服务器，记在传感器序列号下 */
	private void submit(String type) {
		// The callback ignores the result, so a failed submit is not retried here.
		ApiManager.getInstance().submitValue(type, AppUtils.getStringValue(this, "SN"), new ApiManager.ResultCallback() {
			@Override
			public void onResult(String status, String body) {
			}
		});
	}

	/** 按提醒设置响铃和震动，ALARM_TIME 秒后停下还在响的；设了重复时换尿布前到时再提醒 */
	private void alarm() {
		if (alarmPlayer == null) {
			alarmPlayer = new SoundPlayer(this);
		}
		// Pending stop and repeat tasks are cleared, so a new alarm replaces the old schedule
		// instead of adding to it.
		handler.removeCallbacks(alarmStopTask);
		handler.removeCallbacks(alarmRepeatTask);
		alarmPlayer.reset();
		int type = AppUtils.getIntValue(this, "ALARM_TYPE");
		// Type 0 rings and vibrates, 1 only rings, 2 only vibrates; any other value does neither,
		// but the stop and repeat timers are still set.
		if (type == 0 || type == 1) {
			int sound = AppUtils.getIntValue(this, "ALARM_SOUND");
			// Indexes 0–4 are built-in sounds. From 5 up, the downloaded sound under
			// Xuxukou/<serial chars 4–6>/ plays, the same folder SkinManager uses.
			if (sound < 5) {
				alarmPlayer.playSound(sound);
			} else {
				String sn = AppUtils.getStringValue(this, "SN");
				alarmPlayer.playFile(FileUtils.getDirPath(this, "Xuxukou") + "/" + (sn.length() < 6 ? "" : sn.substring(3, 6)) + "/sound");
			}
		}
		if (type == 0 || type == 2) {
			alarmPlayer.vibrate();
		}
		// ALARM_TIME indexes the seconds table; 2 gives 15 s, which is 15000 ms.
		handler.postDelayed(alarmStopTask, ALARM_SECONDS[AppUtils.getIntValue(this, "ALARM_TIME")] * 1000L);
		// ALARM_FREQUENCY 1 gives 10 minutes (600000 ms); 0 gives 0, so there is no repeat.
		int minutes = REPEAT_MINUTES[AppUtils.getIntValue(this, "ALARM_FREQUENCY")];
		if (minutes > 0) {
			handler.postDelayed(alarmRepeatTask, minutes * 60 * 1000L);
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			// The callback is reposted to the main handler, so it runs in order with connect,
			// disconnect and the poll.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						// A link-level connection is not enough; state 2 is set only after service
						// discovery finds the UART characteristic.
						gatt.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						// Any drop returns to state 0, and the next poll reconnects.
						disconnect();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
					BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX_CHAR_UUID);
					// A failed discovery, or a device without the UART service or TX
					// characteristic, is dropped.
					if (status != BluetoothGatt.GATT_SUCCESS || tx == null) {
						disconnect();
						return;
					}
					// State 2 and the success broadcasts come before notifications are enabled;
					// frames arrive only after the descriptor write.
					connectionState = 2;
					AppUtils.connected = true;
					send(new Intent("XUXUKOU.ACTION_CONNECT_SUCCESS"));
					send(new Intent("XUXUKOU.ACTION_CONNECT_SUCCESS1"));
					send(new Intent("XUXUKOU.ACTION_CONNECT_SUCCESS2"));
					// Both steps are needed: the local flag routes notifications to
					// onCharacteristicChanged, and the descriptor write tells the sensor to send
					// them.
					gatt.setCharacteristicNotification(tx, true);
					BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD_UUID);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// The value is read in the callback itself, and the posted task handles that array.
			final byte[] frame = characteristic.getValue();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Frames from a connection already replaced are dropped.
					if (g == gatt) {
						onFrame(frame);
					}
				}
			});
		}
	};
}
