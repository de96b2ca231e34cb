/*
 * Checks Bluetooth LE support and whether the adapter is on, and opens the system prompt to turn
 * Bluetooth on. The adapter comes from the default instance or, failing that, from the system
 * BluetoothManager.
 */
package cn.galridor.common.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BluetoothUtil {

    public static void requestEnableBluetooth(Activity activity) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The result comes back to the activity's onActivityResult with request code 2.
        activity.startActivityForResult(enableBtIntent, 2);
    }

    public static boolean isAdapterEnabled(BluetoothAdapter adapter) {
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    public static boolean isBluetoothLeSupported(Context context) {
        // Returns true only when the LE feature flag is present and an adapter can be obtained.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }

        if (getBluetoothAdapter(context) == null) {
            return false;
        }

        return true;
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Fall back to the BluetoothManager when there is no default adapter
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                adapter = manager.getAdapter();
            }
        }

        return adapter;
    }


    /**
     * Returns false when no adapter can be found, since isAdapterEnabled treats null as off.
     */
    public static boolean isBluetoothEnabled(Context context) {
        return isAdapterEnabled(getBluetoothAdapter(context));
    }

}
