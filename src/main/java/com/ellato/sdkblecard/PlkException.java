/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.ellato.sdkblecard;

/**
 * BLE reader failure with a message for the caller.
 */
public class PlkException extends Exception {

	public PlkException(String msg) {
		super(msg);
	}
}
