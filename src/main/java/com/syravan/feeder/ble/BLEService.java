/*
 * Runs as a foreground Android service that finds one BLE feeder, holds a GATT link to it and
 * passes its notifications to a PacketParser whose listener is BleStatusHandler. A
 * self-rescheduling handler loop checks every 5 or 10 s whether the adapter is on and the saved
 * address is connected. When no address is stored it scans for any feeder; when one is stored it
 * reaches that device through a scan or connects to it directly. Once services are discovered and
 * notifications are on, a second handler sends a fixed series of commands 500 ms apart. disconnect
 * cancels that series, closes the shared static GATT and resets connectionState, which all paths
 * read. Start commands also carry alarm, sound, notice and raw-command requests, and every one
 * except rom_upgrade re-arms the connect loop.
 */
package com.syravan.feeder.ble;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.log.LogPaths;
import cn.galridor.common.receiver.NetworkReceiver;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.NotificationHelper;
import cn.galridor.common.util.RingtoneLoader;
import cn.galridor.common.util.RingtonePlayer;
import cn.galridor.model.User;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.act.MainActivity;
import com.galridor.xuxucorelib.model.BleDevice;
import com.syravan.feeder.service.AlarmScheduler;
import com.syravan.feeder.service.CloudService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEService extends Service {
    /**
     * The three UUIDs name the feeder's service, the characteristic that commands are written to,
     * and the one whose notifications carry incoming packets.
     */
    public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString("6e400006-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Base code of the post-connect command series; messages MSG_SYNC_START through MSG_SYNC_START
     * + 10 are its eleven steps.
     */
    public final int MSG_SYNC_START= 1000;
    private BluetoothManager bluetoothManager;
    // 0 disconnected, 1 connecting, 2 connected
    private int connectionState = 0;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Power-cycles the adapter: message 0 disables it and schedules message 1, which re-enables it
     * 2000 ms later. The no-argument Handler binds to the looper of the thread that builds the
     * service. Feed notices from scheduleFeedNotice are also posted on this handler.
     */
    private Handler bluetoothToggleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0) {
                FeederUtils.logTrace("close ble");
                bluetoothAdapter.disable();// 先关闭蓝牙
                bluetoothToggleHandler.sendEmptyMessageDelayed(1, 2000);
            } else if(msg.what==1) {
                FeederUtils.logTrace("open ble");
                bluetoothAdapter.enable();//再次打开
            }
        }
    };
    private String deviceAddress;
    /**
     * Counts loop ticks spent in the connecting state; reset when the command series starts or
     * after a forced disconnect.
     */
    private int connectAttempts = 0;
    /**
     * Each message does one check and schedules the next, so the loop runs until cleanup clears
     * its queue or startConnectLoop or onStartCommand restarts it.
     */
    private Handler connectLoopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long nextDelayMills;
            if(!ensureBluetoothReady()) {
                FeederUtils.broadcastAction(BLEService.this, "FEEDER.ACTION_BLE_NOT_ENABLE");
                nextDelayMills = 10000;
            } else if(deviceAddress==null || "".equals(deviceAddress)) {
                FeederUtils.logTrace("null == mDeviceAddress");
                startScan();
                nextDelayMills = 10000;
            } else {
                nextDelayMills = 10000;
                if (!isConnectedTo(deviceAddress)) {
                    // A scan in progress is left to find the device, so the check comes back
                    // sooner, in 5 s.
                    if(scanning) {
                        nextDelayMills = 5000;
                    } else {
                        nextDelayMills = 10000;
                        if (connectionState == 0) {
                            FeederUtils.logTrace("myHandler begin connect " + deviceAddress);
                            // connect with autoScan true drops any link and scans; the scan
                            // callback connects directly once it sees this address.
                            connect(deviceAddress, true);// 链接
                        } else if(connectionState == 1){
                            //connecting
                            connectAttempts ++;
                            // A link stuck connecting is torn down on the fourth such tick, about
                            // 40 s at 10 s per tick, so the next tick starts over from state 0.
                            if(connectAttempts>3) {
                                FeederUtils.logTrace("myHandler connect times:"+connectAttempts);
                                disconnect();
                                connectAttempts = 0;
                            }
                        }
                    }
                }
            }
            // Every path reschedules, so the loop never stops by itself.
            connectLoopHandler.sendEmptyMessageDelayed(0, nextDelayMills);
        }
    };

    // Sends the command sequence after connecting, one step every 500 ms
    private Handler commandSequenceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int syncInterval = 500;
            // Step 0 also clears connectAttempts, since reaching it means the link came up.
            if(msg.what==MSG_SYNC_START) {
                connectAttempts = 0;
                sendCommand("16");
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +1, syncInterval);
            } else if(msg.what==MSG_SYNC_START +1) {
                sendCommand("15");
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +2, syncInterval);
            } else if(msg.what==MSG_SYNC_START +2) {
                sendCommand("14");
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +3, syncInterval);
            } else if(msg.what==MSG_SYNC_START +3) {
                sendCommand("51");
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +4, syncInterval);
            } else if(msg.what==MSG_SYNC_START +4) {
                // The current time goes out with command 20 in the form that
                // PacketParser.decimalPairsToHex builds from the compact date-time text.
                String currentTime = FeederUtils.COMPACT_DATE_TIME_FORMAT.format(new Date());
                sendCommand("20", PacketParser.decimalPairsToHex(currentTime));
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +5, syncInterval);
            } else if(msg.what==MSG_SYNC_START +5) {
                sendCommand("13");
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +6, syncInterval);
            } else if(msg.what==MSG_SYNC_START +6) {
                sendCommand("30");
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +7, syncInterval);
            } else if(msg.what==MSG_SYNC_START +7) {
                sendCommand("61");
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +8, syncInterval);
            } else if(msg.what==MSG_SYNC_START +8) {
                sendCommand("22");
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +9, syncInterval);
            } else if(msg.what==MSG_SYNC_START +9) {
                sendCommand("09");
                commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START +10, syncInterval);
            } else if(msg.what==MSG_SYNC_START +10) {
                // The last step schedules nothing, so the series ends here; with the 1500 ms start
                // delay it spans 1500 to 6500 ms after service discovery.
                sendCommand("06");
            }
        }
    };
    /**
     * Devices found by the current scan, deduplicated by MAC; each startScan replaces the list and
     * its 5 s timeout reads it.
     */
    List<BleDevice> scanResults;
    private NetworkReceiver networkReceiver;
    private BleStatusHandler statusHandler;
    private User user;
    private Ringtone ringtone;
    private RingtonePlayer soundPlayer;
    private IBinder binder;
    private String deviceName;

    public static void start(Context context) {
        context.startService(new Intent(context, BLEService.class));
    }

    /**
     * Posts a reminder with a fixed id. Tapping it opens MainActivity as a launch from the
     * launcher would, resetting its task if needed.
     */
    public static void showNotification(Context context, String title) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        NotificationHelper notificationHelper = new NotificationHelper(context);
        notificationHelper.showNotification(1314150, AppResources.Drawables.feeder_ic_launcher, context.getString(AppResources.Strings.reminder), title, intent);
    }

    /**
     * Frames op and its args with PacketParser, turns the hex text into bytes and writes them;
     * failures are logged and never thrown to the caller.
     */
    public void sendCommand(String op, String... args) {
        String text = PacketParser.buildFrame(op, args);
        byte[] commandData = PacketParser.hexToBytes(text);
        FeederUtils.logTrace("sendDataToBle:" + text);
        sendBytesSafely(commandData);
    }

    /**
     * Schedules one feed reminder at last feed time plus the interval, which is NOTICE_TIME hours,
     * or 30 minutes when that is 0. For example, a last feed at 10:00 with NOTICE_TIME 2 gives
     * 12:00, and a call at 11:15 posts the task 45 minutes out. A time already past schedules
     * nothing.
     */
    private void scheduleFeedNotice() {
        String noticeSwitch = FeederUtils.getStringPref(this, "NOTICE_SWITCH");
        if(noticeSwitch.equals("1")) {
            long last = FeederUtils.getLongPref(this, "FEED_TIME");
            int noticeHour = FeederUtils.getIntPref(this, "NOTICE_TIME");
            long intervalMillis = (noticeHour == 0 ? 30 * 60 * 1000L : noticeHour * 60 * 60 * 1000);
            long currentTime = System.currentTimeMillis();
            long nextTime = last + intervalMillis;
            if(currentTime < nextTime)
            {
                // Clears everything queued on this handler, including any pending toggle messages,
                // so only the newest notice stays pending.
                bluetoothToggleHandler.removeCallbacksAndMessages(null);
                FeedNoticeTask task = new FeedNoticeTask(noticeHour);
                bluetoothToggleHandler.postDelayed(task, nextTime - currentTime);
            }
        }
    }

    /**
     * With no name extra, including a null intent, every alarm of the current user is scheduled
     * again. Otherwise only the one alarm described by the extras is set, with 0 for any extra
     * that is absent.
     */
    private void handleAlarmIntent(Intent intent) {
        if(intent == null || intent.getStringExtra("name")== null)
        {
            AlarmScheduler.scheduleUserAlarms(this, user);
        } else {
            FeederUtils.logTrace("AlarmService onStartCommand update");
            String name = intent.getStringExtra("name");
            int id = intent.getIntExtra("id", 0);
            int sound = intent.getIntExtra("sound", 0);
            long time = intent.getLongExtra("time", 0);
            AlarmScheduler.setOneAlarm(this, name, time, id, sound);//set a fresh one
        }
    }

    /**
     * Logs the hex of each outgoing packet before writing; the exception writeBytes throws for a
     * missing service or characteristic is caught and logged here.
     */
    private void sendBytesSafely(byte[] data) {
        try {
            LogPaths.log("send: " + PacketParser.bytesToHex(data)+"\n");
            writeBytes(data);
        } catch (Exception ex) {
            FeederUtils.logTrace("writeRXCharacteristic Exception");
            ex.printStackTrace();
        }
    }

    /**
     * Lazily caches the manager and adapter and reports whether BLE can be used right now. Every
     * failing path except unsupported BLE broadcasts FEEDER.ACTION_BLE_NOT_ENABLE.
     */
    private boolean ensureBluetoothReady() {
        if(!BluetoothUtil.isBluetoothLeSupported(this)) {
            return false;
        }
        // Initializes Bluetooth adapter.
        if(bluetoothManager == null) {
            bluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                FeederUtils.broadcastAction(this, "FEEDER.ACTION_BLE_NOT_ENABLE");
                return false;
            }
        }
        if(bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                // The fallback adapter is cached, yet this call still fails; the next call skips
                // this block and goes straight to the enabled check.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                FeederUtils.broadcastAction(this, "FEEDER.ACTION_BLE_NOT_ENABLE");
                return false;
            }
        }
        if(bluetoothAdapter==null || !bluetoothAdapter.isEnabled()) {
            FeederUtils.broadcastAction(this, "FEEDER.ACTION_BLE_NOT_ENABLE");
            return false;
        }

        return true;
    }

    /**
     * Set and cleared only inside the synchronized startScan and stopScan; the connect loop reads
     * it to shorten its delay.
     */
    private boolean scanning = false;
    /**
     * Runs startLeScan on one background thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * At most one scan runs at a time, and none while TipDialogs.bleScanning is set. The result
     * list is replaced on each scan.
     */
    private synchronized void startScan() {
        if (!scanning && !TipDialogs.bleScanning) {
            FeederUtils.logTrace("startScan "+FeederUtils.formatDateTime(System.currentTimeMillis()));
            scanning = true;
            scanResults = new ArrayList<>();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.startLeScan(scanCallback);
                }
            });
            //5s timeout
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                    // Connects only when exactly one feeder answered; with none or several, the
                    // loop scans again later. With an address set the callback adds nothing, so
                    // the list stays empty and nothing connects here.
                    if(scanResults.size() == 1) {
                        connect(scanResults.get(0).getBleMacAddr(), false);
                    }
                }
            }, 5000);
        }
    }
    //callback of scan
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // With no saved address, every advert carrying the marker below is recorded or has its
            // RSSI refreshed. With an address, only that device matters, and it is connected at
            // once.
            if (deviceAddress == null || deviceAddress.equals("")) {
                String content = PacketParser.bytesToHex(scanRecord);
                content = content.toUpperCase();
                // the service UUID in little-endian byte order
                if (content.contains("9ECADC240EE5A9E093F3A3B50400406E")) {
                    {
                        BleDevice bleDevice = new BleDevice();
                        bleDevice.setBleName(device.getName());
                        bleDevice.setBleMacAddr(device.getAddress());
                        bleDevice.setRssi(rssi);
                        boolean has = false;
                        for (BleDevice exist :
                                scanResults) {
                            if (bleDevice.getBleMacAddr().equals(exist.getBleMacAddr())) {
                                exist.setRssi(rssi);
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            scanResults.add(bleDevice);
                        }
                    }
                }
            } else {
                if (device != null && device.getAddress().equals(deviceAddress)) {
                    stopScan();
                    FeederUtils.logTrace("found mDeviceAddress");
                    connect(deviceAddress, false);
                }
            }
        }
    };

    /**
     * Static, so it outlives a service instance; null means no link, and writeBytes, isConnectedTo
     * and refreshConnectionState test for it.
     */
    private static BluetoothGatt gatt;
    /**
     * Opens a GATT link to deviceAddress without auto-connect, reuses an existing GATT object if
     * there is one, and marks the state connecting; the outcome arrives in gattCallback.
     */
    private synchronized void connectDevice() {
        // Previously connected device.  Try to reconnect.
        if(bluetoothAdapter == null) {
            return;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            FeederUtils.logTrace("connect_step2()  Device not found.");
            disconnect();
            FeederUtils.broadcastAction(this, "FEEDER.ACTION_CONNECT_FAIL");
            return;
        }
        deviceName = device.getName();
        if(gatt==null) {
            FeederUtils.logTrace("connect_step2()  connectGatt");
            gatt = device.connectGatt(this, false, gattCallback);
        }
        // State 1 is what the connect loop counts toward its forced disconnect.
        connectionState = 1;
        FeederUtils.broadcastAction(this, "FEEDER.ACTION_CONNECTING");
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connect, discovery starts and the outcome arrives in onServicesDiscovered. If
            // discovery cannot start, the state is set to 0 first, so disconnect skips its fail
            // broadcast. A real drop keeps its state and so does broadcast, while transitional
            // states are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!BLEService.gatt.discoverServices()) {
                    connectionState = 0;
                } else {
                    return;
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                FeederUtils.logTrace("Disconnected from GATT server.");
            } else {
                return;
            }
            disconnect();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Success needs both the service and the notify characteristic; anything short of that
            // resets the state to 0 and disconnects without a fail broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = BLEService.this.gatt.getService(UART_SERVICE_UUID);
                if (service != null) {
                    final BluetoothGattCharacteristic characteristic = service.getCharacteristic(NOTIFY_CHAR_UUID);
                    if (characteristic != null) {
                        BLEService.this.gatt.setCharacteristicNotification(characteristic, true);
                        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                        // Writes the notification-enable value to every descriptor of the
                        // characteristic, turning notifications on at the device.
                        for(int i=0;i<descriptors.size();i++) {
                            BluetoothGattDescriptor descriptor = descriptors.get(i);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            BLEService.this.gatt.writeDescriptor(descriptor);
                        }
                        connectionState = 2;
                        FeederUtils.configReady = true;
                        if (statusHandler != null) {
                            statusHandler.onConnectionChanged(true);
                        }
                        FeederUtils.logTrace("Connect success!");
                        FeederUtils.broadcastAction(BLEService.this, "FEEDER.ACTION_CONNECT_SUCCESS");
                        FeederUtils.broadcastAction(BLEService.this, "FEEDER.ACTION_CONNECT_SUCCESS1");
                        LogPaths.log("-----ble connected\n");
                        // Commands start 1500 ms later, after the descriptor writes have been
                        // issued.
                        commandSequenceHandler.sendEmptyMessageDelayed(MSG_SYNC_START, 1500);
                        return;
                    }
                }
            }
            connectionState = 0;
            disconnect();
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only values of the notify characteristic are parsed; a parse exception is logged
                // so it does not escape the Bluetooth callback.
                if (NOTIFY_CHAR_UUID.equals(characteristic.getUuid())) {
                    try {
                        packetParser.dispatchPacket(characteristic.getValue());
                    } catch (Exception e) {
                        FeederUtils.logInfo("处理接收数据失败", e);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Notifications take the same route as reads.
            if (NOTIFY_CHAR_UUID.equals(characteristic.getUuid())) {
                try {
                    packetParser.dispatchPacket(characteristic.getValue());
                } catch (Exception e) {
                    FeederUtils.logInfo("处理接收数据失败", e);
                }
            }
        }
    };

    /**
     * Created in onCreate with statusHandler as its listener; the GATT callbacks hand it raw
     * characteristic values.
     */
    private PacketParser packetParser;

    /**
     * sound 0 plays ringtone 4 from RingtoneLoader. Other values index FeederUtils.characterIds
     * and play for 5000 ms. Any exception, including an index out of range, is swallowed.
     */
    public void playSound(int sound) {
        try {
            if(sound==0) {
                ringtone = new RingtoneLoader(this).getRingtone(4);
                ringtone.play();
            } else {
                soundPlayer = new RingtonePlayer(this);
                soundPlayer.play(FeederUtils.characterIds[sound], 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one packet with response to the write characteristic. With no GATT it disconnects and
     * returns quietly, while a missing service or characteristic disconnects and throws. The state
     * is set to 0 before each disconnect, so no fail broadcast goes out.
     */
    public void writeBytes(byte[] value) throws Exception {
        if (gatt == null) {
            connectionState = 0;
            disconnect();
            FeederUtils.logTrace("DEVICE DISCONNECTED");
            return;
        }
        BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
        if (service == null) {
            connectionState = 0;
            disconnect();
            throw new Exception("DEVICE DISCONNECTED");
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_CHAR_UUID);
        if (characteristic == null) {
            connectionState = 0;
            disconnect();
            throw new Exception("DEVICE DISCONNECTED");
        }
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * True only when the given address is the stored one, a GATT exists and the state is 2, the
     * value of BluetoothProfile.STATE_CONNECTED. An adapter that is off also triggers a
     * FEEDER.ACTION_BLE_NOT_ENABLE broadcast.
     */
    public boolean isConnectedTo(String deviceAddress) {
        if(!BluetoothUtil.isBluetoothLeSupported(this)) {
            return false;
        }
        if(!BluetoothUtil.isBluetoothEnabled(this)) {
            FeederUtils.broadcastAction(this, "FEEDER.ACTION_BLE_NOT_ENABLE");
            return false;
        }
        if (connectionState == BluetoothProfile.STATE_CONNECTING) {
            return false;
        } else if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            return false;
        }
        return this.deviceAddress!=null && this.deviceAddress.equals(deviceAddress)
                && gatt != null && connectionState==2;
    }

    /**
     * Saves the address as FEEDER_ADDR even when Bluetooth is not ready, so the loop retries it
     * later. It drops any current link first, then either scans for the address or connects at
     * once. A true result means an attempt began, not that it succeeded.
     */
    public synchronized boolean connect(String address, boolean autoScan) {
        FeederUtils.logVerbose("connect "+address+" "+autoScan);
        if (address == null || "".equals(address.trim())) {
            return false;
        }
        deviceAddress = address;
        FeederUtils.saveStringPref(this, "FEEDER_ADDR", deviceAddress);
        if(!ensureBluetoothReady()) {
            return false;
        }
        this.disconnect();
        if (autoScan) {
            startScan();
        } else {
            stopScan();
            connectDevice();
        }
        return true;
    }

    /**
     * Clears any pending tick and runs one now instead of waiting out its delay.
     */
    public void startConnectLoop() {
        connectLoopHandler.removeCallbacksAndMessages(null);
        connectLoopHandler.sendEmptyMessage(0);
    }

    /**
     * sound must match the one given to playSound, since it selects which player to stop. With
     * nothing playing, the exception is caught.
     */
    public void stopSound(int sound) {
        try {
            if(sound==0) {
                ringtone.stop();
            } else {
               soundPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * scanning is cleared only when an adapter exists; each stop logs how many devices the scan
     * found.
     */
    public synchronized void stopScan() {
        if(scanning) {
            try {
                if (bluetoothAdapter != null) {
                    FeederUtils.logTrace("stopScan Scan size:"+scanResults.size()+" "+FeederUtils.formatDateTime(System.currentTimeMillis()));
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    /**
     * Stops the command series, the connect loop and any scan but keeps the link; nothing
     * reconnects until the loop is restarted.
     */
    public void cleanup() {
        FeederUtils.logVerbose("removeHandler");
        commandSequenceHandler.removeCallbacksAndMessages(null);
        connectLoopHandler.removeCallbacksAndMessages(null);
        stopScan();
    }

    /**
     * Same as isConnectedTo for the stored address, with an empty address counting as not
     * connected.
     */
    public boolean isConnected() {
        if(deviceAddress != null && !"".equals(deviceAddress)
                && isConnectedTo(deviceAddress)) {
            return true;
        }
        return false;
    }

    /**
     * Cancels the command series, closes the GATT and sets the state to 0.
     * FEEDER.ACTION_CONNECT_FAIL goes out only if the state was not already 0, so callers that
     * want no broadcast set it to 0 first.
     */
    public void disconnect() {
        try {
            FeederUtils.configReady = false;
            if (statusHandler != null) {
                statusHandler.onConnectionChanged(false);
            }
            commandSequenceHandler.removeCallbacksAndMessages(null);
            FeederUtils.logTrace("i disconnect");
            LogPaths.log("-----ble disconnected\n");
            BleStatusHandler.lastAngleTime = 0;
            if (gatt != null) {
                try {                    //ensure clean it
                    gatt.disconnect();
                    gatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                FeederUtils.broadcastAction(this, "FEEDER.ACTION_CONNECT_FAIL");
            }
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            gatt = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a connection attempt that has not completed; a link already up is kept.
     */
    public void cancelConnect() {
        if (connectionState == BluetoothProfile.STATE_CONNECTING) {
            disconnect();
        }
    }

    /**
     * A closed GATT counts as disconnected whatever the state last recorded.
     */
    public void refreshConnectionState() {
        if (gatt == null) {
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * Builds a fresh BleDevice from the stored address, or returns null when there is none; a
     * missing name becomes Feeder and is kept for later calls.
     */
    public BleDevice getCurrentDevice() {
        if(deviceAddress==null || deviceAddress.equals("")) {
            return null;
        }
        BleDevice bleDevice = new BleDevice();
        bleDevice.setBleMacAddr(deviceAddress);
        if(deviceName==null || deviceName.equals("")) {
            deviceName = "Feeder";
        }
        bleDevice.setBleName(deviceName);
        return bleDevice;
    }

    // Code to manage Service lifecycle.
    @Override
    public IBinder onBind(Intent intent) {
        // The LocalBinder made in onCreate; clients call getService on it.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On each change to a connected network, CloudService is started with op SAVE_FEED.
        networkReceiver = new NetworkReceiver();
        networkReceiver.register(this);
        networkReceiver.setListener(new NetworkReceiver.Listener() {
            @Override
            public void onNetworkChanged(boolean connected) {
                if(connected) {
                    Intent cloudDataSaveIntent = new Intent(BLEService.this, CloudService.class);
                    cloudDataSaveIntent.putExtra("op", "SAVE_FEED");
                    BLEService.this.startService(cloudDataSaveIntent);
                }
            }
        });
        Notification notification = new NotificationHelper(this).buildNotification(0, null, null, null);
        // Runs in the foreground under notification id 111, built with no title or text.
        startForeground(111, notification);
        binder = new LocalBinder();
        // The user is read once here and shared by the status handler and alarm scheduling.
        user = BaseApplication.getInstance().getCurrentUser();
        packetParser = new PacketParser();
        statusHandler =  new BleStatusHandler(this, user);
        // Parsed packets go to statusHandler, which also hears connection changes from
        // disconnect and onServicesDiscovered.
        packetParser.setListener(statusHandler);
        scheduleFeedNotice();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FeederUtils.logVerbose("BLEService onStart!");
        if(intent!=null && intent.getStringExtra("op")!=null) {
            String op = intent.getStringExtra("op");
            if(op.equals("rom_upgrade")) {
                // "60" goes out before cleanup stops the loops. They stay stopped while the
                // upgrade screen has the bottle; the start command it sends on leaving restarts them.
                sendCommand("60");
                cleanup();
                return START_STICKY;
            } else if(op.equals("alarm_start")) {
                String title = intent.getStringExtra("content");
                int sound = intent.getIntExtra("sound", 0);
                showNotification(this, title);
                playSound(sound);
            } else if(op.equals("stop_play_music")) {
                int sound = intent.getIntExtra("sound", 0);
                stopSound(sound);
            } else if(op.equals("send_data_to_ble")) {
                String arg = intent.getStringExtra("args");
                String command = intent.getStringExtra("command");
                sendCommand(command, arg);
            } else if(op.equals("show_feed_notice")) {
                scheduleFeedNotice();
            } else if(op.equals("disconnect")) {
                // The loop restart below still runs for this op, so the link comes back after
                // about 5 s.
                disconnect();
            }
        }
        // Runs for every start command except rom_upgrade, so one without a name extra reschedules
        // all of the user's alarms.
        handleAlarmIntent(intent);
        // Every other start command reloads the saved address and restarts the connect loop after 5 s.
        deviceAddress = FeederUtils.getStringPref(this, "FEEDER_ADDR");
        connectLoopHandler.removeCallbacksAndMessages(null);
        connectLoopHandler.sendEmptyMessageDelayed(0, 5000);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FeederUtils.logVerbose("Service onDestroy!");
        // Stops the loops and scan, closes the link, then shuts down the scan thread and
        // unregisters the network receiver.
        cleanup();
        disconnect();
        executor.shutdown();
        if(networkReceiver!=null) {
            networkReceiver.unregister(this);
        }
    }

    /**
     * Runnable posted by scheduleFeedNotice; hours 0 stands for the 30-minute interval.
     */
    private class FeedNoticeTask implements Runnable {
        private int hours=0;

        public FeedNoticeTask(int hours) {
            this.hours = hours;
        }

        public void run() {
            String unit;
            if(hours==0) {
                unit = getResources().getString(AppResources.Strings.half_hour);
            } else {
                String hourText = getResources().getString(AppResources.Strings.hour);
                // For example, hours 3 gives 3 followed by the hour string, which fills the first
                // placeholder of baby_feed.
                unit = hours +hourText;
            }
            String baby_feed = getResources().getString(AppResources.Strings.baby_feed);
            String content = MessageFormat.format(baby_feed, unit);
            showNotification(BLEService.this, content);
            FeederUtils.broadcastString(BLEService.this, "FEEDER.ACTION_FEED_NOTICE", content);
        }
    }
}
