/*
 * STAND-IN: a Bluetooth LE thermometer speaking the standard Health Thermometer profile, for the
 * thermometer module's tests. It drives Robolectric's Bluetooth shadows: it turns the phone's
 * Bluetooth LE on, advertises the services 0x1809/0x180F/0x180A to the running LE scans, accepts
 * GATT connections, and indicates Temperature Measurement (0x2A1C: flags byte + IEEE-11073 FLOAT,
 * Celsius) once the phone has enabled indications. It serves Battery Level (0x2A19) and Firmware
 * Revision (0x2A26) to reads, and can leave and come back into range.
 */
package cn.galridor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;

public class StandInThermometer {

    public final String address;
    private final String name;
    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic measurement;
    private final BluetoothGattService[] services;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** the phone's link while connected; a connection the phone asked for while out of range */
    private BluetoothGatt gatt, waiting;
    private boolean inRange = true;

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int id, int properties, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid16(id), properties, BluetoothGattCharacteristic.PERMISSION_READ);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(uuid16(0x2902),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        c.setValue(value);
        service.addCharacteristic(c);
        return c;
    }

    public StandInThermometer(String address, String name) {
        this.address = address;
        this.name = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);

        int primary = BluetoothGattService.SERVICE_TYPE_PRIMARY;
        BluetoothGattService thermometer = new BluetoothGattService(uuid16(0x1809), primary);
        measurement = characteristic(thermometer, 0x2A1C, BluetoothGattCharacteristic.PROPERTY_INDICATE, null);
        BluetoothGattService battery = new BluetoothGattService(uuid16(0x180F), primary);
        characteristic(battery, 0x2A19, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{87});
        BluetoothGattService info = new BluetoothGattService(uuid16(0x180A), primary);
        characteristic(info, 0x2A26, BluetoothGattCharacteristic.PROPERTY_READ, "1.0.3".getBytes());
        services = new BluetoothGattService[]{thermometer, battery, info};

        shadowOf(device).setGattConnectionInterceptor(g -> {
            for (BluetoothGattService s : services) {
                shadowOf(g).addDiscoverableService(s);
            }
            shadowOf(g).allowCharacteristicNotification(measurement);
            if (inRange) {
                accept(g);
            } else {
                waiting = g;
            }
        });
    }

    /** The link comes up a moment later, as over the air. */
    private void accept(BluetoothGatt g) {
        main.post(() -> {
            gatt = g;
            shadowOf(g).notifyConnection(address);
        });
    }

    /** The advertising packet: flags, the 16-bit service UUIDs 0x1809 0x180F 0x180A, the name. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{2, 0x01, 0x06});
        out.writeBytes(new byte[]{7, 0x03, 0x09, 0x18, 0x0F, 0x18, 0x0A, 0x18});
        out.write(name.length() + 1);
        out.write(0x09);
        out.writeBytes(name.getBytes());
        return out.toByteArray();
    }

    /** One advertisement heard by every LE scan the phone is running. */
    public void advertise(int rssi) {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, advertisement());
        }
    }

    /** Whether the phone has switched on the temperature indications. */
    public boolean indicating() {
        return gatt != null && Arrays.equals(measurement.getDescriptor(uuid16(0x2902)).getValue(),
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    /** Measures celsius and indicates it: flags 0 (Celsius), mantissa in tenths, exponent -1. */
    public void measure(float celsius) {
        int m = Math.round(celsius * 10);
        indicate(new byte[]{0, (byte) m, (byte) (m >> 8), (byte) (m >> 16), (byte) -1});
    }

    /** Indicates a raw Temperature Measurement value, as the Bluetooth stack hands it to the app. */
    public void indicate(byte[] value) {
        if (!indicating()) {
            throw new IllegalStateException("indications are off");
        }
        measurement.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, value);
    }

    /** Goes out of range: the link drops. */
    public void leave() {
        inRange = false;
        BluetoothGatt g = gatt;
        gatt = null;
        measurement.getDescriptor(uuid16(0x2902)).setValue(null);
        shadowOf(g).notifyDisconnection(address);
    }

    /** Comes back into range and accepts the connection the phone is waiting with. */
    public void comeBack() {
        inRange = true;
        if (waiting != null) {
            accept(waiting);
            waiting = null;
        }
    }
}
