/*
 * Converts byte arrays to upper-case hex text and back, compares arrays, and packs an int into a
 * fixed number of big-endian bytes; StringUtil and PlkUtilTool forward their hex work here.
 */
package com.ellato.commons.util;

import java.util.Arrays;

/**
 * 字节与十六进制串转换工具类
 */
public class ByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Two hex characters a byte, upper or lower case. An odd length throws.
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("十六进制串长度有误:" + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair parses to a value from 0 to 255, and the cast keeps the low eight bits, so
			// "FF" gives -1; a non-hex pair throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * Upper-case hex of the whole array; null gives null.
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return bytesToHex(bytes, 0, bytes.length);
	}

	public static String bytesToHex(byte[] bytes, int off, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = off; i < off + len; i++) {
			// The mask undoes sign extension: byte E8 shifts to -2, the mask turns that into 14,
			// and the two nibbles give E then 8.
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	public static boolean compareBytes(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * The low len bytes of value, big-endian: toBytes(1000, 4) gives 00 00 03 E8.
	 */
	public static byte[] toBytes(int value, int len) {
		byte[] bytes = new byte[len];
		// Bits beyond len bytes are dropped and the shift keeps the sign, so toBytes(-1, 2) gives
		// FF FF.
		for (int i = len - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}
}
