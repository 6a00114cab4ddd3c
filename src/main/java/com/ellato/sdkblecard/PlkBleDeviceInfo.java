/*
 * Holds one scan result (the device, its signal strength and the raw scan record) with plain
 * accessors. compareTo orders by rssi descending, so sorting a list puts the strongest device
 * first.
 */
package com.ellato.sdkblecard;

import android.bluetooth.BluetoothDevice;

/**
 * One scanned device. The natural order puts the strongest signal first.
 */
public class PlkBleDeviceInfo implements Comparable<PlkBleDeviceInfo> {

	private BluetoothDevice device;
	private int rssi;
	private byte[] scanRecord;

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}

	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	@Override
	public int compareTo(PlkBleDeviceInfo other) {
		// The arguments are swapped: rssi -40 against -70 compares -70 with -40, so -40 sorts
		// first.
		return Integer.compare(other.rssi, rssi);
	}
}
