/*
 * Hashes the UTF-8 bytes of the text and formats each digest byte as two hex digits; any exception
 * gives an empty string.
 */
package cn.galridor.common.util;

import java.security.MessageDigest;

/**
 * 接口签名：UTF-8 文本的 MD5，32 位小写十六进制
 */
public class Signer {

	public static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0..255, e.g. -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
