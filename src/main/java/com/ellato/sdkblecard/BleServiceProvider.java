/*
 * Wraps an OLEBleService in a process-wide singleton that scans for, connects to and exchanges
 * commands with a BLE card device. Connection results come back through the PlkBleConnectCallback
 * methods, which update connectState and pass a result code to the registered
 * BleDeviceStatusListener, so that listener must be registered before connectDevice is called. The
 * APDU methods share the hasReset flag: the first command after a connect or power-off resets the
 * card, and later commands skip the reset. Device queries fill one shared DeviceInfo, whose
 * dumpEnergy also acts as a ceiling on battery readings until onConnectSuccess sets it back to
 * 100. Configuration setters check their arguments, delegate to the service and turn a
 * PlkException into false or a sentinel value.
 */
package com.ellato.sdkblecard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ellato.util.Channel;
import com.ellato.util.Logz;
import com.ellato.util.StringUtil;

public class BleServiceProvider implements PlkBleConnectCallback, Channel {
	private String TAG = "plkbletest";
	private static BleServiceProvider service = null;	// 单例对象
	private OLEBleService bleService;					// 蓝牙服务
	private static Context mContext;					// 上下文环境
	/**
	 * Holds one of the STATE_ values below; connectDevice reads it to choose between starting a
	 * connection and reporting that one already exists.
	 */
	public byte connectState = 0;						// 连接状态
	private DeviceInfo device = null;					// 连接设备信息
	private BleDeviceStatusListener conStatusListener;	// 连接状态监听器
	private String connectDeviceMac;					// 连接设备地址
	
	/**
	 * Result codes passed to BleDeviceStatusListener.connStatus by the callbacks and by
	 * connectDevice.
	 */
	private static final int CONNECT_RESULT_SUCCESS = 0;// 连接成功
	private static final int CONNECT_RESULT_FAILED = 1;	// 连接失败
	private static final int CONNECT_RESULT_LOST = 2;	// 连接中断
	private static final int CONNECT_RESULT_TIMEOUT = 3;// 连接超时
	/**
	 * Values stored in connectState; a pending connection attempt also reads as
	 * STATE_UN_CONNECTED, because startConnect sets it.
	 */
	private static final byte STATE_CONNECTED = 0x02;
    private static final byte STATE_CONNECT_FAILED = 0x01;
    private static final byte STATE_UN_CONNECTED = 0x00;
    
    /**
     * True once resetDevice has succeeded in the current session. Connecting, a new connection,
     * cardPoverOff and the power-off in getBleDeviceInfo clear it, so the next APDU resets first.
     */
    private boolean hasReset = false;
    /**
     * Stays "01" until getBleDeviceInfo receives a reset response ending in 9000, then holds the
     * two hex characters just before that status word.
     */
    private String cosVersion = "01";
    /**
     * ADC_ARR and ENE_PER are read by the same index, so both must keep 11 entries and ADC_ARR
     * must stay ascending for the interpolation in enegyToPercentage.
     */
    private int[] ADC_ARR = new int[]{0x00f0,0x00fc,0x0100,0x0103,0x0107,0x010a,0x010e,0x0115,0x011b,0x0122,0x0129};
    private int[] ENE_PER = new int[]{5,10,20,30,40,50,60,70,80,90,100};

	/** 构造函数 */
	private BleServiceProvider(Context context) {
		// Energy starts at 100 so the first battery reading is not held below its real value.
		bleService = new OLEBleService(context);
		device = new DeviceInfo();
		device.setDumpEnergy(100);
		bleService.setShowLog(true);
		connectDeviceMac = null;
		connectState = STATE_UN_CONNECTED;
	}

	/**
	 * 获取单例对象
	 * @param context
	 * @return
	 */
	public static BleServiceProvider getInstance(Context context) {
		// mContext is replaced on every call, but the provider and its OLEBleService keep the
		// context from the first call.
		mContext = context;
		if (service == null) {
			service = new BleServiceProvider(context);
		}
		return service;
	}

	/**
	 * 判断BLE能否使用
	 * @return 0:不支持BLE  1:蓝牙未打开  2:可以使用
	 */
	public int getBleNfcSupportFlag(Context context) {
		int bleFlag = 0;					
		// 判断设备是否支持BLE
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			// The result stays 0 both when BLE is unsupported and when no adapter is returned.
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter != null) {
				if (!mBluetoothAdapter.isEnabled()) {
					// 判断蓝牙是否打开
					bleFlag = 1;
				} else {
					bleFlag = 2;
					}
			}
		}
		return bleFlag;
	}
	
	/**
	 * Walks advertising data as length-type records: data[off] is the record length L (type byte
	 * plus payload) and data[off+1] is the type, so the next record starts at off+L+1. For
	 * example, with 02 01 06 0D FF ..., the first record is at 0 with type 01, the next is at 3
	 * with type FF, and 3 is returned. The walk stops at the array end or at a zero length byte
	 * and returns -1.
	 */
	protected static short findOffByTag(byte[] data, byte tag) {
        short off = 0, l;
        do {
            l = (StringUtil.byte2Short(data[off]));
            if (data[off + 1] == tag)
                return off;
            off = (short) (off + l + 1);
        } while ((off < data.length) && data[off] != 0);
        return -1;
    }
	
	/**
	 * 获取蓝牙的 ProductId信息
	 * @param scanRecord
	 * 		 蓝牙广播的数据
	 * @return String
	 *  	ProductId
	 */
	public String getProductId(byte[] scanRecord){
		// Accepts only an 0xFF record whose length byte is 0x0D, then returns the 8 bytes that
		// follow the type byte (from off+2) as hex; otherwise it returns null.
		short off = findOffByTag(scanRecord, (byte)0xFF);
		if(off >= 0 && (scanRecord[off] == (byte)0x0D)){
			return StringUtil.byteArrayToHexString(scanRecord, (short)(off+2), (short) 8);
		}else {
			return null;
		}
	}

	/**
	 * 扫描设备
	 * @param scanCallback
	 * 		扫描到的设备的回调方法
	 * @param timeout
	 * 		扫描超时
	 */
	public void scanBleDevice(PlkBleScanCallback scanCallback, int timeout) {
		// 打开蓝牙设备扫描
		this.bleService.scanBleDevice(scanCallback, timeout);
	}

	/** 停止扫描 */
	public void stopScanning() {
		this.bleService.stopLeScan();
	}
	
	public void destroy() {
		// Clearing the singleton makes the next getInstance build a new provider and a new
		// OLEBleService.
		this.bleService.destroy();
		service = null;
	}

	/**
	 * 成功建立连接的回调方法
	 */
	@Override
	public void onConnectSuccess() {
		connectState = STATE_CONNECTED;
		// A new connection needs a fresh card reset, and the battery ceiling is lifted back to
		// 100.
		hasReset = false;
		device.setDumpEnergy(100);
		conStatusListener.connStatus(CONNECT_RESULT_SUCCESS, "连接成功！");
	}

	/**
	 * 连接失败的回调方法
	 * @param msg
	 * 		错误信息
	 */
	@Override
	public void onConnectFailed(String msg) {
		connectState = STATE_CONNECT_FAILED;
		// Only this exact message text maps to CONNECT_RESULT_TIMEOUT; any other text, including
		// "连接失败!" from startConnect, maps to CONNECT_RESULT_FAILED.
		if(msg.equals("连接超时！")){
			conStatusListener.connStatus(CONNECT_RESULT_TIMEOUT, msg);
		}else{
			conStatusListener.connStatus(CONNECT_RESULT_FAILED, msg);
		}
	}
	 
	/**
	 * 连接丢失
	 */
	@Override
	public void onConnectLost() {
		// Returning to STATE_UN_CONNECTED lets a later connectDevice start a new attempt.
		connectState = STATE_UN_CONNECTED;
		Log.e("CONNECT_RESULT_LOST", "CONNECT_RESULT_LOST");
		conStatusListener.connStatus(CONNECT_RESULT_LOST, "连接已断开！");
	}
	
	/**
	 * 复位蓝牙卡，返回厂商COS初始化的结果（包含ATR信息）
	 * @return 返回字节数组类型
	 * 		为null则说明复位失败 
	 */
	@Override
	public byte[] resetDevice(){
		try {
			// Powering off first makes every explicit reset a cold one and clears hasReset, so if
			// the reset below throws, the next APDU still resets first.
			cardPoverOff();
			String res = bleService.resetDevice();
			hasReset = true;
			return PlkUtilTool.hexStringToByteArray(res);
		} catch (PlkException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 断开蓝牙卡的接触式通道
	 * @return boolean
	 * 		true:断开成功
	 * 		false:断开失败 
	 */
	public boolean cardPoverOff(){
		try {
			// Cleared before closeSession, so even a failed close forces a reset before the next
			// APDU.
			hasReset = false;
			return bleService.closeSession();
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 操作SE通道 
	 * @param AID 要操作的SE的AID
	 * 
	 * @return SE通道返回的结果
	 */
	public byte[] openSEChannel(byte[] AID){
		try {
			if(!hasReset){
				bleService.resetDevice();
				hasReset = true;
			}
			String apdu;
			// A command that already starts with the SELECT header 00 A4 04 00 is sent unchanged;
			// otherwise it is wrapped. For example, AID A000000003 becomes 00A4040005A000000003.
			// The first four bytes are read, so AID needs at least four.
			if(AID[0] == 0x00 && AID[1] == (byte)0xA4 && AID[2] == 0x04 && AID[3] == 0x00){
				apdu = PlkUtilTool.byteArrayToHexString(AID);
			}else {
				apdu = "00A40400"+PlkUtilTool.byteToHexString((byte) AID.length)+PlkUtilTool.byteArrayToHexString(AID);
			}
			// Fixed 10 s timeout; the response keeps its status word.
			String res =  bleService.transmitDataSync(apdu, 10000);
			return PlkUtilTool.hexStringToByteArray(res);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 透传数据
	 * @param  cmd
	 * @return byte[]字节数组
	 * @throws Exception
	 * 
	 */
	public byte[] transiveAPDU(byte[] cmd,long timeOutMs) throws Exception{
		try {
			// Lazy reset shared with the other APDU methods; any PlkException, from the reset or
			// from the transfer, becomes a generic Exception.
			if(!hasReset){
				bleService.resetDevice();
				hasReset = true;
			}
			String apdu = PlkUtilTool.byteArrayToHexString(cmd);
			Logz.e("send apdu", apdu);
			String res =  bleService.transmitDataSync(apdu, timeOutMs);
			Logz.e("receive resp", res);
			return PlkUtilTool.hexStringToByteArray(res);
		} catch (PlkException e) {
			Log.e("transiveAPDU", "exception take place!");
			e.printStackTrace();
			throw new Exception("指令执行失败");
		}
	}
	
	/**
	 * 发送APDU并校验状态字，返回去掉状态字后的数据
	 * @param cmd
	 * @param swExp
	 * 		期望的状态字
	 * @return
	 * @throws PlkException
	 */
	public byte[] transmitAPDU(byte[] cmd,String swExp) throws PlkException{
		// Unlike transiveAPDU, a failing reset or transfer propagates as PlkException to the
		// caller.
		if(!hasReset){
			bleService.resetDevice();
			hasReset = true;
		}
		String apdu = PlkUtilTool.byteArrayToHexString(cmd);
		Logz.e("send apdu", apdu);
		String res =  bleService.transmitDataSync(apdu, 10000);
		Logz.e("receive resp", res);
		// A response shorter than 4 hex characters cannot hold a status word. Otherwise the last 4
		// characters are compared without regard to case, e.g. "6F109000" with "9000" returns the
		// bytes of "6F10".
		if(res == null || res.length()<4){
			throw new PlkException("命令响应与期望不一致！");
		}
		String sw = res.substring(res.length()-4);
		if(!sw.equalsIgnoreCase(swExp)){
			throw new PlkException("命令响应与期望不一致！");
		}
		
		return PlkUtilTool.hexStringToByteArray(res.substring(0, res.length()-4));
	}
	
	/**
	 * 开始连接
	 * @param di
	 * 		要连接的蓝牙设备
	 * @param timeOut
	 * 		连接超时
	 */
	private void startConnect(DeviceInfo di, long timeOut) {
		try {
			// Name and MAC are copied into the shared DeviceInfo rather than keeping the caller's
			// object.
			device.setDeviceMac(di.getDeviceMac());
			device.setDeviceName(di.getDeviceName());
			hasReset = false;
			connectState = STATE_UN_CONNECTED;
			connectDeviceMac = device.getDeviceMac();
			bleService.connectDevice(connectDeviceMac, this, timeOut);
		} catch (PlkException e) {
			e.printStackTrace();
			// A failure to start is reported through the same callback path as an asynchronous
			// failure, so the listener receives CONNECT_RESULT_FAILED.
			onConnectFailed("连接失败!");
		}
	}

	/**
	 * 连接蓝牙设备
	 * @param di
	 * 		要连接的蓝牙设备
	 * @param timeOut
	 * 		连接超时
	 */
	public void connectDevice(DeviceInfo di, long timeOut) {
		// In STATE_CONNECTED no new attempt is made and the listener gets CONNECT_RESULT_SUCCESS
		// again.
		if(this.connectState == STATE_UN_CONNECTED || this.connectState == STATE_CONNECT_FAILED){
			startConnect(di, timeOut);
		}else if(this.connectState == STATE_CONNECTED){
			//当前已为连接状态
			conStatusListener.connStatus(CONNECT_RESULT_SUCCESS, "当前已连接！");
		}
	}

	/** 断开蓝牙设备 */
	public void disconnectDevice() {
		try {
			bleService.disConnect();
			// The state changes only if disConnect did not throw.
			connectState = STATE_UN_CONNECTED;
		} catch (PlkException e) {
			e.printStackTrace();
		}
	}

	/** 获取设备状态 */
	public boolean queryDeviceState() {
		if(this.connectState == STATE_CONNECTED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 注册蓝牙设备连接状态监听器
	 * @param listener
	 */
	public void registBleDeviceStatusListener(BleDeviceStatusListener listener){
		conStatusListener = listener;
	}

	// 函数名：enegyToPercentage(String e)
	// 输入参数：
	// String e：十六进制的能量值，取模4096后使用
	// 输出参数：int
	// 输出说明：电池电量百分比
	// 函数功能描述：
	//将接收到的能量值转为百分比,高于最大采样值时电量显示100%
    //如果下一次显示的电量大于上一次的，则将电量显示成上一次的电量
	public int enegyToPercentage(String e) {
		// The hex value is reduced modulo 4096, so 0x1108 is handled as 0x108. Worked example:
		// "0108" is 264, which lies between ADC_ARR[4]=263 (40%) and ADC_ARR[5]=266 (50%), so v =
		// 40 + 1*10/3 = 43 with integer division. Values above 0x129 leave the loop with v = 100.
		int valtage = Integer.parseInt(e, 16);
		valtage = valtage % 4096;
		boolean find = false;
		int v = 100;
		int i = 0;
		for(i=0; i<ADC_ARR.length; ++i){
            if(valtage<ADC_ARR[i]){
                break;
            }else if(valtage==ADC_ARR[i]){
            	v = ENE_PER[i];
            	find = true;
            	break;
            }
        }
		// i equals ADC_ARR.length only when the value exceeds every entry, which keeps the default
		// 100.
		if(find == false && i < ADC_ARR.length){
            if(i>=1){
            	//利用线性差值法计算电量
                v = ENE_PER[i-1] + (valtage - ADC_ARR[i-1])*(ENE_PER[i]-ENE_PER[i-1])/(ADC_ARR[i]-ADC_ARR[i-1]);
            }else {
				v = 2;//小于0X00F0时直接显示2%的电量
			}
        }
		Logz.e("valtage:", e+":"+String.valueOf(v));
		// The result never exceeds the stored energy, and the stored value only moves down here,
		// so readings within one connection do not rise.
		if(v>device.getDumpEnergy()){
            v = device.getDumpEnergy();
        }else {
        	device.setDumpEnergy(v);
        }
		return v;
	}
	
	/**
	 * 读取电量数据，传回的是百分值
	 * @return int
	 * 		当前设备的电量，为0~100的百分值
	 * 		当不大于0时则说明未获取成功
	 */
	public int getDeviceEnegyPercentage(){
		try {
			String res = bleService.getEnergyInfo();
            // enegyToPercentage never returns less than 2, so 0 always means the reading failed.
            int v = 0;
            if(res != null){
            	v = enegyToPercentage(res);
            }
            return v;
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取蓝牙设备信息
	 * @return DeviceInfo
	 * 		获取到的设备信息
	 */
	public DeviceInfo getBleDeviceInfo() {
		try {
			// The inner try lets a failing reset or APDU still fall through to getDeviceInfo
			// below.
			try {
				String res =  bleService.resetDevice();
				Log.e("atr:", res);
				if(res != null && res.endsWith("9000")){
					// For a reset response such as "...029000", this takes "02".
					cosVersion = res.substring(res.length()-6, res.length()-4);
					// Cleared first so a failed GET DATA reports 0 instead of an earlier value.
					device.setFreeSpace(0);
					res =  bleService.transmitDataSync("00A4040000", 10000);
					res =  bleService.transmitDataSync("00CAFF2100", 10000);
					if(res != null && res.endsWith("9000")){
						// Hex characters 10–17 (bytes 5–8) of the response are read as an unsigned
						// 32-bit count, which is why a long is used.
						long freeSpace = Long.parseLong(res.substring(10, 18), 16);
						device.setFreeSpace(freeSpace);
					}
					
					// The session is closed, so the next APDU must reset first.
					hasReset = false;
					bleService.closeSession();
				}
			} catch (PlkException e) {
				e.printStackTrace();
			}
			String res = bleService.getDeviceInfo();
			// Expected layout in hex characters: 0–11 MAC, 12–27 ID, 28–33 firmware, 34–35 model,
			// 36–39 energy. A shorter reply leaves the earlier values in place.
			if(res !=null && res.length()>=40){
				device.setDeviceMac(res.substring(0, 12));
				device.setDeviceId(res.substring(12, 28));
				device.setDeviceCosVersion(cosVersion);
				device.setDeviceModel(res.substring(34, 36));
				// Energy passes through enegyToPercentage, so the ceiling rule also applies here.
				device.setDumpEnergy(enegyToPercentage(res.substring(36, 40)));
				device.setDeviceFirmwareVersion(res.substring(28, 34));
				device.setPairType(0);
			}
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return device;
	}

	/**
	 * 设置蓝牙设备进入DFU状态
	 * @return boolean
	 * 		操作失败时返回false
	 */
	public boolean setStateToDFU(){
		try {
			return bleService.setStateToDFU();
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}

	public byte getValtageState() {
		try {
			// Returns -2 when the service throws.
			return bleService.getValtageState();
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return -2;
	}

	public byte getChargeState() {
		try{
			String res = bleService.getEnergyInfo();
			if(res==null){
				return -2;
			}
			// The first character of the energy string is parsed as a decimal digit; -2 marks a
			// null response or a PlkException.
			return Byte.parseByte(res.substring(0, 1));
		}catch (PlkException e){
			e.printStackTrace();
		}
		return -2;
	}

	public boolean setBleDeviceParameter(byte parType, byte[] parArr, short off, short len) {
		// Accepts types 0–3 and sends them to the service as 1–4, e.g. 2 is sent as 3.
		if(parType != 0 && parType != 1 && parType != 2 && parType !=3){
			return false;
		}
		try {
			return bleService.setBleDeviceParameter((byte) (parType+1),parArr, off, len);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setBleParameter(byte parType, short par) {
		try {
			// Per-type limits: type 1 only the listed values from -40 to 4; type 2 32–16384; types
			// 3 and 4 6–3200; type 5 1–3200. Other types return false without contacting the
			// device.
			if(parType == 1 ) {
				if(par != -40 && par != -30 && par != -20 && par != -16 && par != -12 && par != -8 && par != -4 && par != 0 && par != 4){
					return false;
				}
			} else if(parType == 2 ) {
				if(par <32 || par > 16384){
					return false;
				}
			} else if(parType == 3 || parType == 4) {
				if(par <6 || par > 3200) {
					return false;
				}
			} else if(parType == 5) {
				if(par <1 || par > 3200) {
					return false;
				}
			} else {
				return false;
			}

			return bleService.setBleParameter(parType, par);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setLedLightOnOrOff(Boolean isLightOn) {
		try {
			return bleService.setLedLightOnOrOff(isLightOn);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Boolean setTimeToPowerOff(short timeToPoverOff) {
		try {
			// Accepts 0 or 40–999; anything else returns false without contacting the device.
			if(timeToPoverOff == 0 || (timeToPoverOff >= 40 && timeToPoverOff < 1000)){
				return bleService.setTimeToPowerOff(timeToPoverOff);
			}else {
				return false;
			}
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean settledLightOnAndOffTime(short msLightOn, short msLightOff) {
		try {
			return bleService.settledLightOnAndOffTime(msLightOn, msLightOff);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean setPinToPair(String pin, short timeOut) {
		try {
			// The PIN must be exactly six digits and is sent as the hex of its bytes, e.g.
			// "123456" becomes "313233343536".
			if(!StringUtil.isNumericStr(pin) || pin.length() != 6){
				return false;
			}
			String hexStrPin = StringUtil.byteArrayToHexString(pin.getBytes());
			return bleService.setPinToPair(hexStrPin, timeOut);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Boolean  pairByPin(String pin) {
		try {
			// Same six-digit check and hex encoding as setPinToPair.
			if(!StringUtil.isNumericStr(pin) || pin.length() != 6){
				return false;
			}
			 String hexStrPin = StringUtil.byteArrayToHexString(pin.getBytes());
			  return bleService.pairByPin(hexStrPin);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}

	public Boolean pairByClick(short timeOut) {
		try {
			return bleService.pairByClick(timeOut);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public byte getCardContactlessState(){
		try {
			// Both contactless getters use the same service call, with selector 5 here and 1 in
			// the confirm variant; -1 marks failure.
			return bleService.getCardContactlessState((byte)5);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public byte getCardContactlessConfirmState(){
		try {
			return bleService.getCardContactlessState((byte)1);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public boolean setCardContactlessState(byte state) {
		try {
			// 1 maps to 0x03 and any other value to 0x04.
			return bleService.setCardContactlessState(state == 1 ? (byte)0x03 : (byte)0x04);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean setCardContactlessConfirmState(byte state){
		try {
			// 1 maps to 0x02 and any other value to 0x03.
			return bleService.setCardContactlessState(state == 1 ? (byte)0x02 : (byte)0x03);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return false;
	}

	public byte waitClickEvent(short timeOut){
		 try {
			// Returns -1 when the service throws.
			return bleService.waitClickEvent(timeOut);
			} catch (PlkException e) {
				e.printStackTrace();
			}
		return -1;
	}

	/**************************提供给接入机构的接口 Begin**************************/

	/**
	 * 透传数据
	 * @param  cmd
	 * @return byte[]字节数组
	 * @throws Exception
	 * 
	 */
	@Override
	public byte[] transiveAPDU(byte[] cmd) throws Exception{
		try {
			// Same as the timed overload, but with a fixed 50 s timeout.
			if(!hasReset){
				bleService.resetDevice();
				hasReset = true;
			}
			String apdu = PlkUtilTool.byteArrayToHexString(cmd);
			Logz.e("send apdu", apdu);
			String res =  bleService.transmitDataSync(apdu, 50000);
			Logz.e("receive resp", res);
			return PlkUtilTool.hexStringToByteArray(res);
		} catch (PlkException e) {
			Log.e("transiveAPDU", "exception take place!");
			e.printStackTrace();

			throw new Exception("指令执行失败");
		}
	}

	/**
	 * 透传数据
	 * @param cmdCode
	 * 		透传命令类型
	 * @param cmd
	 * 		要透传的命令
	 * @param timeOut
	 * 		超时时间
	 * @return byte数组
	 * 		失败时返回null
	 */
	public byte[] transmitTransparent(byte cmdCode, byte[] cmd, long timeOut) throws PlkException {
		try {
			// A PlkException is caught here, so callers see null rather than the exception.
			return bleService.transmitTransparent(cmdCode, cmd, timeOut);
		} catch (PlkException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**************************提供给接入机构的接口 End****************************/
}
