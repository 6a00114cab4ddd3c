/*
 * Reads a PBOC electronic-cash balance off the UI thread: execute stores the connection and AID
 * and starts the thread, then run selects the application, sends GET DATA 9F79 and posts the
 * amount with what 0, or an error description with what 2, closing the connection either way.
 */
package com.ellato.android.sdk.thread.pboc;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.android.sdk.thread.BaseThread;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.MessageHandlerUtil;

import java.util.NoSuchElementException;

public class BalancePbocThread extends BaseThread {

	private static final String TAG = BalancePbocThread.class
			.getSimpleName();
	private CardInterface seConnection;

	private Handler handler;
	private String appAid;

	public BalancePbocThread(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
	}

	/**
	 * Starting a thread twice throws IllegalThreadStateException, so each instance runs only once.
	 */
	public void execute(CardInterface seConnection, String aid) {
		this.seConnection = seConnection;
		this.appAid = aid;
		start();
	}

	@Override
	public void run() {
		try {
			// 选择PBOC应用
			seConnection.selectByAid(ByteUtil.hexToBytes(appAid));
			// 获取电子现金余额（GET DATA 9F79）
			byte[] resp = seConnection.execute(ByteUtil.hexToBytes("80CA9F7906"));
			String respData = ByteUtil.bytesToHex(resp);
			// Skips the first three response bytes and keeps the next six as twelve hex digits; a
			// shorter response throws and is reported as UnknownError.
			respData = respData.substring(6, 18);
			Log.i(TAG, "PBOC应用余额：" + respData);
			// The balance is n12, decimal digits in BCD: "000000012345" is sent as "123.45".
			long balance = Long.parseLong(respData);
			// Double concatenation drops trailing zeros, so 100 becomes "1.0".
			String balanceStr = (balance / 100.0) + "";
			Log.i(TAG, "PBOC应用余额：" + balanceStr + "元");
			MessageHandlerUtil.sendMessage(handler, 0, balanceStr);
		} catch (NoSuchElementException e) { 
			e.printStackTrace();
			ExceptionStatusEnum statusEnum = ExceptionStatusEnum.NoSuchElement; 
			MessageHandlerUtil.sendMessage(handler, 2, statusEnum.getDesc());
		} catch (SecurityException e) {
			e.printStackTrace();
			ExceptionStatusEnum statusEnum = ExceptionStatusEnum.SecurityError;
			MessageHandlerUtil.sendMessage(handler, 2, statusEnum.getDesc());
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionStatusEnum statusEnum = ExceptionStatusEnum.UnknownError;
			MessageHandlerUtil.sendMessage(handler, 2, statusEnum.getDesc());
		} finally {
			// Runs after every outcome, so the caller's connection is closed afterwards.
			seConnection.close();
		}
	}

}
