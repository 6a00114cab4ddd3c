/*
 * Collects the two-byte frames for reader requests that carry no data, with the command codes
 * written in decimal; being public arrays, they are shared by every sender.
 */
package com.ellato.sdkblecard;

/**
 * Reader commands without data. The first two bytes are the frame header (00 and the command
 * code), which OLEBleService skips because transmitData writes its own.
 */
public class PlkBleConstant {

	public static final byte[] PLK_BLE_PROTOCOL_ENERGY = { 0x00, 67 };
	public static final byte[] PLK_BLE_PROTOCOL_INFOR = { 0x00, 118 };
	public static final byte[] PLK_BLE_PROTOCOL_SET_MODE_DFU = { 0x00, 51 };
	public static final byte[] PLK_BLE_PROTOCOL_GET_VALTAGE_STATE = { 0x00, 112 };
}
