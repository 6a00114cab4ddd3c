/*
 * Keeps one lazily created instance whose log flag and device list are shared by every BLE class
 * that calls getInstance.
 */
package com.ellato.sdkblecard;

import java.util.ArrayList;

/**
 * State shared by the BLE classes: the log switch and the devices of the current scan.
 */
public class PlkBleDataContainer {

	private static PlkBleDataContainer instance;

	public boolean showLog = false;
	public ArrayList<PlkBleDeviceInfo> mLeDevices = new ArrayList<PlkBleDeviceInfo>();

	/**
	 * Synchronized, so a first call from two threads still creates only one instance.
	 */
	public static synchronized PlkBleDataContainer getInstance() {
		if (instance == null) {
			instance = new PlkBleDataContainer();
		}
		return instance;
	}
}
