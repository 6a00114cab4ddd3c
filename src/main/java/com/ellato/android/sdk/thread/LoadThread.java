/*
 * Runs a card top-up on a background thread, interleaving card APDU exchanges with server
 * requests. execute stores the connection, AID and amount, then starts run. run reads the card's
 * public info and balance, verifies the PIN and opens an order on the server. It then initialises
 * the load on the card, sends the card's init data to the server, completes the load on the card
 * with the server's mac2, and reports the new balance and TAC back to the server. The handler gets
 * what 0 with a success text or what 2 with an error description, and the connection is closed in
 * either case.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;
import android.os.Handler;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.exception.CardAccessException;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.commons.card.ApduCommand;
import com.ellato.commons.card.vo.CreditForLoad;
import com.ellato.commons.card.vo.InitForLoad;
import com.ellato.commons.card.vo.PublicInfo;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.CardAccess;
import com.ellato.commons.util.MessageHandlerUtil;
import com.ellato.tsm.card.protocol.qh.CreditForLoadReq;
import com.ellato.tsm.card.protocol.qh.CreditForLoadResp;
import com.ellato.tsm.card.protocol.qh.LoadResultReq;
import com.ellato.tsm.card.protocol.qh.LoadResultResp;
import com.ellato.tsm.card.protocol.qh.OrderSubmitReq;
import com.ellato.tsm.card.protocol.qh.OrderSubmitResp;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * 圈存
 *
 */
public class LoadThread extends BaseThread {
    private static final String TAG = LoadThread.class.getSimpleName();
    private static final String terminalCode = "99000048";

    @SuppressWarnings("unused")
    private int commandType;
    /**
     * Receives the single result message of run: what 0 on success, what 2 on any caught failure.
     */
    private Handler handler;
    private CardInterface seConnection;
    private String appAid;
    /**
     * Amount to load, passed unchanged to the card as four bytes and to each server request.
     */
    private int amount;

    private DecimalFormat format = new DecimalFormat("#.##");

    public LoadThread(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
    }

    /**
     * Stores the arguments before start() so run can read them; nothing is validated here.
     */
    public void execute(CardInterface seConnection, String aid, int amount) {
        this.seConnection = seConnection;
        this.appAid = aid;
        this.amount = amount;
        start();
    }

    @Override
    public void run() {
        String result = "圈存成功!";

        try {
            // 选择应用
            seConnection.selectByAid(ByteUtil.hexToBytes(appAid));

            // 选择文件
            byte[] temp = seConnection.selectByName(ByteUtil.hexToBytes("1001"));
            // 读取交通行业信息
            temp = ApduCommand.readBinary((byte) 0x15, 0, 30);
            // Each card response goes to checkSw12 before its data is taken with getData and
            // parsed; the same pair follows every card exchange below.
            temp = seConnection.execute(temp);
            checkSw12(temp);
            temp = getData(temp);
            // appSerial from this record is the card number used for the order, the credit request
            // and the result report.
            PublicInfo publicInfo = PublicInfo.parseFrom(ByteUtil
                    .bytesToHex(temp));

            // 查询余额
            temp = ApduCommand.getBalance((byte) 0x02);
            temp = seConnection.execute(temp);
            checkSw12(temp);
            temp = getData(temp);
            String balance = ByteUtil.bytesToHex(temp);


            // 圈存应用认证
            temp = ApduCommand.verifyPin(ByteUtil.hexToBytes("123456"));
            temp = seConnection.execute(temp);
            checkSw12(temp);

            // Called after the PIN exchange and before initForLoad, so the order id is ready for
            // the credit request; the returned id serves as both OrdId and PayId below.
            String orderNo = createOrder(publicInfo.appSerial,amount);

            // 发送金额
            byte[] loadAmount = ByteUtil.toBytes(amount,4);
            // 发送终端号
            String deviceNumber="316001002046";
            byte[] terminalNo = ByteUtil.hexToBytes(deviceNumber);
            // The parsed reply supplies balance, transNo, random and mac1, which are forwarded to
            // the server in the credit request.
            temp = ApduCommand.initForLoad((byte) 0x02, (byte) 0x01,
                    loadAmount, terminalNo);
            temp = seConnection.execute(temp);
            checkSw12(temp);
            temp = getData(temp);
            InitForLoad initForLoad = InitForLoad.parseFrom(ByteUtil
                    .bytesToHex(temp));

            // 第一次圈存
            CreditForLoadReq creditForLoadReq = new CreditForLoadReq();
            creditForLoadReq.setCardNo(publicInfo.appSerial);
            creditForLoadReq.setTransAmt(amount);
            creditForLoadReq.setOrdId(orderNo);
            creditForLoadReq.setPayId(orderNo);
            // The terminal number given to the card is reported to the server as psam, so the two
            // values must stay the same.
            creditForLoadReq.setPsam(deviceNumber);
            // Date and time come from BaseThread's formatters applied to the local clock.
            creditForLoadReq.setTransDate(formatY_M_D.format(new Date()));
            creditForLoadReq.setTransTime(formatH_M_S.format(new Date()));
            creditForLoadReq.setBalance(initForLoad.balance);
            creditForLoadReq.setWalletSeq(initForLoad.transNo);
            creditForLoadReq.setRand(initForLoad.random);
            creditForLoadReq.setMac1(initForLoad.mac1);

            // Server step: sends the card's init data and returns the transaction date, time and
            // mac2 that the card needs to complete the load.
            CreditForLoadResp creditForLoadResp = CardAccess.access(CreditForLoadResp.class,creditForLoadReq);
            // 结果确认
            byte[] tradeTime = ByteUtil
                    .hexToBytes(creditForLoadResp.getTransDate()
                            + creditForLoadResp.getTransTime());
            // Date and time are concatenated before hex decoding, so together they must form an
            // even number of hex digits; e.g. an 8-digit date and a 6-digit time give 14 digits
            // and 7 bytes.
            byte[] mac2 = ByteUtil.hexToBytes(creditForLoadResp.getMac2());

            // 第二次圈存
            temp = ApduCommand.creditForLoad(tradeTime, mac2);
            // Completes the load on the card with the server's time and mac2; the parsed reply
            // yields the TAC reported below.
            temp = seConnection.execute(temp);
            checkSw12(temp);
            temp = getData(temp);
            CreditForLoad creditForLoad = CreditForLoad.parseFrom(ByteUtil
                    .bytesToHex(temp));

            // 查询余额
            temp = ApduCommand.getBalance((byte) 0x02);
            // Balance is read again after the credit so the server receives the post-load value.
            temp = seConnection.execute(temp);
            checkSw12(temp);
            temp = getData(temp);
            balance = ByteUtil.bytesToHex(temp);

            // 圈存结果确认
            LoadResultReq loadResultReq = new LoadResultReq();
            // The report reuses the init values and the server's date and time, not the local
            // clock, and result 0x00 is set only on this path.
            loadResultReq.setCardNo(publicInfo.appSerial);
            loadResultReq.setOrdId(orderNo);
            loadResultReq.setTransAmt(amount);
            loadResultReq.setBalance(balance);
            loadResultReq.setPsam(deviceNumber);
            loadResultReq.setWalletSeq(initForLoad.transNo);
            loadResultReq.setRand(initForLoad.random);
            loadResultReq.setTransDate(creditForLoadResp.getTransDate());
            loadResultReq.setTransTime(creditForLoadResp.getTransTime());
            loadResultReq.setTac(creditForLoad.tac);
            loadResultReq.setResult(0x00);
            CardAccess.access(LoadResultResp.class, loadResultReq);
            // Success is signalled only after the result report returns without throwing.
            MessageHandlerUtil.sendMessage(handler, 0, result);
        } catch (NoSuchElementException e) {
            // Catch order maps the exception type to a status description; anything not matched
            // earlier falls to UnknownError.
            e.printStackTrace();
            ExceptionStatusEnum status = ExceptionStatusEnum.NoSuchElement;
            MessageHandlerUtil.sendMessage(handler, 2, status.getDesc());
        } catch (SecurityException e){
            e.printStackTrace();
            ExceptionStatusEnum status = ExceptionStatusEnum.SecurityError;
            MessageHandlerUtil.sendMessage(handler, 2, status.getDesc());
        } catch (CardAccessException e){
            e.printStackTrace();
            ExceptionStatusEnum status = ExceptionStatusEnum.AccessServerError;
            MessageHandlerUtil.sendMessage(handler, 2,status.getDesc());
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionStatusEnum status = ExceptionStatusEnum.UnknownError;
            MessageHandlerUtil.sendMessage(handler, 2,status.getDesc());
        }finally {
            // Runs whichever branch ends run, so the card connection is closed after success and
            // failure alike.
            seConnection.close();
        }
    }

    /**
     * Submits an order for the card and amount and returns the order id from the server's
     * response, not the locally built one. The local id is the timestamp text followed by a
     * SecureRandom int, which may be negative; e.g. a value of -123 puts a minus sign inside the
     * id, and the id's length varies. CardAccessException from the server call reaches run's
     * AccessServerError branch.
     */
    public String createOrder(String cardNo,int amt) throws CardAccessException{
        String ordId = timeStampFormat.format(new Date())+new SecureRandom().nextInt();
        OrderSubmitReq orderSubmitReq = new OrderSubmitReq();
        orderSubmitReq.setCardNo(cardNo);
        orderSubmitReq.setOrdId(ordId);
        orderSubmitReq.setPayId(ordId);
        orderSubmitReq.setAmt(amt);
        OrderSubmitResp createOrderResp = CardAccess.access(OrderSubmitResp.class, orderSubmitReq);
        return createOrderResp.getOrdId();
    }

}
