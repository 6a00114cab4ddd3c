/*
 * Sends command APDUs to a card through a Bluetooth LE device provider held in a static field that
 * all instances share. Every card exchange passes through execute, which logs the command,
 * transmits it and, when the card answers with status 61xx, fetches the pending data with one GET
 * RESPONSE. selectByAid resets the device before it builds a SELECT, and getSeid and getTag44
 * select an applet, send one fixed command and slice the reply. The constructor reports the
 * connection to its callback straight away; open, getAtr and close do no device work.
 */
package com.ellato.android.card;

import android.content.Context;

import com.ellato.android.card.exception.Sw12Exception;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.LogUtil;
import com.ellato.sdkblecard.BleServiceProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class BleConnection implements CardInterface {

    private static final String TAG = BleConnection.class.getSimpleName();

    private Context context;

    /**
     * Reply of the latest selectByAid or selectByName; it is written here but never read in this
     * class.
     */
    private byte[] selectResult = null;

    private ConnectionCallback mCallback;

    /**
     * Static, so every instance uses the same provider and each new instance replaces it.
     */
    private static BleServiceProvider bleServiceProvider;


    /**
     * connected(this) runs synchronously, before the provider has been fetched by the next line.
     */
    public BleConnection(Context context, ConnectionCallback callback) {
        this.context = context;
        mCallback = callback;
        mCallback.connected(this);
        bleServiceProvider = BleServiceProvider.getInstance(context);
    }

    @Override
    public boolean open() {
        return true;
    }

    @Override
    public byte[] getAtr() {
        return null;
    }

    @Override
    public byte[] selectByAid(byte[] aid) throws Exception {

        if(bleServiceProvider!=null){
            // The device is reset before every AID select; selectByName skips this reset.
            bleServiceProvider.resetDevice();
        }
        /**
         * 组装选择指令。
         */
        ByteBuffer buff = ByteBuffer.allocate(aid.length + 5);
        // ISO 7816 SELECT: CLA 00, INS A4, P1 04 (by name), P2 00, Lc = AID length, then the AID;
        // a 7-byte AID gives a 12-byte command.
        buff.put((byte) 0).put((byte) 0xA4).put((byte) 0x04).put((byte) 0x00).put((byte) aid.length).put(aid);
        selectResult = execute(buff.array());
        return selectResult;
    }

    @Override
    public byte[] selectByName(byte[] name) throws Exception {
        ByteBuffer buff = ByteBuffer.allocate(name.length + 5);
        // Same layout as selectByAid but with P1 00, and no device reset first.
        buff.put((byte) 0).put((byte) 0xA4).put((byte) 0x00).put((byte) 0x00).put((byte) name.length).put(name);
        selectResult = execute(buff.array());
        return selectResult;
    }

    @Override
    public byte[] execute(byte[] command) throws Exception {

        // Re-fetches the provider if the static field is still null.
        if (bleServiceProvider == null) {
            bleServiceProvider = BleServiceProvider.getInstance(context);
        }

        LogUtil.d(TAG, "EXCUTE apdu=" + ByteUtil.bytesToHex(command));
        byte[] returnBytes = bleServiceProvider.transiveAPDU(command);
        LogUtil.d(TAG, "RETURN data=" + ByteUtil.bytesToHex(returnBytes));

        // Reads the last two bytes as SW1 SW2, so the reply needs at least two bytes; for a reply
        // ending 61 10, GET RESPONSE asks for 0x10 bytes and its reply replaces the 61xx one.
        if ((returnBytes[returnBytes.length - 2] & 0xff) == 0x61) {
            returnBytes = getResponse(returnBytes[returnBytes.length - 1]);
        }
        return returnBytes;
    }

    public byte[] getResponse(int len) throws Exception {

        // GET RESPONSE 00 C0 00 00 Le is sent once; if it too ends in 61xx, that reply is returned
        // unchanged.
        byte[] cmd = new byte[]{0x00, (byte) 0xc0, 0x00, 0x00, (byte) len};
        LogUtil.d(TAG, "EXCUTE apdu=" + ByteUtil.bytesToHex(cmd));
        byte[] returnBytes = bleServiceProvider.transiveAPDU(cmd);
        LogUtil.d(TAG, "RETURN data=" + ByteUtil.bytesToHex(returnBytes));

        return returnBytes;
    }

    /**
     * Returns true only for a trailing 90 00; any other status, or a null or short reply, throws
     * instead of returning false.
     */
    public boolean checkSw12(byte[] resp) throws Sw12Exception {
        if (resp == null || resp.length < 2) {
            throw new Sw12Exception("卡片返回状态异常:" + ByteUtil.bytesToHex(resp));
        }
        if (resp[resp.length - 2] != (byte) 0x90 || resp[resp.length - 1] != 0x00) {
            throw new Sw12Exception("卡片返回状态异常:" + ByteUtil.bytesToHex(resp));
        }

        return true;
    }

    /**
     * Strips the 90 00 status, so the reply 6F 10 90 00 yields 6F 10; any other status throws.
     */
    public byte[] getRespData(byte[] resp) throws Sw12Exception {
        if (resp == null || resp.length < 2) {
            throw new Sw12Exception("卡片返回状态异常:" + ByteUtil.bytesToHex(resp));
        }
        if (resp[resp.length - 2] == (byte) 0x90 && resp[resp.length - 1] == 0x00) {
            return Arrays.copyOfRange(resp, 0, resp.length - 2);
        }
        throw new Sw12Exception("卡片返回状态异常:" + ByteUtil.bytesToHex(resp));
    }


    @Override
    public void close() {

    }

    @Override
    public void destroy() {

        LogUtil.i(TAG, "======destroy channel and session=======");
        // Any error from disconnecting is ignored, and the static provider stays set.
        if(bleServiceProvider!=null){
            try {
                bleServiceProvider.disconnectDevice();
            } catch (Exception e) {

            }
        }

    }

    @Override
    public byte[] getSeid(byte[] aid) throws Exception {
        return getKeydata(aid);
    }

    private byte[] getKeydata(byte[] aid) throws Exception {

        // A reply of two bytes or fewer carries only a status word, so the select counts as
        // failed.
        byte[] res = selectByAid(aid);
        if (res.length <= 2) {
            throw new IOException("卡片读取错误");
        }
        //GP读取SEID
        byte[] command = new byte[]{
                (byte) 0x80, (byte) 0x50, 0x00, 0x00, 0x08, 0x01
                , 0x02, 0x03, 0x04, 0x00, 0x06,
                0x07, 0x08
        };
        byte[] data = execute(command);
        if (data.length <= 2) {
            throw new IOException("获取SEID错误");
        } else {
            // 从第3字节起取8字节作为SEID
            byte[] seid = new byte[8];
            // Copies reply bytes at index 2 to 9; a reply of 3 to 9 bytes makes arraycopy throw
            // IndexOutOfBoundsException.
            System.arraycopy(data, 2, seid, 0, seid.length);
            return seid;
        }
    }

    /**
     * Selects the AID, which also resets the device, then sends 80 CA 00 44 0F and reads a
     * length-prefixed value from the reply.
     */
    public byte[] getTag44(byte[] aid) throws Exception {
        byte[] res = selectByAid(aid);
        if (res.length <= 2) {
            throw new IOException("卡片读取错误");
        }
        // 80CA0044 0F
        byte[] command = new byte[]{
                (byte) 0x80, (byte) 0xCA, 0x00, 0x44, 0x0F
        };
        byte[] data = execute(command);
        if (data.length <= 2) {
            throw new IOException("获取SEID错误");
        } else {
            // data的长度为16时，前边需要添加00
            if (data.length == 16) {
                // The hex round trip adds one leading zero byte, so a 16-byte reply becomes 17
                // bytes and the offsets below fall one byte earlier in the original.
                data = ByteUtil.hexToBytes("00" + ByteUtil.bytesToHex(data));
            }
            byte[] seidLength = new byte[1];
            System.arraycopy(data, 4, seidLength, 0, seidLength.length);

            // Byte 4 gives the value length; for a length of 08, bytes 5 to 12 are returned.
            byte[] seid = new byte[seidLength[0]];
            System.arraycopy(data, 5, seid, 0, seid.length);
            return seid;
        }
    }

}
