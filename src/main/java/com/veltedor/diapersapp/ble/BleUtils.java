package com.veltedor.diapersapp.ble;

/**
 * 蓝牙数据的十六进制显示
 */
public class BleUtils {

	/** 每字节两位小写十六进制，如 {0x55, 0x0A} 为 "550a"；null 为 "" */
	public static String toHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				builder.append(String.format("%02x", b & 0xFF));
			}
		}
		return builder.toString();
	}
}
