/*
 * Reads the balance of a card application over a secure-element connection on a background thread
 * and posts it to a Handler. execute stores the connection and AID and starts the thread. run
 * selects the application, issues a fixed read command and turns the returned data into a decimal
 * amount, which it sends with message code 0. The failure paths send code 2 with an
 * ExceptionStatusEnum description. The connection is closed on every exit.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.MessageHandlerUtil;

import java.text.DecimalFormat;
import java.util.NoSuchElementException;

/**
 * <dt>包名:</dt> com.ellato.android.sdk.thread
 * 
 * <dd>
 * 描述: 查询余额</dd>
 */
public class BalanceThread extends BaseThread {

	private final static String TAG = BalanceThread.class.getSimpleName();
	private CardInterface seConnection;
	private String appAid;
	private int commandType;
	private Handler handler;
	private DecimalFormat format = new DecimalFormat("#.##");

	public BalanceThread(Context context, Handler handler) {
		super();
		mContext = context;
		this.handler = handler;
	}

	/**
	 * <table>
	 * <tr>
	 * <td>方法说明:</td>
	 * <td>正式执行操作</td>
	 * </tr>
	 * </table>
	 */
	public void execute(CardInterface seConnection, String appAid) {
		this.seConnection = seConnection;
		this.appAid = appAid;
		start();
	}

	@Override
	public void run() {

		try {
			// 选择应用
			seConnection.selectByAid(ByteUtil.hexToBytes(appAid));

			byte[] temp = seConnection.selectByName(ByteUtil.hexToBytes("1001"));
			String getBalCmd = "805C000204";
			temp = seConnection.execute(ByteUtil.hexToBytes(getBalCmd));
			checkSw12(temp);
			temp = getData(temp);
			// The data bytes, without the two status bytes, are read as one base-16 number and
			// divided by 100. For example, data 00 00 27 10 gives hex 00002710, then 10000, then
			// the string "100.0".
			long balance = Long.parseLong(ByteUtil.bytesToHex(temp), 16);
			String balanceStr = (balance / 100.0) + "";
			Log.d(TAG, "查询出的余额:" + balanceStr);
			
			MessageHandlerUtil.sendMessage(handler, 0, balanceStr);
			
		} catch (NoSuchElementException e) {
			e.printStackTrace();
			ExceptionStatusEnum statusEnum = ExceptionStatusEnum.NoSuchElement;
			MessageHandlerUtil.sendMessage(handler, 2, statusEnum.getDesc());
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
			ExceptionStatusEnum statusEnum = ExceptionStatusEnum.SecurityError;
			MessageHandlerUtil.sendMessage(handler, 2, statusEnum.getDesc());
			return;
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionStatusEnum statusEnum = ExceptionStatusEnum.UnknownError;
			MessageHandlerUtil.sendMessage(handler, 2, statusEnum.getDesc());
			return;
		} finally {
			seConnection.close();
		}
	}
}
