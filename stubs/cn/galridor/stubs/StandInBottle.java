/*
 * STAND-IN: the bottle feeder, a BLE peripheral. It drives Robolectric's Bluetooth shadows: while in
 * range and not linked it advertises the feeder's 128-bit service UUID to every LE scan, it accepts
 * the GATT connection the app opens, answers the commands the app writes (55 + op + data) with the
 * notifications the app expects back, and notifies temperature and tilt every second, battery every
 * five seconds, serial number, firmware version and battery when notifications are switched on, and
 * feed events (timed by the clock the app sets), mode and heater changes as the run sets them.
 * Callbacks reach the app on the main looper, after the call that caused them, as the platform
 * delivers them from its own thread. Told 60 (enter firmware mode), it drops the link and restarts
 * into its bootloader: that takes one connection, collects what is written to the write
 * characteristic as the new firmware image, and once the writer disconnects restarts with that
 * image ({@link #firmware}).
 */
package cn.galridor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInBottle {

    public static final UUID SERVICE = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400006-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;

    // The bottle's state; the run sets it, the app's commands change it.
    public int temperature = 250;     // 0.1 °C; 0xFFFF is a sensor error
    public int tiltX = 0, tiltY = 0;  // degrees, 0-180
    public int battery = 80;          // %
    public int mode = 1;              // 0 brew, 1 feed
    public int heating = 0;           // 1 warming now
    public int heaterSwitch = 1;      // heating allowed
    public int brewTemp = 45, feedTemp = 39;  // °C
    public int tiltAlarm = 1, bottleType = 1;
    public int romMajor = 5, romMinor = 10;
    public String serial = "04100717090800001";  // 17 hex digits, as the app reads it back
    public int rssi = -55;
    public boolean silent;            // stops the periodic notifications, link kept

    /** Every frame the app wrote, as upper-case hex. */
    public final List<String> received = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean inRange = true;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;
    private int ticks;
    /** the bottle's clock less the phone's, in ms: until the app sets it, it runs from 2024-01-01 08:00 */
    private long clockOffset;

    private StandInBottle(String address, String name) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        clockOffset = new GregorianCalendar(2024, 0, 1, 8, 0).getTimeInMillis() - System.currentTimeMillis();
    }

    /** Switches the bottle on: it advertises and, once linked, notifies. */
    public static StandInBottle switchOn(String address, String name) {
        StandInBottle bottle = new StandInBottle(address, name);
        bottle.main.post(bottle::advertise);
        bottle.main.postDelayed(bottle::tick, 1000);
        return bottle;
    }

    public boolean linked() {
        return gatt != null && notifying;
    }

    /** The bottle leaves radio range: the link drops and it can no longer be found. */
    public void outOfRange() {
        inRange = false;
        if (gatt != null) {
            BluetoothGatt g = gatt;
            drop();
            shadowOf(g).notifyDisconnection(address);
        }
    }

    public void backInRange() {
        inRange = true;
    }

    /** The baby drinks: the bottle reports a feed with its own clock. */
    public void feed() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        send(0x04, c.get(Calendar.YEAR) / 100, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }

    public void setMode(int mode) {
        this.mode = mode;
        send(0x16, mode);
    }

    public void setHeating(int heating) {
        this.heating = heating;
        send(0x15, heating);
    }

    /** The bottle warns of its battery: level 1 low, 2 very low, 3 almost empty. */
    public void batteryWarning(int level) {
        send(0x22, level);
    }

    /** The bottle reports its charger: 1 on the charger, 2 a charger with too little power. */
    public void charger(int status) {
        send(0x23, status);
    }

    // --- radio ---

    private void advertise() {
        if (inRange && gatt == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, rssi, scanRecord());
                }
            } catch (java.util.ConcurrentModificationException e) {
                // a scan started on another thread just now; it hears the next advertisement
            }
        }
        main.postDelayed(this::advertise, 500);
    }

    private byte[] scanRecord() {
        byte[] record = new byte[31];
        byte[] uuid = new byte[16];
        long msb = SERVICE.getMostSignificantBits(), lsb = SERVICE.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            uuid[i] = (byte) (lsb >>> (8 * i));
            uuid[8 + i] = (byte) (msb >>> (8 * i));
        }
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;   // flags
        record[3] = 17; record[4] = 0x07;                     // complete list of 128-bit services
        System.arraycopy(uuid, 0, record, 5, 16);
        return record;
    }

    private void accept(BluetoothGatt newGatt) {
        if (acceptBootloader(newGatt)) return;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyChar);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyChar);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link(newGatt, appCallback));
        if (!inRange) {
            return;  // the connection stays pending, as with a bottle that is off
        }
        gatt = newGatt;
        app = appCallback;
        notify = notifyChar;
        main.post(() -> {
            if (gatt == newGatt) shadow.notifyConnection(address);
        });
    }

    private void drop() {
        gatt = null;
        notifying = false;
    }

    /** Between the app's GATT and its callback: reads what the app writes, delays what it hears. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt link;
        private final BluetoothGattCallback to;

        Link(BluetoothGatt link, BluetoothGattCallback to) {
            this.link = link;
            this.to = to;
        }

        private void later(Runnable r) {
            main.post(() -> {
                if (!shadowOf(link).isClosed()) r.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED && gatt == link) drop();
            later(() -> to.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> to.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (gatt == link && CCCD.equals(d.getUuid())
                    && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying = true;
                sendHex(0x06, "0000000" + serial);
                send(0x07, romMajor, romMinor);
                send(0x03, battery);
            }
            later(() -> to.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (gatt == link) answer(c.getValue());
            later(() -> to.onCharacteristicWrite(g, c, status));
        }
    }

    // --- protocol ---

    private void answer(byte[] frame) {
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) hex.append(String.format(Locale.US, "%02X", b & 0xFF));
        received.add(hex.toString());
        int op = frame.length > 1 ? frame[1] & 0xFF : -1;
        int a = frame.length > 2 ? frame[2] & 0xFF : -1;
        int b = frame.length > 3 ? frame[3] & 0xFF : -1;
        switch (op) {
            case 0x16: send(0x16, mode); break;
            case 0x15: send(0x15, heating); break;
            case 0x14: send(0x13, brewTemp); break;
            case 0x13: send(0x08, heaterSwitch); break;
            case 0x09: send(0x24, feedTemp); break;
            case 0x22: send(0x17, tiltAlarm); break;
            case 0x06:
                sendHex(0x06, "0000000" + serial);
                send(0x26, bottleType);
                break;
            case 0x10: if (a == 1) brewTemp = b; break;
            case 0x08: if (a == 1) feedTemp = b; break;
            case 0x12: heaterSwitch = a; if (a == 0) heating = 0; break;
            case 0x17: mode = a; break;
            case 0x07: bottleType = a; break;
            case 0x21: tiltAlarm = a; break;
            case 0x50: serial = hex.substring(6).substring(7); break;
            case 0x20: setClock(frame); break;
            case 0x60: enterBootloader(); break;
            default: break;  // 30, 51, 61: taken, no answer
        }
    }

    /** 55 20 then the century, year, month, day, hour, minute and second, a byte each. */
    private void setClock(byte[] frame) {
        Calendar c = new GregorianCalendar(frame[2] * 100 + frame[3], frame[4] - 1, frame[5], frame[6], frame[7], frame[8]);
        clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
    }

    // --- bootloader ---

    /** The image the bootloader took last, or null if the bottle was never upgraded. */
    public byte[] firmware;
    private boolean bootloader;
    private BluetoothGatt dfu;
    private final java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();

    private void enterBootloader() {
        bootloader = true;
        image.reset();
        if (gatt != null) {
            BluetoothGatt g = gatt;
            drop();
            shadowOf(g).notifyDisconnection(address);
        }
    }

    /** In the bootloader: the first connection is the upgrade's; others stay pending until it restarts. */
    private boolean acceptBootloader(BluetoothGatt newGatt) {
        if (!bootloader) return false;
        if (dfu != null || !inRange) return true;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        final BluetoothGattCallback to = shadow.getGattCallback();
        dfu = newGatt;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED && dfu == newGatt) {
                    firmware = image.toByteArray();
                    bootloader = false;
                    dfu = null;
                }
                main.post(() -> to.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                main.post(() -> to.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (dfu == newGatt) image.write(c.getValue(), 0, c.getValue().length);
                main.post(() -> to.onCharacteristicWrite(g, c, status));
            }
        });
        main.post(() -> shadow.notifyConnection(address));
        return true;
    }

    private void send(int type, int... payload) {
        StringBuilder hex = new StringBuilder();
        for (int p : payload) hex.append(String.format(Locale.US, "%02X", p & 0xFF));
        sendHex(type, hex.toString());
    }

    private void sendHex(int type, String payloadHex) {
        byte[] frame = new byte[3 + payloadHex.length() / 2];
        frame[0] = 0x55;
        frame[1] = (byte) type;
        frame[2] = (byte) (payloadHex.length() / 2);
        for (int i = 0; i < payloadHex.length() / 2; i++) {
            frame[3 + i] = (byte) Integer.parseInt(payloadHex.substring(2 * i, 2 * i + 2), 16);
        }
        final BluetoothGatt link = gatt;
        main.postDelayed(() -> {
            if (gatt == link && notifying) {
                notify.setValue(frame);
                app.onCharacteristicChanged(link, notify);
            }
        }, 20);
    }

    private void tick() {
        if (linked() && !silent) {
            send(0x01, temperature >> 8, temperature);
            send(0x02, tiltX, tiltY);
            if (++ticks % 5 == 0) send(0x03, battery);
        }
        main.postDelayed(this::tick, 1000);
    }
}
