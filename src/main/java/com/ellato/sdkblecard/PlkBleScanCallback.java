package com.ellato.sdkblecard;

import java.util.List;

/** 扫描蓝牙设备的回调方法 */
public interface PlkBleScanCallback {

	/** 扫描到新设备 */
	void onScannedWithDevice(PlkBleDeviceInfo device);

	/** 扫描失败或未扫描到设备 */
	void onScannedFailed(String msg);

	/** 扫描结束，设备按信号强弱排序 */
	void onScannedFinish(List<PlkBleDeviceInfo> devices);
}
