/*
 * Uploads the user's name, ID card, phone, address and AID to the server on a background thread
 * and reports the outcome to the handler. execute stores the fields and starts run, which builds a
 * customer info request with the seid held in Constants; UserAuthThread's run sets that value, so
 * authentication should run first. Response code 0 gives what 0 with a success text; any other
 * code or caught exception gives what 2.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.exception.CardAccessException;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.commons.util.CardAccess;
import com.ellato.commons.util.MessageHandlerUtil;
import com.ellato.tsm.card.protocol.qh.CustomerInfoReq;
import com.ellato.tsm.card.protocol.qh.CustomerInfoResp;

import java.util.NoSuchElementException;

/**
 * 上传用户信息
 * 
 * 
 */
public class UploadInfoThread extends BaseThread {
	private static final String TAG = UploadInfoThread.class.getSimpleName();

	private String name;
	private String idCard;
	private String phone;
	private String address;
	private String aid;
	private Handler handler;

	public UploadInfoThread(Context context, Handler handler ) {
		this.mContext = context;
		this.handler = handler;
	}

	/**
	 * No argument is checked; each value is passed on to the request as given.
	 */
	public void execute(String name, String idCard, String phone, String address,String aid) {
		this.name = name;
		this.idCard = idCard;
		this.phone = phone;
		this.address = address;
		this.aid = aid;
		start();
	}

	@Override
	public void run() {
		String result = "上传成功!";
		try {
            CustomerInfoReq customerInfoReq = new CustomerInfoReq();
			// Constants.seid is shared global state; if authentication has not set it, the request
			// carries whatever value it last held.
			customerInfoReq.setSeid(Constants.seid);
			customerInfoReq.setName(name);
			customerInfoReq.setIdCard(idCard);
			customerInfoReq.setPhone(phone);
			customerInfoReq.setAddress(address);
			customerInfoReq.setAid(aid);
			CustomerInfoResp customerInfoResp = CardAccess.access(CustomerInfoResp.class, customerInfoReq);
			// Only code 0 counts as success; the failure text replaces result so the what 2
			// message carries it.
			if (customerInfoResp.getRespCode() == 0) {
				MessageHandlerUtil.sendMessage(handler, 0,
						result);
			} else {
				result = "上传失败!";
				MessageHandlerUtil.sendMessage(handler, 2, result);
			}
		} catch (NoSuchElementException e){
			// Exceptions map to status descriptions in catch order; unlisted types fall to
			// UnknownError.
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.NoSuchElement;
			MessageHandlerUtil.sendMessage(handler, 2, exceptionStatusEnum.getDesc());
		}catch (SecurityException e){
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.SecurityError;
			MessageHandlerUtil.sendMessage(handler, 2,exceptionStatusEnum.getDesc());
		}catch (CardAccessException e){
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.AccessServerError;
			MessageHandlerUtil.sendMessage(handler, 2,exceptionStatusEnum.getDesc());
		}catch (Exception e){
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.UnknownError;
			MessageHandlerUtil.sendMessage(handler, 2,exceptionStatusEnum.getDesc());
		}

	}
}
