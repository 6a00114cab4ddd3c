/*
 * Saves and reads one string per key in SharedPreferences, using the key as both the private file
 * name and the entry name; a read returns null when nothing is stored.
 */
package com.ellato.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存取参数公共类
 */
public class StoreParamUtils {

	public static void saveParam(Context context, String key, String value) {
		SharedPreferences read = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = read.edit();
		ed.putString(key, value);
		ed.commit();
	}

	public static String getParam(Context context, String key) {

		SharedPreferences read = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return read.getString(key, null);
	}
}
