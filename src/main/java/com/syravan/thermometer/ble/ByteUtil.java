package com.syravan.thermometer.ble;

/**
 * 字节工具
 */
public class ByteUtil {

	/** 大写十六进制, 每字节两位, 例如 {0x02, 0x1A} 为 "021A"; null 为 "" */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
