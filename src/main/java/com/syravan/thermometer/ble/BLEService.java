/*
 * Keeps one GATT link to a thermometer and turns its readings into local broadcasts. connect opens
 * the link, and after it connects, services are discovered and indications are enabled. Only a
 * successful descriptor write marks the link up, which saves the address, broadcasts success and
 * reads battery and then firmware. Each indication is converted to Celsius, broadcast, checked
 * against the alarm limit and sent to RecordApi. A drop closes the GATT and, if the link had been
 * up and is not paused, schedules reconnect to the saved address.
 */
package com.syravan.thermometer.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.RingtonePlayer;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.galridor.xuxucorelib.model.BleDevice;
import com.syravan.thermometer.model.DataInfo;
import com.syravan.thermometer.api.RecordApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 体温计的蓝牙服务, 按标准 Health Thermometer 规范 (服务 0x1809) 通讯: 连接后打开
 * Temperature Measurement (0x2A1C) 的 indication, 每次读数广播 THERM.ACTION_DATA_UPDATED;
 * 连接后读一次电量 (0x180F/0x2A19) 和固件版本 (0x180A/0x2A26). 读数达到警戒温度时广播
 * THERM.ACTION_ALARM_TIP 并响铃. 连接中断后自动重连最后连接的体温计.
 * GATT 回调都转到主线程处理.
 */
public class BLEService extends Service {

	/**
	 * These are standard 16-bit Bluetooth ids, expanded to 128-bit UUIDs by uuid16.
	 */
	static final UUID THERMOMETER_SERVICE = uuid16(0x1809);
	static final UUID TEMPERATURE_MEASUREMENT = uuid16(0x2A1C);
	static final UUID BATTERY_SERVICE = uuid16(0x180F);
	static final UUID BATTERY_LEVEL = uuid16(0x2A19);
	static final UUID DEVICE_INFORMATION = uuid16(0x180A);
	static final UUID FIRMWARE_REVISION = uuid16(0x2A26);
	/**
	 * This is the Client Characteristic Configuration descriptor; writing it turns indications on
	 * at the device.
	 */
	static final UUID CLIENT_CONFIG = uuid16(0x2902);

	/** "ALARM_TIME" 各档的响铃秒数 */
	private static final int[] ALARM_SECONDS = { 5, 10, 15, 60 };
	/** "alarm_frequency" 各档: 两次报警至少相隔的分钟数 */
	private static final int[] ALARM_MINUTES = { 30, 60, 90, 120 };
	/** 连接中断后多久重连 */
	private static final long RECONNECT_DELAY = 3000L;

	private final IBinder binder = new LocalBinder();
	/**
	 * Main-looper handler: GATT callbacks and reconnect timers all run here, so the fields below
	 * are used from one thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null from connect until closeGatt; reconnect treats non-null as connected or connecting,
	 * and callbacks compare against it to drop stale events.
	 */
	private BluetoothGatt gatt;
	private String address;
	private String deviceName;
	/**
	 * True only from a successful indication setup until a drop, not while merely connecting.
	 */
	private boolean connected = false;
	private boolean paused = false;
	private float temperature;
	private int batteryLevel = -1;
	private String firmwareVersion = "";
	/**
	 * Holds the elapsedRealtime of the last alarm; 0 means none yet, so the first reading over the
	 * limit alarms.
	 */
	private long lastAlarmTime = 0;
	private RingtonePlayer alarmPlayer;
	private Vibrator vibrator;

	private final Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			reconnect();
		}
	};

	public class LocalBinder extends Binder {
		public BLEService getService() {
			return BLEService.this;
		}
	}

	private static UUID uuid16(int id) {
		// Puts the id into the Bluetooth base UUID; 0x1809 gives
		// 00001809-0000-1000-8000-00805f9b34fb.
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		alarmPlayer = new RingtonePlayer(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starting the service tries a reconnect; START_STICKY has the system restart the service
		// after it is killed and call this again.
		reconnect();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending reconnects are cancelled first, so none fires after the GATT is closed.
		handler.removeCallbacksAndMessages(null);
		closeGatt();
		alarmPlayer.release();
	}

	public boolean isConnected() {
		return connected;
	}

	/** 最近一次读数 (℃), 还没有读数时为 0 */
	public float getTemperature() {
		return temperature;
	}

	/** 电量百分比, 未读到时为 -1 */
	public int getBatteryLevel() {
		return batteryLevel;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * 连接 address 处的体温计, 之前的连接或连接尝试先断开. autoConnect 为 true 时由系统等到
	 * 体温计出现再连.
	 */
	public void connect(String address, boolean autoConnect) {
		BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter(this);
		// Without an adapter, nothing changes, not even the previous link.
		if (adapter == null) {
			return;
		}
		// Any pending reconnect is cancelled and the older GATT is closed, so only one attempt
		// exists and the old one's callbacks fail the gatt check.
		handler.removeCallbacks(reconnectTask);
		closeGatt();
		this.address = address;
		BluetoothDevice device = adapter.getRemoteDevice(address);
		deviceName = device.getName();
		SessionManager.log("connect " + address);
		// gatt is set at once, before any callback; reconnect passes true, so the system waits for
		// the device to appear.
		gatt = device.connectGatt(this, autoConnect, gattCallback);
	}

	/** 重连最后连接过的体温计; 已连接或正在连接, 暂停中, 或从未连接过时什么也不做 */
	public void reconnect() {
		String last = SessionManager.getStringPreference(this, "DEVICE_ADDRESS");
		// A non-null gatt covers both connected and connecting, so repeated calls never open a
		// second link.
		if (paused || gatt != null || TextUtils.isEmpty(last)) {
			return;
		}
		connect(last, true);
	}

	/** 其他设备的连接页面打开期间暂停: 不再重连, 未完成的连接尝试取消 */
	public void pause() {
		paused = true;
		handler.removeCallbacks(reconnectTask);
		// release keeps a live link, so pausing closes only a pending attempt.
		release();
	}

	public void resume() {
		paused = false;
		reconnect();
	}

	/** 取消还没有连上的连接尝试, 已有的连接保留 */
	public void release() {
		// connected becomes true only after the indication setup, so a link still discovering
		// services counts as pending and is closed too.
		if (!connected) {
			closeGatt();
		}
	}

	/** 把连接状态同步到 SessionManager.isConnected */
	public void refreshState() {
		SessionManager.isConnected = connected;
	}

	/** 已连接 (或正在连接) 的体温计 */
	public BleDevice getConnectedDevice() {
		// A new object is built on each call from the fields last set by connect; before any
		// connect, both values are null.
		BleDevice device = new BleDevice();
		device.setBleName(deviceName);
		device.setBleMacAddr(address);
		return device;
	}

	/**
	 * 按提醒方式 "ALARM_TYPE" (0 声音, 1 振动, 2 声音加振动) 报警 "ALARM_TIME" 一档的时长,
	 * sound 为 SessionManager.soundIds 的下标.
	 */
	public void startAlarm(int sound) {
		int type = SessionManager.getIntPreference(this, "ALARM_TYPE");
		// The stored index picks from ALARM_SECONDS; index 2 gives 15 * 1000 = 15000 ms for both
		// sound and vibration, and an index outside 0 to 3 throws.
		int ms = ALARM_SECONDS[SessionManager.getIntPreference(this, "ALARM_TIME")] * 1000;
		// Each check excludes one type: 0 gives sound only, 1 gives vibration only, and 2 gives
		// both.
		if (type != 1) {
			alarmPlayer.play(SessionManager.soundIds[sound], ms);
		}
		if (type != 0 && vibrator != null) {
			vibrator.vibrate(ms);
		}
	}

	public void stopAlarm() {
		alarmPlayer.stop();
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	private void closeGatt() {
		if (gatt != null) {
			gatt.close();
			// Cleared so that reconnect and the stale-callback checks see no current link.
			gatt = null;
		}
	}

	private void broadcast(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void onLinkUp() {
		connected = true;
		SessionManager.isConnected = true;
		// The address is saved only after a full setup, so reconnect and shouldShowGuide see it
		// only for a thermometer that has linked up.
		SessionManager.setStringPreference(this, "DEVICE_ADDRESS", address);
		broadcast(new Intent("THERM.ACTION_CONNECT_SUCCESS"));
		// The battery result in onCharacteristicRead triggers the firmware read, keeping a single
		// GATT read in flight.
		read(BATTERY_SERVICE, BATTERY_LEVEL);
	}

	private void onLinkDown() {
		// Captured before clearing, so an attempt that never linked up does not schedule a retry.
		boolean wasConnected = connected;
		connected = false;
		SessionManager.isConnected = false;
		closeGatt();
		broadcast(new Intent("THERM.ACTION_CONNECT_FAIL"));
		if (wasConnected && !paused) {
			// After 3000 ms, reconnectTask calls reconnect, which finds gatt null and connects to
			// the saved address.
			handler.postDelayed(reconnectTask, RECONNECT_DELAY);
		}
	}

	private void read(UUID service, UUID characteristic) {
		// Does nothing when there is no GATT or the device lacks the service or characteristic.
		BluetoothGattService s = gatt == null ? null : gatt.getService(service);
		if (s != null && s.getCharacteristic(characteristic) != null) {
			gatt.readCharacteristic(s.getCharacteristic(characteristic));
		}
	}

	/**
	 * 一次 Temperature Measurement: flags 字节 (bit0 为 1 时单位是℉) 后跟 IEEE-11073 32 位 FLOAT.
	 */
	private void onMeasurement(int flags, float value) {
		// A Fahrenheit reading becomes Celsius; flags 1 with 101.3 gives (101.3 - 32) / 1.8 =
		// 38.5.
		float celsius = (flags & 0x01) != 0 ? (value - 32) / 1.8f : value;
		temperature = celsius;
		Intent intent = new Intent("THERM.ACTION_DATA_UPDATED");
		long time = System.currentTimeMillis();
		// The reading's time is the phone's receive time, not a time from the device.
		intent.putExtra("THERM.EXTRA_DATA", new DataInfo(celsius, time));
		broadcast(intent);
		checkAlarm(celsius);
		// the reading is kept in the cloud for the temperature curve: RecordApi.addTemperatureRecord posts to add_temp
		try {
			// The reading is sent as a one-element JSON array holding temperature and time.
			String data = new JSONArray().put(new JSONObject().put("temperature", celsius).put("time", time)).toString();
			RecordApi.getInstance().addTemperatureRecord(data, new RecordApi.ResultCallback() {
				@Override
				public void onResult(String code, String msg) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读数达到警戒温度 "alarm_thermometer" (0.1℃, 未设置时为默认值) 时报警; 两次报警至少相隔
	 * "alarm_frequency" 一档的分钟数.
	 */
	private void checkAlarm(float celsius) {
		int alarm = SessionManager.getIntPreference(this, "alarm_thermometer");
		if (alarm == 0) {
			alarm = SessionManager.DEFAULT_ALARM_THERMOMETER;
		}
		// The negated >= also returns on NaN; with a limit of 385, readings of 38.5 or more go on
		// to alarm.
		if (!(celsius >= alarm / 10.0f)) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		// Index 1 gives 60 * 60000 = 3600000 ms, so alarms come at most once an hour.
		long interval = ALARM_MINUTES[SessionManager.getIntPreference(this, "alarm_frequency")] * 60000L;
		// elapsedRealtime is not affected by wall-clock changes, so changing the clock does not
		// change the gap.
		if (lastAlarmTime != 0 && now - lastAlarmTime < interval) {
			return;
		}
		lastAlarmTime = now;
		String shown;
		if (SessionManager.getIntPreference(this, "temperature_unit") == 1) {
			// The value is shown in the user's unit; 38.5 becomes 38.5 * 1.8 + 32 = 101.3 with the
			// Fahrenheit sign.
			shown = SessionManager.formatFloat(celsius * 1.8f + 32) + "\u2109";
		} else {
			shown = SessionManager.formatFloat(celsius) + "\u2103";
		}
		Intent intent = new Intent("THERM.ACTION_ALARM_TIP");
		intent.putExtra("content", getString(AppResource.StringIds.alarm_content, shown));
		broadcast(intent);
		startAlarm(SessionManager.getIntPreference(this, "ALARM_SOUND"));
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			// Posting moves the callback from the Bluetooth thread to the main handler, where the
			// fields are used.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Events from a GATT that connect or closeGatt has already replaced are
					// dropped.
					if (g != gatt) {
						return;
					}
					SessionManager.log("connection state " + newState);
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						// Connecting only starts discovery; the link counts as up only after
						// onDescriptorWrite succeeds.
						g.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						onLinkDown();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					BluetoothGattService service = g.getService(THERMOMETER_SERVICE);
					// Without the thermometer service no indications are enabled, and the link
					// never becomes up.
					if (g != gatt || service == null) {
						return;
					}
					BluetoothGattCharacteristic measurement = service.getCharacteristic(TEMPERATURE_MEASUREMENT);
					g.setCharacteristicNotification(measurement, true);
					BluetoothGattDescriptor config = measurement.getDescriptor(CLIENT_CONFIG);
					// setCharacteristicNotification only enables local delivery; writing the
					// indication value to the descriptor is what asks the device to send
					// acknowledged updates.
					config.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					g.writeDescriptor(config);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only a successful write of the measurement descriptor counts, so a failed
					// write leaves connected false.
					if (g == gatt && status == BluetoothGatt.GATT_SUCCESS
							&& TEMPERATURE_MEASUREMENT.equals(descriptor.getCharacteristic().getUuid())) {
						onLinkUp();
					}
				}
			});
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			final UUID uuid = characteristic.getUuid();
			// Values are taken from the characteristic before posting, because later operations
			// may overwrite its buffer; the battery level is the first byte, read unsigned.
			final Integer level = BATTERY_LEVEL.equals(uuid) ? characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) : null;
			final String text = FIRMWARE_REVISION.equals(uuid) ? characteristic.getStringValue(0) : null;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (level != null) {
						batteryLevel = level;
						// Firmware is requested only after the battery result arrives, so only one
						// read is outstanding at a time.
						read(DEVICE_INFORMATION, FIRMWARE_REVISION);
					} else if (text != null) {
						firmwareVersion = text;
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			if (!TEMPERATURE_MEASUREMENT.equals(characteristic.getUuid())) {
				return;
			}
			// the value is read here, before the next indication replaces it
			final Integer flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			// This reads the 4-byte FLOAT at offset 1, after the flags byte; a value too short
			// gives null, and the posted check then drops the reading.
			final Float value = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g == gatt && flags != null && value != null) {
						onMeasurement(flags, value);
					}
				}
			});
		}
	};
}
