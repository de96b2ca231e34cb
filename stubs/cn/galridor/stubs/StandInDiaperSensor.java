/*
 * STAND-IN: the diaper sensor, a BLE peripheral offering the Nordic UART service. It drives
 * Robolectric's Bluetooth shadows: it advertises the service UUID to the app's LE scans, accepts
 * the GATT connection, and sends the frames com.veltedor.diapersapp.ble.BLEService reads on the
 * TX characteristic (0x55, type, length, data): 0x01 humidity and temperature in tenths, 0x03
 * battery %, 0x05 diaper changed (with the rash chance %), 0x06 the 17-character serial number,
 * 0x07 firmware major/minor. SN, firmware and battery go out when the app turns notifications on;
 * readings, battery and changes whenever the run sets them.
 * Its bootloader: the app's frame 0x60 on RX restarts it in update mode; what is written to RX
 * after that is the new firmware, collected in the order written ({@link #firmware}).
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
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;

public class StandInDiaperSensor {
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;
    public String sn = "XU0001A2500000001";
    public int major = 2, minor = 33, battery = 80, rssi = -55;
    /** Out of range: connections are not answered. */
    public boolean inRange = true;
    /** Frames the app wrote to RX. */
    public final List<byte[]> written = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;

    /** Turns on the phone's Bluetooth LE and places a sensor at {@code address}. */
    public StandInDiaperSensor(String address, String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        this.address = address;
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** One advertisement to every LE scan the app runs: flags, the 128-bit service UUID, the name. */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[] {2, 0x01, 0x06}, 0, 3);
        record.write(17);
        record.write(0x07);
        long msb = SERVICE.getMostSignificantBits(), lsb = SERVICE.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) record.write((int) (lsb >>> (8 * i)));
        for (int i = 0; i < 8; i++) record.write((int) (msb >>> (8 * i)));
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        record.write(name.length + 1);
        record.write(0x09);
        record.write(name, 0, name.length);
        for (BluetoothAdapter.LeScanCallback scan :
                new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, rssi, record.toByteArray());
        }
    }

    private void accept(BluetoothGatt newGatt) {
        if (!inRange) return;
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(tx);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
                if (descriptor.getUuid().equals(CCCD)) {
                    send(0x06, sn.getBytes(StandardCharsets.US_ASCII));
                    send(0x07, new byte[] {(byte) major, (byte) minor});
                    send(0x03, new byte[] {(byte) battery});
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        // a real peripheral answers a moment later, not inside connectGatt
        final BluetoothGatt connecting = gatt;
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(connecting).notifyConnection(address));
    }

    /** Connected and notifying. */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    private void send(int type, byte[] data) {
        if (!isConnected()) return;
        byte[] frame = new byte[data.length + 3];
        frame[0] = 0x55;
        frame[1] = (byte) type;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        tx.setValue(frame);
        app.onCharacteristicChanged(gatt, tx);
    }

    /** A reading: humidity in tenths of %, temperature in tenths of °C. */
    public void setReadings(int humidity, int temperature) {
        send(0x01, new byte[] {(byte) (humidity >> 8), (byte) humidity, (byte) (temperature >> 8), (byte) temperature});
    }

    public void setBattery(int percent) {
        battery = percent;
        send(0x03, new byte[] {(byte) percent});
    }

    /** The diaper was changed; {@code rashChance} is the % the sensor worked out for the old one. */
    public void changeDiaper(int rashChance) {
        send(0x05, new byte[] {(byte) rashChance});
    }

    /** Carried out of range: the link drops and later connections go unanswered. */
    public void goAway() {
        inRange = false;
        if (isConnected()) shadowOf(gatt).notifyDisconnection(address);
    }

    /** The bytes written to RX after the last update frame 0x60, in order (empty before one). */
    public byte[] firmware() {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        boolean updating = false;
        for (byte[] w : written) {
            if (w.length == 3 && w[0] == 0x55 && w[1] == 0x60) {
                image.reset();
                updating = true;
            } else if (updating) {
                image.write(w, 0, w.length);
            }
        }
        return image.toByteArray();
    }
}
