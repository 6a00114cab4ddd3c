package com.ellato.commons.card;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 卡指令构造类
 */
public class ApduCommand {
	/**
	 * This class has static builders only and is never instantiated.
	 */
	private ApduCommand() {
	}

	public static byte[] selectByAid(byte[] aid) {
		// The header is CLA, INS, P1, P2 and Lc, so the buffer is 5 bytes plus the AID. Lc is a
		// single byte, so the AID must not exceed 255 bytes.
		ByteBuffer buff = ByteBuffer.allocate(5 + aid.length);
		buff.put((byte) 0x00). //
				put((byte) 0xA4). //
				put((byte) 0x04). //
				put((byte) 0x00). //
				put((byte) aid.length). //
				put(aid); //
		return buff.array();
	}

	/**
	 * The layout is the same as selectByAid, but P1 is 0x00 instead of 0x04.
	 */
	public static byte[] selectByName(byte[] name) {
		ByteBuffer buff = ByteBuffer.allocate(5 + name.length);
		buff.put((byte) 0x00). //
				put((byte) 0xA4). //
				put((byte) 0x00). //
				put((byte) 0x00). //
				put((byte) name.length). //
				put(name); //
		return buff.array();
	}

	/**
	 * 删除APDU
	 * 
	 * @param p2
	 * @param data
	 * @return
	 */
	public static byte[] delete(byte p2, byte[] data) {
		byte[] apdu = new byte[5 + data.length];

		apdu[0] = (byte) 0x80;
		apdu[1] = (byte) 0xe4;
		apdu[2] = (byte) 0x00;
		apdu[3] = p2;
		apdu[4] = (byte) data.length;

		System.arraycopy(data, 0, apdu, 5, data.length);

		return apdu;
	}

	/**
	 * 删除APDU(AID)
	 * 
	 * @param p2
	 * @param aid
	 * @return
	 */
	public static byte[] deleteByAid(byte p2, byte[] aid) {
		// Lc also counts the 0x4F tag and its length byte. A 16-byte AID gives Lc 18 and a 23-byte
		// command.
		byte[] apdu = new byte[7 + aid.length];
		apdu[0] = (byte) 0x80;
		apdu[1] = (byte) 0xe4;
		apdu[2] = (byte) 0x00;
		apdu[3] = p2;
		apdu[4] = (byte) (aid.length + 2);
		apdu[5] = (byte) 0x4f;
		apdu[6] = (byte) aid.length;
		System.arraycopy(aid, 0, apdu, 7, aid.length);

		return apdu;
	}

	/**
	 * 删除内容。data：4F+长度+AID内容[+9E+长度+TOKEN]
	 * 
	 * @param p2
	 *            P2参数
	 * @param aid
	 *            删除内容AID
	 * @param token
	 *            TOKEN
	 * @return 命令字内容
	 */
	public static byte[] deleteByAid(byte p2, byte[] aid, byte[] token)
			throws IOException {
		// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so any length above 255 is
		// truncated.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(0x4f);
		bout.write(aid.length);
		bout.write(aid);

		// When token is null the whole 0x9E block is left out, not written with a zero length.
		if (null != token) {
			bout.write(0x9e);
			bout.write(token.length);
			bout.write(token);
		}

		// The data is built first so its length is known for Lc. The stream is then reset and
		// reused for the header.
		byte[] data = bout.toByteArray();
		bout.reset();

		bout.write(0x80);
		bout.write(0xe4);
		bout.write(0x00);
		bout.write(p2);
		bout.write(data.length);
		bout.write(data);
		bout.close();

		return bout.toByteArray();
	}

	/**
	 * GET DATA
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static byte[] getData(byte p1, byte p2) {
		byte[] apdu = new byte[5];
		apdu[0] = (byte) 0x80;
		apdu[1] = (byte) 0xca;
		apdu[2] = p1;
		apdu[3] = p2;
		// Le is 0x00 and there is no data field.
		apdu[4] = (byte) 0x00;

		return apdu;
	}

	/**
	 * GET STATUS
	 * 
	 * @param p1
	 * @param p2
	 * @param data
	 * @return
	 */
	public static byte[] getStatus(byte p1, byte p2, byte[] data) {
		byte[] apdu = new byte[5 + data.length];
		apdu[0] = (byte) 0x80; // CLA
		apdu[1] = (byte) 0xf2; // INS

		apdu[2] = p1; // P1
		apdu[3] = p2; // P2

		apdu[4] = (byte) data.length;

		System.arraycopy(data, 0, apdu, 5, data.length);

		return apdu;
	}

	/**
	 * INSTALL FOR LOAD
	 * 
	 * @param fileAid
	 * @param sdAid
	 * @param fileHash
	 * @param param
	 * @param token
	 * @return
	 */
	public static byte[] installForLoad(byte[] fileAid, byte[] sdAid,
			byte[] fileHash, byte[] param, byte[] token) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// Fields are length-prefixed in this fixed order. A null optional field still takes one
		// zero length byte so later fields keep their position. fileAid must not be null.
		bout.write(fileAid.length);
		bout.write(fileAid);

		if (null != sdAid) {
			bout.write(sdAid.length);
			bout.write(sdAid);
		} else {
			bout.write(0);
		}

		if (null != fileHash) {
			bout.write(fileHash.length);
			bout.write(fileHash);
		} else {
			bout.write(0);
		}

		if (null != param) {
			bout.write(param.length);
			bout.write(param);
		} else {
			bout.write(0);
		}

		if (null != token) {
			bout.write(token.length);
			bout.write(token);
		} else {
			bout.write(0);
		}

		byte[] data = bout.toByteArray();
		bout.reset();
		bout.write(0x80); // CLA
		bout.write(0xe6); // INS
		bout.write(0x02); // P1
		bout.write(0x00); // P2
		bout.write(data.length); // LC
		bout.write(data);
		bout.close();

		return bout.toByteArray();
	}

	/**
	 * INSTALL FOR INSTALL
	 * 
	 * @param fileAid
	 * @param modeAid
	 * @param appAid
	 * @param appAuth
	 * @param param
	 * @param token
	 * @return
	 */
	public static byte[] installForInstall(byte[] fileAid, byte[] modeAid,
			byte[] appAid, byte[] appAuth, byte[] param, byte[] token)
			throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// The encoding matches installForLoad with one extra field, and P1 is 0x0C.
		bout.write(fileAid.length);
		bout.write(fileAid);

		if (null != modeAid) {
			bout.write(modeAid.length);
			bout.write(modeAid);
		} else {
			bout.write(0);
		}

		if (null != appAid) {
			bout.write(appAid.length);
			bout.write(appAid);
		} else {
			bout.write(0);
		}

		if (null != appAuth) {
			bout.write(appAuth.length);
			bout.write(appAuth);
		} else {
			bout.write(0);
		}

		if (null != param) {
			bout.write(param.length);
			bout.write(param);
		} else {
			bout.write(0);
		}

		if (null != token) {
			bout.write(token.length);
			bout.write(token);
		} else {
			bout.write(0);
		}

		byte[] data = bout.toByteArray();
		bout.reset();
		bout.write(0x80); // CLA
		bout.write(0xe6); // INS
		bout.write(0x0c); // P1
		bout.write(0x00); // P2
		bout.write(data.length); // LC
		bout.write(data);
		bout.close();

		return bout.toByteArray();
	}

	/**
	 * PUT KEY
	 * 
	 * @param p1
	 * @param p2
	 * @param data
	 * @return
	 */
	public static byte[] putKey(byte p1, byte p2, byte[] data) {
		byte[] apdu = new byte[5 + data.length];
		apdu[0] = (byte) 0x80; // CLA
		apdu[1] = (byte) 0xd8; // INS

		apdu[2] = p1; // P1
		apdu[3] = p2; // P2

		apdu[4] = (byte) data.length;

		System.arraycopy(data, 0, apdu, 5, data.length);

		return apdu;
	}

	/**
	 * SET STATUS
	 * 
	 * @param p1
	 * @param p2
	 * @param data
	 * @return
	 */
	public static byte[] setStatus(byte p1, byte p2, byte[] data) {
		byte[] apdu = new byte[5 + data.length];
		apdu[0] = (byte) 0x80; // CLA
		apdu[1] = (byte) 0xf0; // INS

		apdu[2] = p1; // P1
		apdu[3] = p2; // P2

		apdu[4] = (byte) data.length;

		System.arraycopy(data, 0, apdu, 5, data.length);

		return apdu;
	}

	/**
	 * STORE DATA
	 * 
	 * @param p1
	 * @param p2
	 * @param data
	 * @return
	 */
	public static byte[] storeData(byte p1, byte p2, byte[] data) {
		byte[] apdu = new byte[5 + data.length];
		apdu[0] = (byte) 0x80; // CLA
		apdu[1] = (byte) 0xe2; // INS

		apdu[2] = p1; // P1
		apdu[3] = p2; // P2

		apdu[4] = (byte) data.length;

		System.arraycopy(data, 0, apdu, 5, data.length);

		return apdu;
	}

	/**
	 * INITIALIZE UPDATE
	 * 
	 * @param p1
	 * @param p2
	 * @param random
	 * @return
	 */
	public static byte[] initializeUpdate(byte p1, byte p2, byte[] random) {
		// Lc is fixed at 8, so exactly 8 random bytes are required.
		if (null == random || random.length != 8) {
			throw new IllegalArgumentException("随机数有误！");
		}

		byte[] apdu = new byte[5 + random.length];
		apdu[0] = (byte) 0x80; // CLA
		apdu[1] = (byte) 0x50; // INS
		apdu[2] = p1; // P1
		apdu[3] = p2; // P2
		apdu[4] = (byte) 8; // LC
		System.arraycopy(random, 0, apdu, 5, random.length);

		return apdu;
	}

	/**
	 * EXTERNAL AUTHENTICATE
	 * 
	 * @param p1
	 * @param data
	 * @return
	 */
	public static byte[] externalAuthenticate(byte p1, byte[] data) {
		// Exactly 16 bytes are required, and CLA is 0x84, not 0x80.
		if (null == data || data.length != 16) {
			throw new IllegalArgumentException("Data有误！");
		}

		byte[] apdu = new byte[5 + data.length];
		apdu[0] = (byte) 0x84; // CLA
		apdu[1] = (byte) 0x82; // INS
		apdu[2] = p1; // P1
		apdu[3] = 0x00; // P2
		apdu[4] = (byte) data.length; // LC
		System.arraycopy(data, 0, apdu, 5, data.length);

		return apdu;
	}

	/**
	 * BEGIN RMAC SESSION
	 * 
	 * @param p1
	 * @param data
	 * @return
	 */
	public static byte[] beginRmacSession(byte p1, byte[] data) {
		byte[] apdu = new byte[5 + data.length];
		apdu[0] = (byte) 0x80; // CLA
		apdu[1] = (byte) 0x7a; // INS

		apdu[2] = p1; // P1
		apdu[3] = (byte) 0x01; // P2

		apdu[4] = (byte) data.length;

		System.arraycopy(data, 0, apdu, 5, data.length);

		return apdu;
	}

	/**
	 * END RMAC SESSION
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] endRmacSession(byte[] data) {
		byte[] apdu = new byte[5 + data.length];
		apdu[0] = (byte) 0x80; // CLA
		apdu[1] = (byte) 0x78; // INS

		apdu[2] = (byte) 0x00; // P1
		apdu[3] = (byte) 0x03; // P2

		apdu[4] = (byte) data.length;

		System.arraycopy(data, 0, apdu, 5, data.length);

		return apdu;
	}

	/**
	 * READ BINARY
	 * 
	 * @param sfi
	 * @param offset
	 * @param size
	 * @return
	 */
	public static byte[] readBinary(byte sfi, int offset, int size) {
		return readBinary(false, sfi, offset, size, null);
	}

	/**
	 * READ BINARY
	 * 
	 * @param isSecurity
	 * @param sfi
	 * @param offset
	 * @param size
	 * @param mac
	 * @return
	 */
	public static byte[] readBinary(boolean isSecurity, byte sfi, int offset,
			int size, byte[] mac) {
		// Without a MAC the command is 5 bytes: CLA, INS, P1, P2 and Le. With a MAC, its length
		// byte and the MAC sit between P2 and Le, giving 6 bytes plus the MAC length.
		ByteBuffer buff = ByteBuffer.allocate(5 + (null == mac ? 0 : 1 + mac.length));
		// Only the low 8 bits of offset are sent.
		buff.put(isSecurity ? (byte) 0x04 : (byte) 0x00). //
				put((byte) 0xB0). //
				put(sfi2p1(sfi)). //
				put((byte) offset); //

		if (null != mac) {
			buff.put((byte)mac.length);
			buff.put(mac);
		}
		
		// This is Le. Only the low 8 bits of size are used.
		buff.put((byte) size);
		return buff.array();
	}

	/**
	 * 获取市民卡余额
	 * 
	 * @param p2
	 * @return
	 */
	public static byte[] getBalance(byte p2) {
		// There is no data field, and Le asks for 4 bytes back.
		return new byte[] { (byte) 0x80, (byte) 0x5C, (byte) 0x00, p2, (byte) 0x04 };
	}

	/**
	 * 验证PIN
	 * 
	 * @param pin
	 * @return
	 */
	public static byte[] verifyPin(byte[] pin) {
		ByteBuffer buff = ByteBuffer.allocate(5 + pin.length);
		buff.put((byte) 0x00). //
				put((byte) 0x20). //
				put((byte) 0x00). //
				put((byte) 0x00). //
				put((byte) pin.length). //
				put(pin); //
		return buff.array();
	}

	/**
	 * 初始化圈存命令
	 * 
	 * @param p2
	 *            P2参数
	 * @param keyIndex
	 *            密钥索引
	 * @param transAmount
	 *            交易金额
	 * @param terminalNo
	 *            终端机编号
	 * @return
	 */
	public static byte[] initForLoad(byte p2, byte keyIndex, byte[] transAmount,
			byte[] terminalNo) {
		if (transAmount == null || transAmount.length != 4)
			throw new IllegalArgumentException("交易金额参数有误！");
		if (terminalNo == null || terminalNo.length != 6)
			throw new IllegalArgumentException("终端机编号参数有误！");

		// 17 bytes = 5 header + 1 key index + 4 amount + 6 terminal + 1 Le. Lc 0x0B (11) covers
		// the data part: 1 + 4 + 6.
		ByteBuffer buff = ByteBuffer.allocate(17);
		buff. //
				put((byte) 0x80). //
				put((byte) 0x50). //
				put((byte) 0x00). //
				put(p2). //
				put((byte) 0x0B). //
				put(keyIndex). //
				put(transAmount). //
				put(terminalNo). //
				put((byte) 0x10); //
		return buff.array();
	}

	/**
	 * 圈存命令
	 * 
	 * @param tradeTime
	 *            交易日期+时间
	 * @param mac2
	 *            返回的MAC2
	 * @return
	 */
	public static byte[] creditForLoad(byte[] tradeTime, byte[] mac2) {
		if (tradeTime == null || tradeTime.length != 7)
			throw new IllegalArgumentException("交易日期+时间参数有误！");
		if (mac2 == null || mac2.length != 4)
			throw new IllegalArgumentException("MAC2参数有误！");

		// 17 bytes = 5 header + 7 date-time + 4 MAC2 + 1 Le. Lc 0x0B (11) covers 7 + 4.
		ByteBuffer buff = ByteBuffer.allocate(17);
		buff. //
				put((byte) 0x80). //
				put((byte) 0x52). //
				put((byte) 0x00). //
				put((byte) 0x00). //
				put((byte) 0x0B). //
				put(tradeTime). //
				put(mac2). //
				put((byte) 0x04); //
		return buff.array();
	}

	public static byte sfi2p1(byte sfi) {
		// Sets the top bit so P1 carries a short file identifier. For example, SFI 0x15 gives
		// 0x95.
		return (byte) (0x80 | sfi);
	}
	
	public static void main(String[] args) {
		System.out.println("=============");
		System.out.println("");
	}
}
