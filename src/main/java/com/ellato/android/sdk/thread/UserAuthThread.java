/*
 * Authenticates the device with the server on a background thread and runs the card commands the
 * server returns. run first stores an seid in the shared Constants: read from the card for SIM and
 * BLE, or the telephony device id for ESE. It then repeatedly posts a JSON login request carrying
 * that seid and the current session id, stores the new session id, and sends every returned APDU
 * to the card. A round with no APDU list ends the exchange and calls onServiceConnected with the
 * first client info seen, while a non-zero status or an exception calls exceptionCaught; the card
 * connection is closed either way.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.TsmService;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.android.sdk.exception.TsmServiceException;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.LogUtil;
import com.ellato.tsm.trans.protocol.CommandType;
import com.ellato.tsm.trans.protocol.LoginOrRegister;
import com.ellato.tsm.trans.protocol.LoginOrRegisterResponse;
import com.ellato.tsm.trans.protocol.vo.ApduStruct;
import com.ellato.tsm.trans.protocol.vo.ClientInfo;
import com.ellato.tsm.trans.protocol.vo.ExecStatus;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 用户认证
 * 
 * 
 */
public class UserAuthThread extends BaseThread {
	private static final String TAG = UserAuthThread.class.getSimpleName();

	private CardInterface seConnection;
	private TsmService tsmService;
	private TsmService.IServiceConnected mServiceConnected;

	public UserAuthThread(Context context, TsmService tsmService,
			TsmService.IServiceConnected serviceConnected) {
		this.mContext = context;
		this.tsmService = tsmService;
		this.mServiceConnected = serviceConnected;
	}

	/**
	 * Only params[0] is read and must be a CardInterface; any other type fails with
	 * ClassCastException here, before the thread starts.
	 */
	public void execute(Object... params) {
		this.seConnection = (CardInterface) params[0];
		start();
	}

	@Override
	public void run() {

		try {
			switch (tsmService.getSeTypeEnum()) {
			case SIM:
				// 获取seid
				byte[] seid = seConnection.getSeid(Constants.ISDAID);
				// Constants.seid is global and is read later by other threads such as
				// UploadInfoThread.
				Constants.seid = ByteUtil.bytesToHex(seid);
				break;
			case ESE:
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId throws SecurityException without the phone state permission, which
				// lands in the SecurityError branch.
				Constants.seid = tm.getDeviceId();
				break;
			case BLE:
				Log.i(TAG,"seType：BLE" );
				// 获取seid
				byte[] bleSeid = seConnection.getSeid(Constants.ISDAID);
				Constants.seid = ByteUtil.bytesToHex(bleSeid);
				break;
			// Any other SE type leaves Constants.seid unchanged.
			default:
				break;
			}

			List<ApduStruct> apduList = null;
			// 用户认证
			ApduStruct apduStruct = null;
			String apdu = null;
			// 客户信息
			ClientInfo clientInfo = null;

			do {
				LoginOrRegister loginOrRegister = new LoginOrRegister();
				loginOrRegister.setCommandId(CommandType.UserAuthentication);
				loginOrRegister.setSeid(Constants.seid);
				// The session id sent is the one stored from the previous response, which links
				// the rounds of this loop.
				loginOrRegister.setSessionId(Constants.sessionId);
				loginOrRegister.setUeprof(getUeprof());
				Gson gson = new Gson();
				String strTemp = gson.toJson(loginOrRegister);
				Log.i(TAG, "用户认证请求数据：" + strTemp);
				Log.i(TAG,"urlUserAuth:"+Constants.urlUserAuth);
				strTemp = super.accessServer(Constants.urlUserAuth, strTemp);
				LogUtil.d(TAG, strTemp);


				// 重置状态
				apduList = null;
				// If the body parses to null or has no exec status, the resulting
				// NullPointerException goes to the UnknownError branch.
				LoginOrRegisterResponse loginOrRegisterResponse = gson.fromJson(strTemp,
						LoginOrRegisterResponse.class);

				// Only the first non-null client info is kept; later rounds cannot replace it.
				if (clientInfo == null
						&& loginOrRegisterResponse.getClientInfo() != null) {
					clientInfo = loginOrRegisterResponse.getClientInfo();
				}

				// Overwritten every round, even with null if the response carries none.
				Constants.sessionId = loginOrRegisterResponse.getSessionId();
				ExecStatus execStatus = loginOrRegisterResponse.getExecStatus();
				// 服务端返回状态码,成功
				if (execStatus.getStatusCode() == 0) {
					apduList = loginOrRegisterResponse.getApduList();
					if (apduList != null) {
						for (int i = 0; i < apduList.size(); i++) {
							apduStruct = apduList.get(i);
							apdu = apduStruct.getApdu();
							try{
								// A select command closes the channel and reselects by AID. The
								// hex byte at characters 8-9 gives the AID length, doubled to
								// count hex characters, and the AID starts at character 10; e.g.
								// with 07 there, len is 14 and the AID is characters 10 to 23.
								if (apdu.startsWith("00A404")) {
									seConnection.close();
									// 选择应用
									int len = Integer.parseInt(apdu.substring(8, 10), 16) * 2;
									seConnection.selectByAid(ByteUtil.hexToBytes(apdu.substring(10, 10+len)));
								} else {
									// Other commands are sent as raw bytes, and their responses
									// are not inspected.
									seConnection.execute(ByteUtil.hexToBytes(apdu));
								}
							}catch(IOException e){
								e.printStackTrace();
								// Rethrown after printing, so an IOException ends the loop and
								// goes to the catch blocks below.
								throw e;
							}
						}
					}
				} else {
					LogUtil.d(TAG, "===服务器返回状态异常==="+ execStatus.getStatusCode());
					// A non-zero status is reported to the listener alone; the connection is still
					// closed below.
					Exception e = new Exception(execStatus.getStatusCode() + execStatus.getStatusDesc());
					mServiceConnected.exceptionCaught(execStatus.getStatusCode(), execStatus.getStatusDesc(),e);
					return;
				}
				// Only a null list ends the loop; an empty list still sends another request.
				LogUtil.d(TAG, "apduList========" + apduList);
			} while (apduList != null);
			
			// Reached only when the server ends the exchange normally; clientInfo may be null if
			// no response carried one.
			mServiceConnected.onServiceConnected(tsmService, clientInfo);
		} catch (NoSuchElementException e) {
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.NoSuchElement;
			mServiceConnected.exceptionCaught(
					exceptionStatusEnum.getCode(),
					exceptionStatusEnum.getDesc(), e);
		} catch (SecurityException e) {
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.SecurityError;
			mServiceConnected.exceptionCaught(
					exceptionStatusEnum.getCode(),
					exceptionStatusEnum.getDesc(), e);
		} catch (TsmServiceException e) {
			// Unlike the other branches, this one prints no stack trace.
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.AccessServerError;
			mServiceConnected.exceptionCaught(
					exceptionStatusEnum.getCode(),
					exceptionStatusEnum.getDesc(), e);
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionStatusEnum exceptionStatusEnum = ExceptionStatusEnum.UnknownError;
			mServiceConnected.exceptionCaught(
					exceptionStatusEnum.getCode(),
					exceptionStatusEnum.getDesc(), e);
		} finally {
			seConnection.close();
		}
	}
}
