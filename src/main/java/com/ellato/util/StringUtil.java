/*
 * Offers byte-to-unsigned conversion, hex forwarding to ByteUtil, array copying and slicing, and a
 * digits-only test.
 */
package com.ellato.util;

import com.ellato.commons.util.ByteUtil;

/**
 * Byte-array helpers for the TLV and BLE code; offsets and lengths are in bytes.
 */
public class StringUtil {

	/**
	 * The unsigned value of b: 0xFF gives 255.
	 */
	public static short byte2Short(byte b) {
		// The mask stops sign extension: byte 0x80 gives 128, not -128.
		return (short) (b & 0xFF);
	}

	public static String byteArrayToHexString(byte[] data) {
		return ByteUtil.bytesToHex(data);
	}

	public static String byteArrayToHexString(byte[] data, int off, int len) {
		return ByteUtil.bytesToHex(data, off, len);
	}

	/**
	 * Copies len bytes; with len 0, src is not read and may be null (commands without data).
	 */
	public static void byteArrayCopy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		// Copies front to back; an index past either array throws only after the earlier bytes
		// have been written.
		for (int i = 0; i < len; i++) {
			dst[dstOff + i] = src[srcOff + i];
		}
	}

	public static byte[] subBytes(byte[] data, int off, int len) {
		byte[] sub = new byte[len];
		// An out-of-range off or len throws IndexOutOfBoundsException; a negative len throws
		// earlier, at the allocation.
		System.arraycopy(data, off, sub, 0, len);
		return sub;
	}

	/**
	 * True for one or more decimal digits only; null or empty gives false.
	 */
	public static boolean isNumericStr(String str) {
		// matches needs the whole string to fit the pattern, so "007" is true and "12a" is false.
		return str != null && str.matches("[0-9]+");
	}
}
