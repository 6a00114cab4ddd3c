/*
 * Tops up a card application with one command built on the device, with no server exchange.
 * execute stores the connection, AID and amount, then starts the thread. run selects the
 * application and builds a command from a fixed header, the amount in hex and fixed filler, then
 * sends it. checkSw12 decides the outcome: code 0 with the success text, or code 2 with the
 * reply's hex. Exceptions post code 2 with a status description.
 */
package com.ellato.android.sdk.thread.oule.membership;

import android.content.Context;
import android.os.Handler;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.exception.CardAccessException;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.android.sdk.thread.BaseThread;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.MessageHandlerUtil;

import java.util.NoSuchElementException;

public class LoadMsShipThread extends BaseThread {
	
	private final static String TAG = LoadMsShipThread.class.getSimpleName();

	private CardInterface seConnection;
	private Handler handler;
	private String appAid;
	private int amount;
	
	public LoadMsShipThread(Context mContext, Handler handler) {
		this.mContext = mContext;
		this.handler = handler;
	}
	
	public void execute(CardInterface seConnection, String appAid, int amount) {
		this.seConnection = seConnection;
		this.appAid = appAid;
		this.amount = amount;
		this.start();
	}

	@Override
	public void run() {
		String msg = "圈存成功!";
		try {

			byte[] temp = seConnection.selectByAid(ByteUtil.hexToBytes(appAid));
			
			
			/********** 发送指令 ***************/
			String loadCmd = "002000002E"+getAmountHex(amount)+"AAAAAAAAAAAAAAAAAAAAAAAAAAAA"
					+ "BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB";
			temp = seConnection.execute(ByteUtil.hexToBytes(loadCmd));
			if (checkSw12(temp)) {
				MessageHandlerUtil.sendMessage(handler, 0,
						msg);
			}else{
				// A failed check does not throw; it posts the whole reply as hex.
				MessageHandlerUtil.sendMessage(handler, 2,
						"充值失败,状态字异常："+ByteUtil.bytesToHex(temp));
			}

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
		} catch (CardAccessException e) {
			e.printStackTrace();
			ExceptionStatusEnum status = ExceptionStatusEnum.AccessServerError;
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
			// On every path, the shared Constants.sessionId is cleared and the connection is
			// closed.
			Constants.sessionId = null;
			seConnection.close();
		}
	}
	
	/**
	 * Pads the hex form with zeros on the left to four digits. For 51, the hex is "33", len is 2,
	 * and two zeros are inserted to give "0033". Values above 0xFFFF keep all their digits, and a
	 * negative amount gives eight digits from toHexString's two's-complement form, because len is
	 * then zero or less.
	 */
	private static String getAmountHex(Integer amount){
		String hex = Integer.toHexString(amount);
		StringBuffer sb = new StringBuffer(hex);
		int len = 4 - hex.length();
		for(int i=0;i<len;i++){
			sb.insert(0, "0");
		}
		return sb.toString();
	}
	
	public static void main(String[] args) {
		System.out.println(getAmountHex(51));
	}
}
