/*
 * Reads a balance from a card application and reports it to the caller's Handler. execute stores
 * the connection and AID, then calls start. run selects only the given application and sends one
 * fixed command. It reads the returned data as a number of hundredths and posts it with what code
 * 0. Each exception is mapped to a status description and posted with code 2.
 */
package com.ellato.android.sdk.thread.oule.membership;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.android.sdk.thread.BaseThread;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.MessageHandlerUtil;

import java.util.NoSuchElementException;

public class BalanceMsShipThread extends BaseThread {
	
	private final static String TAG = BalanceMsShipThread.class.getSimpleName();
	
	private CardInterface seConnection;
	private Handler handler;
	
	private String appAid;

	public BalanceMsShipThread(Context mContext, Handler handler) {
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

			/********** 发送指令 ***************/
			String getBalCmd = "00CB000000";
			temp = seConnection.execute(ByteUtil.hexToBytes(getBalCmd));
			checkSw12(temp);
			temp = getData(temp);
			// The data is read as one hexadecimal number, so 00 00 27 10 gives 10000 and "100.0".
			// More data than a long can hold throws NumberFormatException and is reported as
			// UnknownError.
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
			// The connection is closed whether run succeeds or returns from a catch.
			seConnection.close();
		}
	}

}
