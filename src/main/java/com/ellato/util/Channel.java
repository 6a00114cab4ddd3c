/*
 * A device link that can be reset and exchanges APDU byte arrays.
 */
package com.ellato.util;

public interface Channel {

	public byte[] resetDevice();
	public byte[] transiveAPDU(byte[] apdu) throws Exception;
}
