/*
 * Holds the attributes of one BLE card device as plain getters and setters; BleServiceProvider
 * keeps one shared instance and refills it when connecting and in getBleDeviceInfo.
 */
package com.ellato.sdkblecard;

/** 蓝牙卡设备信息 */
public class DeviceInfo {
	private String deviceName;				//设备名称
	/**
	 * Set either from the device passed to connect or from the first 12 hex characters of the
	 * device info reply.
	 */
	private String deviceMac;				//设备MAC地址
	private String deviceModel; 			//设备型号
	private String deviceFirmwareVersion;	//设备固件版本
	/**
	 * Percentage from 2 to 100 once read, and also the ceiling BleServiceProvider applies to later
	 * battery readings.
	 */
	private int dumpEnergy;					//设备电量信息
	private String deviceCosVersion;		//Cos版本
	private String deviceId;				//设备ID
	/**
	 * Comes from 8 hex characters, so it can exceed int range as an unsigned count.
	 */
	private long freeSpace;					//可用存储空间
	/**
	 * getBleDeviceInfo sets it to 0.
	 */
	private int pairType;					//配对类型
	
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDeviceMac() {
		return deviceMac;
	}
	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getDeviceFirmwareVersion() {
		return deviceFirmwareVersion;
	}
	public void setDeviceFirmwareVersion(String deviceFirmwareVersion) {
		this.deviceFirmwareVersion = deviceFirmwareVersion;
	}
	public String getDeviceCosVersion() {
		return deviceCosVersion;
	}
	public void setDeviceCosVersion(String deviceCosVersion) {
		this.deviceCosVersion = deviceCosVersion;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public long getFreeSpace() {
		return freeSpace;
	}
	public void setFreeSpace(long freeSpace) {
		this.freeSpace = freeSpace;
	}
	public int getDumpEnergy() {
		return dumpEnergy;
	}
	public void setDumpEnergy(int dumpEnergy) {
		this.dumpEnergy = dumpEnergy;
	}
	public int getPairType() {
		return pairType;
	}

	public void setPairType(int pairType) {
		this.pairType = pairType;
	}
}
