package com.ellato.sdkblecard;

/**
 * 蓝牙设备状态更新监听器
 *
 */
public interface BleDeviceStatusListener {

	/**
	 * 连接状态回调
	 */
	void connStatus(int status, String info);
}
