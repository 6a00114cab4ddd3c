/*
 * Shared base for the SDK worker threads. Subclasses set mContext, start the thread and use these
 * helpers to build request fields, post JSON to the platform and inspect card responses.
 * accessServer wraps any failure of the HTTP post in a TsmServiceException, which callers map to
 * their own error codes.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ellato.android.sdk.exception.TsmServiceException;
import com.ellato.commons.util.HttpClientUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public abstract class BaseThread extends Thread {

	private final static String TAG = BaseThread.class.getSimpleName();
	protected SimpleDateFormat timeStampFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	protected SimpleDateFormat formatY_M_D = new SimpleDateFormat("yyyyMMdd");
	protected SimpleDateFormat formatH_M_S = new SimpleDateFormat("HHmmss");
	protected Context mContext;

	/**
	 * <table>
	 * <tr>
	 * <td>方法说明:</td>
	 * <td>获取软件运行时硬件环境概述</td>
	 * </tr>
	 * </table>
	 */
	protected String getUeprof() {
		PackageManager manager = mContext.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int currentapiVersion = Build.VERSION.SDK_INT;
		// Builds "ME-Android", then the API level, a dash and the app's versionCode; for example,
		// API 28 with versionCode 5 gives ME-Android28-5.
		return "ME-Android" + currentapiVersion + "-" + info.versionCode;
	}

	/**
	 * <table>
	 * <tr>
	 * <td>方法说明:</td>
	 * <td>生成时间戳</td>
	 * </tr>
	 * </table>
	 */
	protected String genTimeStamp() {
		return timeStampFormat.format(System.currentTimeMillis());
	}
	
	protected String accessServer(String uri, String data) throws TsmServiceException {
		
		try {
			Log.i(TAG, "HttpClientUtil->connectionTimeout:" + HttpClientUtil.connectionTimeout);
			Log.i(TAG, "HttpClientUtil->soTimeout:" + HttpClientUtil.soTimeout);
			return HttpClientUtil.postRequest(uri, data);

		} catch (Exception e) {
			e.printStackTrace();
			throw new TsmServiceException(e);
		}
		
	}
	
	/**
	 * <table>
	 * <tr>
	 * <td>方法说明:</td>
	 * <td>检查APDU状态字</td>
	 * </tr>
	 * </table>
	 */
	public boolean checkSw12(byte[] resp) {
		// Accepts a response whose last two bytes are 90 00, or whose second-to-last byte is 61 or
		// 6C whatever the last byte. resp must hold at least two bytes, or the index access
		// throws.
		if (resp[resp.length - 2] == (byte) 0x90
				&& resp[resp.length - 1] == (byte) 0x00
				|| resp[resp.length - 2] == (byte) 0x61
				|| resp[resp.length - 2] == (byte) 0x6C) {
			return true;
		}
		return false;
	}

	/**
	 * <table>
	 * <tr>
	 * <td>方法说明:</td>
	 * <td>截取响应数据</td>
	 * </tr>
	 * </table>
	 */
	public byte[] getData(byte[] resp) {
		return Arrays.copyOfRange(resp, 0, resp.length - 2);// 去掉状态字
	}

}
