/*
 * Checked exception that carries a short reason code for a Bluetooth card reader failure, to be
 * compared with the constants 0x0000 to 0x000a below and read through getReason.
 */
package com.ellato.sdkblecard;

public class BLEReaderException extends Exception {
    public static final short ERROR_OK           = (short)0x0000;        // 没有错误
    public static final short ERROR_ILLEGAL_CMD  = (short)0x0001;        // 非法命令
    public static final short ERROR_TIMEOUT      = (short)0x0002;        // 读卡器等待超时
    public static final short ERROR_BUSY         = (short)0x0003;        // 读卡器正在执行设置放音/显示后收到的新命令
    public static final short ERROR_STATUS_CMD_NOT_MATCH = (short)0x0004;// 命令与读卡器当前状态不匹配（读卡器正在执行获取SAM卡信息命令中收到了成功卡片的命令）
    public static final short ERROR_CARD_NOT_AVALIABLE = (short)0x0005;  // 无卡或卡片不可用
    public static final short ERROR_BLE_NOT_VALID = (short)0x0006;       // 目标手机的蓝牙不可用
    public static final short ERROR_CONNECT_FAILED = (short)0x0007;      // 蓝牙连接失败
    public static final short ERROR_NOT_BLE_READER = (short)0x0008;      // 蓝牙设备不是蓝牙读卡器，或未连接蓝牙设备
    public static final short ERROR_CONNECTION_LOST = (short)0x0009;        // 蓝牙连接中断
    public static final short ERROR_DATA_INVALID = (short)0x000a;        // 数据错误

    /**
     * No message is passed to Exception, so getMessage returns null and the reason code is the
     * only detail carried.
     */
    private short reason;

    public BLEReaderException(short reason) {
        setReason(reason);
    }

    public short getReason() {
        return reason;
    }

    /**
     * Public, so the code can be changed after construction.
     */
    public void setReason(short reason) {
        this.reason = reason;
    }
}
