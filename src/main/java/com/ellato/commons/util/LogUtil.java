/*
 * Routes info, debug and error messages to android.util.Log only while the static switch is on;
 * the switch starts off and is shared by every caller.
 */
package com.ellato.commons.util;

import android.util.Log;

/**
 * android.util.Log behind one switch; nothing is written while it is off.
 */
public class LogUtil {

	private static boolean doLog = false;

	public static void setDoLog(boolean doLog) {
		LogUtil.doLog = doLog;
	}

	public static void i(String tag, String msg) {
		if (doLog) {
			// Concatenation turns a null msg into "null".
			Log.i(tag, "" + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (doLog) {
			Log.d(tag, "" + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (doLog) {
			Log.e(tag, "" + msg);
		}
	}
}
