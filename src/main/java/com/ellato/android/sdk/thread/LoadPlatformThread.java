/*
 * Runs a server-driven card transaction for a given amount on a background thread and posts the
 * outcome to a Handler. run reads the application's public info to get its serial, then creates an
 * order with createOrder. It then loops: each LoadReq carries the previous round's responses and
 * sequence number, and each reply supplies new commands, which are run on the card. The loop ends
 * when a reply has no commands. Success sends message code 0 with a fixed text; failures send code
 * 2 with an ExceptionStatusEnum description.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.exception.CardAccessException;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.commons.card.ApduCommand;
import com.ellato.commons.card.vo.PublicInfo;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.CardAccess;
import com.ellato.commons.util.MessageHandlerUtil;
import com.ellato.tsm.card.protocol.qh.LoadReq;
import com.ellato.tsm.card.protocol.qh.LoadResp;
import com.ellato.tsm.card.protocol.qh.OrderSubmitReq;
import com.ellato.tsm.card.protocol.qh.OrderSubmitResp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

public class LoadPlatformThread extends BaseThread {

	private final static String TAG = LoadPlatformThread.class.getSimpleName();
	private CardInterface seConnection;
	private String appAid;
	private int commandType;
	private int amount;
	private Handler handler;
	private DecimalFormat format = new DecimalFormat("#.##");

	public LoadPlatformThread(Context context, Handler handler) {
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
	public void execute(CardInterface seConnection, String appAid, int amount) {
		this.seConnection = seConnection;
		this.appAid = appAid;
		this.amount = amount;
		start();
	}

	@Override
	public void run() {
		String result = "圈存成功!";
		try {
		    // 选择应用
            seConnection.selectByAid(ByteUtil.hexToBytes(appAid));

            byte[] temp = seConnection.selectByName(ByteUtil.hexToBytes("1001"));
            // PublicInfo parses the data read here and supplies appSerial, which is used as the
            // card number for the order and for every LoadReq.
            temp = ApduCommand.readBinary((byte) 21, 0, 30);
            temp = seConnection.execute(temp);
            checkSw12(temp);
            temp = getData(temp);// 卡片响应
            PublicInfo publicInfo = PublicInfo.parseFrom(ByteUtil.bytesToHex(temp));

            String orderNo = createOrder(publicInfo.appSerial, amount);
			List<String> apduList = null;
			List<String> respList = null;
			String sessionId = null;
			do {

				LoadReq request = new LoadReq();
				request.setSeid(Constants.seid);
				request.setType(0);
				request.setTransAmt(amount);
				request.setOrdId(orderNo);
                request.setPayId(orderNo);
                // sysSeq and results are null in the first round. Later rounds echo the sysSeq
                // from the last reply and send the hex responses of the commands just run.
                request.setSysSeq(sessionId);
				request.setResults(respList);
				request.setCardNo(publicInfo.appSerial);
				request.setAid(appAid);

				LoadResp loadResp = CardAccess.access(LoadResp.class, request);

				sessionId = loadResp.getSysSeq();
				apduList = loadResp.getApdus();

				// A fresh list is made each round, so each request reports only the commands from
				// the reply before it.
				respList = new ArrayList<String>();

				if (null != apduList) {
					for (int i = 0; i < apduList.size(); i++) {
						String apdu = apduList.get(i);
						temp = ByteUtil.hexToBytes(apdu);
						temp = seConnection.execute(temp);
						checkSw12(temp);
						respList.add(ByteUtil.bytesToHex(temp));
					}
				}
			} while (apduList != null);
			MessageHandlerUtil.sendMessage(handler, 0, result);
		} catch (NoSuchElementException e) {
			e.printStackTrace();
			ExceptionStatusEnum statusEnum = ExceptionStatusEnum.NoSuchElement;
			MessageHandlerUtil.sendMessage(handler, 2,
					statusEnum.getDesc());
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
			ExceptionStatusEnum statusEnum = ExceptionStatusEnum.SecurityError;
			MessageHandlerUtil.sendMessage(handler, 2,
					statusEnum.getDesc());
			return;
		} catch (CardAccessException e) {
		    e.printStackTrace();
            ExceptionStatusEnum statusEnum = ExceptionStatusEnum.AccessServerError;
            MessageHandlerUtil.sendMessage(handler, 2, statusEnum.getDesc());
            return;
        } catch (Exception e) {
			e.printStackTrace();
			ExceptionStatusEnum statusEnum = ExceptionStatusEnum.UnknownError;
			MessageHandlerUtil.sendMessage(handler, 2,
					statusEnum.getDesc());
			return;
		} finally {
		    // Resets the shared Constants.sessionId on every exit, success or failure, so later
		    // requests start without a session.
		    Constants.sessionId = null;
			seConnection.close();
		}
	}

	public String createOrder(String cardNo, int amt) throws CardAccessException{
        // The local id is the 14-digit timestamp followed by a random int, which may be negative
        // and add a minus sign. The order number used afterwards is the one the server returns,
        // not this local id.
        String orderId = timeStampFormat.format(new Date())+new Random(System.currentTimeMillis()).nextInt();
        
        OrderSubmitReq orderSubmitReq = new OrderSubmitReq();
        orderSubmitReq.setCardNo(cardNo);
        orderSubmitReq.setOrdId(orderId);
        orderSubmitReq.setPayId(orderId);
        orderSubmitReq.setAmt(amt);
        orderSubmitReq.setAid(appAid);
        
        OrderSubmitResp createOrderResp = CardAccess.access(OrderSubmitResp.class, orderSubmitReq);
        return createOrderResp.getOrdId();
    }
}
