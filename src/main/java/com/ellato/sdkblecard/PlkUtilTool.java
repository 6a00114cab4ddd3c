/*
 * Forwards hex conversion and array copying to ByteUtil and StringUtil, so their results and
 * exceptions apply unchanged.
 */
package com.ellato.sdkblecard;

import com.ellato.commons.util.ByteUtil;
import com.ellato.util.StringUtil;

public class PlkUtilTool {

	public static byte[] hexStringToByteArray(String hex) {
		return ByteUtil.hexToBytes(hex);
	}

	public static String byteArrayToHexString(byte[] data) {
		return ByteUtil.bytesToHex(data);
	}

	/**
	 * One byte always gives two upper-case characters: 0x0A gives "0A".
	 */
	public static String byteToHexString(byte b) {
		return ByteUtil.bytesToHex(new byte[] { b });
	}

	public static void arrayCopy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		StringUtil.byteArrayCopy(src, srcOff, dst, dstOff, len);
	}
}
