/*
 * Picks one system settings action and starts it from the given activity. Bluetooth settings are
 * the default; location settings replace them only when the API level, a present and enabled
 * adapter, and location being off all hold.
 */
package cn.galridor.common.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 搜不到设备时打开系统设置：蓝牙关着开蓝牙设置；
 * API 23 起蓝牙开着而定位关着（BLE 扫描需要定位）开定位设置
 */
public class SettingsNavigator {

	public static void openSettings(Activity activity) {
		String action = Settings.ACTION_BLUETOOTH_SETTINGS;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// adapter is null on devices without Bluetooth, and then the Bluetooth settings action is
		// kept.
		if (Build.VERSION.SDK_INT >= 23 && adapter != null && adapter.isEnabled()
				&& !isLocationEnabled(activity)) {
			action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
		}
		activity.startActivity(new Intent(action));
	}

	private static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either the GPS or the network provider being on counts as location enabled.
		return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
}
