package com.ellato.sdkblecard;

/** 连接蓝牙设备的回调方法 */
public interface PlkBleConnectCallback{
	
	/** 成功建立连接 */
	void onConnectSuccess();
	
	/** 连接失败 */
	void onConnectFailed(String msg);

	/** 连接丢失 */
	void onConnectLost();
}
