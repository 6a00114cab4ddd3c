/*
 * Tops up a card application through an exchange that the server drives. execute stores the
 * connection, AID and amount, then starts the thread. run selects the application and a fixed
 * file, takes the card number from the file's reply, and registers an order through createOrder.
 * It then loops: each LoadReq carries the server's last sequence id and the hex replies to the
 * previous batch of commands. The server answers with more commands to run on the card, and the
 * loop stops when it returns none. Success posts code 0, and failures post code 2 with a status
 * description.
 */
package com.ellato.android.sdk.thread.hz;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.exception.CardAccessException;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.android.sdk.thread.BaseThread;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.CardAccess;
import com.ellato.commons.util.MessageHandlerUtil;
import com.ellato.tsm.card.protocol.qh.LoadReq;
import com.ellato.tsm.card.protocol.qh.LoadResp;
import com.ellato.tsm.card.protocol.qh.OrderSubmitReq;
import com.ellato.tsm.card.protocol.qh.OrderSubmitResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

public class LoadPlatformHzThread extends BaseThread {

	private final static String TAG = LoadPlatformHzThread.class
			.getSimpleName();

	private CardInterface seConnection;
	private Handler handler;
	private String appAid;
	private int amount;

	public LoadPlatformHzThread(Context mContext, Handler handler) {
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
		Log.i(TAG, "=============杭州公交充值开始============");
		String msg = "圈存成功!";
		try {

			byte[] temp = seConnection.selectByAid(ByteUtil.hexToBytes(appAid));

			if (!checkSw12(temp)) {
				throw new Exception("选择应用返回状态字错误:" + ByteUtil.bytesToHex(temp));
			}

			temp = seConnection.execute(ByteUtil.hexToBytes("00A40000023F01"));

			if (!checkSw12(temp)) {
				throw new Exception("选择3F01文件返回状态字错误：:" + ByteUtil.bytesToHex(temp));
			}

			String respData = ByteUtil.bytesToHex(temp);
			Log.i(TAG, "杭州应用respData：" + respData);
			// The card number is hex characters 60 to 75 of the reply: 16 digits, or 8 bytes,
			// starting at byte 30. A shorter reply throws StringIndexOutOfBoundsException and ends
			// in the UnknownError branch.
			String cardNo = respData.substring(60, 76);
			Log.i(TAG, "杭州应用卡号：" + cardNo);
			Log.i(TAG, "充值金额：" + amount);
			String orderNo = createOrder(cardNo, amount);

			String sessionId = null;
			List<String> apdus = null;
			List<String> results = null;
			// The first pass sends a null sequence id and null results. Each later pass sends the
			// id and the results from the pass before, so the server can match the replies to the
			// commands it issued.
			do {
				LoadReq req = new LoadReq();
				req.setSeid(Constants.seid);
				req.setType(0);
				req.setTransAmt(amount);
				req.setOrdId(orderNo);
				req.setPayId(orderNo);
				req.setSysSeq(sessionId);
				req.setResults(results);
				req.setCardNo(cardNo);
				req.setAid(appAid);

				LoadResp resp = CardAccess.access(LoadResp.class, req);
				sessionId = resp.getSysSeq();
				apdus = resp.getApdus();
				// A new list is made for each batch, so a request carries only the replies to the
				// previous batch, in the order the commands ran. An empty but non-null command
				// list keeps the loop going and sends an empty result list.
				results = new ArrayList<String>();
				if (null != apdus) {
					for (int i = 0; i < apdus.size(); i++) {
						String apdu = apdus.get(i);
						temp = ByteUtil.hexToBytes(apdu);
						temp = seConnection.execute(temp);
						checkSw12(temp);
						// The full reply bytes from the card are returned as hex.
						results.add(ByteUtil.bytesToHex(temp));
					}
				}
			} while (apdus != null);

			MessageHandlerUtil.sendMessage(handler, 0, msg);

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
			Log.i(TAG, "=============杭州公交充值结束============");
			Constants.sessionId = null;
			seConnection.close();
		}
	}

	/**
	 * 创建订单
	 */
	public String createOrder(String cardNo, int amt)
			throws CardAccessException {
		Log.i(TAG, "============创建订单===============");
		// 创建订单
		String orderNo = timeStampFormat.format(new Date())
				+ new Random(System.currentTimeMillis()).nextInt();
		OrderSubmitReq req = new OrderSubmitReq();
		req.setCardNo(cardNo);
		req.setOrdId(orderNo);
		req.setPayId(orderNo);
		req.setAmt(amt);
		req.setAid(appAid);
		Log.i(TAG, "创建订单请求:" + req.toString());

		OrderSubmitResp resp = CardAccess.access(OrderSubmitResp.class, req);
		Log.i(TAG, "创建订单响应:" + resp.toString());
		// The server's order number replaces the local one, and run puts it in both ordId and
		// payId of every load request.
		orderNo = resp.getOrdId();
		Log.i(TAG, "创建订单->订单号：" + orderNo);

		return orderNo;
	}
}
