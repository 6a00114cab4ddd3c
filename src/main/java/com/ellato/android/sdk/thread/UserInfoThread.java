/*
 * Reads the card number from the card's public info and queries the server for that card's
 * customer record on a background thread. The connection and AID come from the constructor.
 * execute only stores a card number and starts run, and run replaces that number with the one read
 * from the card before sending the query. Response code 0 sends the whole response object to the
 * handler as what 0; other codes and caught exceptions send what 2 with a text.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.exception.CardAccessException;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.commons.card.ApduCommand;
import com.ellato.commons.card.vo.PublicInfo;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.CardAccess;
import com.ellato.commons.util.MessageHandlerUtil;
import com.ellato.tsm.card.protocol.qh.CustomerInfoQueryReq;
import com.ellato.tsm.card.protocol.qh.CustomerInfoQueryResp;

import java.util.NoSuchElementException;

/**
 * 用户信息查询
 * 
 * 
 */
public class UserInfoThread extends BaseThread {
	private static final String TAG = UserInfoThread.class.getSimpleName();

	private CardInterface seConnection;
	private Handler handler;
	private String cardNumber;
	private String appAid;

	public UserInfoThread(Context context,CardInterface seConnection, Handler handler,String appAid) {
		this.seConnection = seConnection;
		this.appAid = appAid;
		this.mContext = context;
		this.handler = handler;
	}

	/**
	 * The number passed here is overwritten in run, so the query always uses the serial read from
	 * the card.
	 */
	public void execute(String cardNumber) {
		this.cardNumber = cardNumber;
		start();
	}

	@Override
	public void run() {
		String result = "查询成功!";
		try {
			// 选择应用
			seConnection.selectByAid(ByteUtil.hexToBytes(appAid));
			// 选择文件
			byte[] temp = seConnection.selectByName(ByteUtil.hexToBytes("1001"));
			// 获取基本信息
			temp = ApduCommand.readBinary((byte) 0x15, 0, 30);
			temp = seConnection.execute(temp);
			checkSw12(temp);
			// Same read sequence as LoadThread: checkSw12 on the response, then getData, then
			// parse into PublicInfo.
			temp = getData(temp);
			PublicInfo publicInfo = PublicInfo.parseFrom(ByteUtil.bytesToHex(temp));
			cardNumber = publicInfo.appSerial;
			CustomerInfoQueryReq userInfoReq = new CustomerInfoQueryReq();
			userInfoReq.setCardNo(cardNumber);
            userInfoReq.setAid(appAid);
			CustomerInfoQueryResp userInfoResp = CardAccess.access(CustomerInfoQueryResp.class, userInfoReq);
			System.out.println("-----------获取到卡数据--------------" + userInfoResp);
			int code  = userInfoResp.getRespCode();
			if (code == 0) {
				// Success carries the response object rather than a string, so the handler
				// receives different payload types for what 0 and what 2.
				MessageHandlerUtil.sendMessage(handler, 0,userInfoResp);
			} else {
				result = "查询失败!";
				MessageHandlerUtil.sendMessage(handler, 2, result);
			}

		} catch (NoSuchElementException e) {
			// Exception types map to status descriptions in catch order; anything unmatched falls
			// to UnknownError.
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.NoSuchElement;
			MessageHandlerUtil.sendMessage(handler, 2, exceptionStatusEnum.getDesc());
		} catch (SecurityException e) {
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.SecurityError;
			MessageHandlerUtil.sendMessage(handler, 2,exceptionStatusEnum.getDesc());
		} catch (CardAccessException e) {
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.AccessServerError;
			MessageHandlerUtil.sendMessage(handler, 2,exceptionStatusEnum.getDesc());
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.UnknownError;
			MessageHandlerUtil.sendMessage(handler, 2,exceptionStatusEnum.getDesc());
		}
	}
}
