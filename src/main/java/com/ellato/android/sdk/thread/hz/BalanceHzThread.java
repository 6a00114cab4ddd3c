/*
 * Reads a balance from a card application and reports it to the caller's Handler. The caller
 * builds the object with a context and handler, then calls execute, which stores the connection
 * and AID before calling start so that run can use them. run selects two applications and sends
 * one fixed command. It reads the returned data as a number of hundredths and posts it with what
 * code 0. Any exception posts code 2 with a status description instead.
 */
package com.ellato.android.sdk.thread.hz;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.android.sdk.thread.BaseThread;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.MessageHandlerUtil;

import java.util.NoSuchElementException;

public class BalanceHzThread extends BaseThread {
	
	private final static String TAG = BalanceHzThread.class.getSimpleName();
	
	private CardInterface seConnection;
	private Handler handler;
	
	private String appAid;

	public BalanceHzThread(Context mContext, Handler handler) {
		this.mContext = mContext;
		this.handler = handler;
	}

	public void execute(CardInterface seConnection, String appAid) {
		this.seConnection = seConnection;
		this.appAid = appAid;
		this.start();
	}

	@Override
	public void run() {
		try {

			byte[] temp = seConnection.selectByAid(ByteUtil.hexToBytes(appAid));
			temp = seConnection.selectByAid(ByteUtil.hexToBytes("A00000000386980701")); 

			/********** 发送指令 ***************/
			String getBalCmd = "805C000204";
			temp = seConnection.execute(ByteUtil.hexToBytes(getBalCmd));
			checkSw12(temp);
			temp = getData(temp);
			// The data bytes are read as a single hexadecimal number: 00 00 03 E8 gives 1000, and
			// balanceStr becomes "10.0". A value above Long.MAX_VALUE throws NumberFormatException
			// and ends in the UnknownError branch.
			long balance = Long.parseLong(ByteUtil.bytesToHex(temp), 16);
			String balanceStr = balance / 100.0 + "";
			Log.d(TAG, "查询出的余额:" + balanceStr);

			MessageHandlerUtil.sendMessage(handler, 0,
					balanceStr);

		} catch (NoSuchElementException e) {
			e.printStackTrace();
			ExceptionStatusEnum status = ExceptionStatusEnum.NoSuchElement;
			MessageHandlerUtil.sendMessage(handler, 2,
					status.getDesc());
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
			ExceptionStatusEnum status = ExceptionStatusEnum.SecurityError;
			MessageHandlerUtil.sendMessage(handler, 2,
					status.getDesc());
			return;
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionStatusEnum status = ExceptionStatusEnum.UnknownError;
			MessageHandlerUtil.sendMessage(handler, 2,
					status.getDesc());
			return;
		} finally {
			// This runs after the success path and after every catch's return, so the connection
			// is closed on each path.
			seConnection.close();
		}
	}

}
