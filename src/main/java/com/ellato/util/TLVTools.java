package com.ellato.util;

public class TLVTools {
	
	/**
	 * Writes a length in the short, 0x81 or 0x82 form and returns the offset just after it.
	 * Lengths below 128 take one byte, 128 to 255 take 0x81 plus one byte, and larger lengths take
	 * 0x82 plus two bytes. For example, 300 is written as 82 01 2C.
	 */
	public static short setLength(byte[] buff, short off, short len) {
		if (len < 128) {
			buff[off++] = (byte) len;
		} else if (len >= 128 && len < 256) {
			buff[off++] = (byte) 0x81;
			buff[off++] = (byte) len;
		} else {
			buff[off++] = (byte) 0x82;
			buff[off++] = (byte) ((len >> 8) & 0xff);
			buff[off++] = (byte) (len & 0xff);
		}
		return off;
	}
	
	/**
	 * 计算TLV编码中value部分的长度
	 * 
	 *@param 	tlvBuff			TLV码流
	 *@param 	off				TLV码流中tag部分的下标
	 *@return 	tlvBuff中off处指定的值的长度
	 */
	public static short getValueLength(byte[] tlvBuff, short off) {
		// Assumes a one-byte tag at off, so the length field starts at off + 1.
		if (tlvBuff[off + 1] == (byte) 0x81) {
			return StringUtil.byte2Short(tlvBuff[off + 2]);
		} else if (tlvBuff[off + 1] == (byte) 0x82) {
			return (short) (StringUtil.byte2Short(tlvBuff[off + 2]) * 256 + StringUtil.byte2Short(tlvBuff[off + 3]));
		} else {
			return tlvBuff[off + 1];
		}
	}
	
	/**
	 * Number of bytes before the value: a one-byte tag plus 1, 2 or 3 length bytes, giving 2, 3 or
	 * 4. Use it together with getValueLength to step over an entry.
	 */
	public static byte getTLWidth(byte[] tlvBuff, short off) {
		if (tlvBuff[off + 1] == (byte) 0x81) {
			return (byte) 3;
		} else if (tlvBuff[off + 1] == (byte) 0x82) {
			return (byte) 4;
		} else {
			return (byte) 2;
		}
	}
	
	/**
	 * Appends length and value of src to dst.
	 * 
	 *@return	offset in dst after the appended data
	 */
	public static short appendLV(byte[] src, short s_off, short s_len, byte[] dst, short t_off) {
		// copy length to dest buffer
		t_off = TLVTools.setLength(dst, t_off, s_len);
		
		// copy value to dest buffer
		StringUtil.byteArrayCopy(src, s_off, dst, t_off, s_len);
		
		// return buffer's final position
		return (short) (t_off + s_len);
	}
	
	/**
	 * Appends tag, length and value of src to dst.
	 * 
	 *@return	offset in dst after the appended data
	 */
	public static short appendTLV(byte tag, byte[] src, short s_off, short s_len, byte[] dst, short t_off) {
		// copy tag to dest buffer
		dst[t_off++] = tag;
		
		// copy length to dest buffer
		t_off = TLVTools.setLength(dst, t_off, s_len);
		
		// copy value to dest buffer
		StringUtil.byteArrayCopy(src, s_off, dst, t_off, s_len);

		// return buffer's final position
		return (short) (t_off + s_len);
	}
}
