/*
 * Entry point of the SDK: the constructor builds a card connection for the chosen secure element
 * type with itself as the callback, and connected then starts user authentication with the
 * client's IServiceConnected listener. Most operations wrap a task object around the shared
 * cardInterface and an AID, and they report through a listener or Handler. The management calls
 * from appInstall to sdDelete all go through ExecApdusThread, each with its own command code.
 * isInstall, getBalanceMsShipWQY and the getCardNo methods instead exchange APDUs on the caller's
 * thread and return the result.
 */
package com.ellato.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ellato.android.card.BleConnection;
import com.ellato.android.card.CardInterface;
import com.ellato.android.card.ConnectionCallback;
import com.ellato.android.card.SEConnection;
import com.ellato.android.sdk.thread.AppListThread;
import com.ellato.android.sdk.thread.BalanceThread;
import com.ellato.android.sdk.thread.ExecApdusThread;
import com.ellato.android.sdk.thread.GetInfoThread;
import com.ellato.android.sdk.thread.LoadPlatformThread;
import com.ellato.android.sdk.thread.UploadInfoThread;
import com.ellato.android.sdk.thread.UserAuthThread;
import com.ellato.android.sdk.thread.UserInfoThread;
import com.ellato.android.sdk.thread.hz.BalanceHzThread;
import com.ellato.android.sdk.thread.hz.LoadPlatformHzThread;
import com.ellato.android.sdk.thread.oule.membership.BalanceMsShipThread;
import com.ellato.android.sdk.thread.oule.membership.LoadMsShipThread;
import com.ellato.android.sdk.thread.pboc.BalancePbocThread;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.LogUtil;
import com.ellato.tsm.trans.protocol.CommandType;
import com.ellato.tsm.trans.protocol.vo.ClientInfo;

import java.util.Arrays;
import java.util.NoSuchElementException;

public class TsmService implements ConnectionCallback {

    private static final String TAG = TsmService.class.getSimpleName();

    /**
     * Public and final; it is handed to every task this class creates.
     */
    public final Context mContext;

    /**
     * Chosen once by the constructor from the SE type and never reassigned, so every task and
     * direct card call in this class shares one connection.
     */
    private CardInterface cardInterface;

    /**
     * Never null after construction. It is passed on to UserAuthThread on connection and is called
     * directly only by connectionFailed.
     */
    private IServiceConnected mServiceConnected;

    /**
     * Only a record of the type: changing it through setSeTypeEnum does not rebuild cardInterface.
     */
    private SeTypeEnum seTypeEnum;

    /**
     * Callback for applicationList and getInfo, which pass it unchanged to their tasks.
     */
    public static interface InfoListener {
        public void onSuccess(Object result);

        public void onFailure(Throwable thr);
    }

    /**
     * 执行Applet回调接口
     */
    public interface IExecApdusListener {

        /** 执行成功回调方法方法 */
        public void onSuccess();

        /**
         * 异常时执行方法。
         */
        public void onFailure(int errorCode, String errorMessage, Throwable t);

    }

    public enum SeTypeEnum {
        SIM, ESE, BLE
    }

    /**
     * 初始化TsmService
     * 
     * @param context
     * @param seTypeEnum
     * @param listener
     */
    public TsmService(Context context, SeTypeEnum seTypeEnum, IServiceConnected listener) {
        // Logging is switched on and used before the null checks, so even a rejected construction
        // leaves a log line.
        LogUtil.setDoLog(true);
        LogUtil.i(TAG, "TsmService 初始化开始......");

        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }

        this.mContext = context;
        this.mServiceConnected = listener;
        this.seTypeEnum = seTypeEnum;

        // A null seTypeEnum makes this switch throw NullPointerException after the fields are
        // already set. SIM and ESE share SEConnection and differ only in the integer passed to it.
        // Passing this registers the service as the callback for connected and connectionFailed.
        switch (seTypeEnum) {
        case SIM:
            cardInterface = new SEConnection(context, 0, this);
            break;
        case ESE:
            cardInterface = new SEConnection(context, 1, this);
            break;
        case BLE:
            cardInterface = new BleConnection(context, this);
            break;
        }
    }

    /**
     * 获取SeType
     */
    public SeTypeEnum getSeTypeEnum() {
        return seTypeEnum;
    }

    /**
     * 设置SeType
     * 
     * @param seTypeEnum
     */
    public void setSeTypeEnum(SeTypeEnum seTypeEnum) {
        this.seTypeEnum = seTypeEnum;
    }

    /**
     * 检查是否存在AID指定的Applet。
     * 
     * @param aid
     * @return true表示存在；false表示不存在。
     * @throws Exception
     */
    public boolean isInstall(String aid) throws Exception {
        try {
            byte[] b = cardInterface.selectByAid(ByteUtil.hexToBytes(aid));
            LogUtil.i("isInstall----sw:{}", ByteUtil.bytesToHex(b));
            // Counts as installed only when the response ends in status 9000. A response under two
            // bytes throws, and every failure is rethrown wrapped in Exception; an applet the card
            // does not hold (6A82, NoSuchElementException over Open Mobile API) is not installed.
            if (b != null && b[b.length - 2] == (byte) 0x90 && b[b.length - 1] == 0x00) {
                return true;
            } else {
                return false;
            }
        } catch (NoSuchElementException e) {
            return false;
        } catch (Exception e) {
            // The original exception is kept as the cause, so callers must unwrap it to tell card
            // errors apart.
            throw new Exception(e);
        }
    }

    /**
     * 获取所有已安装Applet列表
     * 
     * @param listener
     */
    public void applicationList(InfoListener listener) {
        // Unlike the card operations, this task gets no cardInterface, only the context and the
        // listener.
        AppListThread task = new AppListThread(mContext, listener);
        task.execute();
    }

    /**
     * 获取Applet信息
     * 
     * @param aid
     * @param listener
     */
    public void getInfo(String aid, InfoListener listener) {
        GetInfoThread task = new GetInfoThread(mContext, listener);
        task.execute(aid, CommandType.ApplicationDetailRequest);
    }

    /**
     * 安装应用
     * 
     * @param aid
     * @param listener
     */
    public void appInstall(String aid, IExecApdusListener listener) {
        ExecApdusThread task = new ExecApdusThread(mContext, listener);
        // The operations below differ only in the command code handed to ExecApdusThread, so
        // each must keep its own code.
        task.execute(cardInterface, aid, CommandType.BusinessOrder);
    }

    /**
     * 个人化应用
     * 
     * @param aid
     * @param listener
     */
    public void appPersonal(String aid, IExecApdusListener listener) {
        ExecApdusThread task = new ExecApdusThread(mContext, listener);
        task.execute(cardInterface, aid, CommandType.PersonalDataManage);
    }

    /**
     * 锁定应用
     * 
     * @param aid
     * @param listener
     */
    public void appLock(String aid, IExecApdusListener listener) {
        ExecApdusThread task = new ExecApdusThread(mContext, listener);
        task.execute(cardInterface, aid, CommandType.AppLock);
    }

    /**
     * 解锁应用
     * 
     * @param aid
     * @param listener
     */
    public void appUnlock(String aid, IExecApdusListener listener) {
        ExecApdusThread task = new ExecApdusThread(mContext, listener);
        task.execute(cardInterface, aid, CommandType.AppUnlock);
    }

    /**
     * 应用删除
     * 
     * @param aid
     * @param listener
     */
    public void appDelete(String aid, IExecApdusListener listener) {
        ExecApdusThread task = new ExecApdusThread(mContext, listener);
        task.execute(cardInterface, aid, CommandType.BusinessCancel);
    }

    /**
     * 安装补充域
     * 
     * @param sdAid
     * @param listener
     */
    public void sdInstall(String sdAid, IExecApdusListener listener) {
        ExecApdusThread task = new ExecApdusThread(mContext, listener);
        task.execute(cardInterface, sdAid, CommandType.SecurityDomainCreate);
    }

    /**
     * 更新密钥
     * 
     * @param sdAid
     * @param listener
     */
    public void sdUpdateKey(String sdAid, IExecApdusListener listener) {
        ExecApdusThread task = new ExecApdusThread(mContext, listener);
        task.execute(cardInterface, sdAid, CommandType.SecurityDomainUpdateKey);
    }

    /**
     * 删除补充域
     * 
     * @param sdAid
     * @param listener
     */
    public void sdDelete(String sdAid, IExecApdusListener listener) {
        ExecApdusThread task = new ExecApdusThread(mContext, listener);
        task.execute(cardInterface, sdAid, CommandType.SecurityDomainDelete);
    }

    /**
     * 上传认证后信息
     * name, idCard, phone, address, aid
     * 
     * @param handler
     * @param name
     * @param idCard
     * @param phone
     * @param address
     * @param aid
     */
    public void uploadInfo(Handler handler, String name, String idCard, String phone,
            String address, String aid) {
        UploadInfoThread task = new UploadInfoThread(mContext, handler);
        // Arguments reach the task by position, so the order name, idCard, phone, address, aid
        // must not change without changing UploadInfoThread.
        task.execute(name, idCard, phone, address, aid);
    }

    /**
     * 获取用户身份信息
     * 
     * @param handler
     * @param aid
     */
    public void getUserInfo(Handler handler, String aid) {
        // Here the AID goes both to the constructor and to execute. The balance and load tasks
        // below get only the context and Handler at construction and receive cardInterface and the
        // AID through execute.
        UserInfoThread task = new UserInfoThread(mContext, cardInterface, handler, aid);
        task.execute(aid);
    }

    /**
     * 电子钱包查询余额
     * 
     * @param handler
     * @param aid
     */
    public void getBalance(Handler handler, String aid) {
        // The balance variants differ only in their task class, and the result comes back through
        // the Handler, not a return value.
        BalanceThread task = new BalanceThread(mContext, handler);
        task.execute(cardInterface, aid);
    }

    /**
     * 杭州公交卡查询余额
     * 
     * @param handler
     * @param aid
     */
    public void getBalanceHz(Handler handler, String aid) {
        BalanceHzThread task = new BalanceHzThread(mContext, handler);
        task.execute(cardInterface, aid);
    }

    /**
     * 会员卡查询余额
     * 
     * @param handler
     * @param aid
     */
    public void getBalanceMsShip(Handler handler, String aid) {
        BalanceMsShipThread task = new BalanceMsShipThread(mContext, handler);
        task.execute(cardInterface, aid);
    }

    /**
     * 会员卡查询余额(无钱袋模式)
     * 
     * @param aid
     */
    public String getBalanceMsShipWQY(String aid) {
        // Synchronous variant: it selects the AID, sends one fixed command and reads the data
        // before the two trailing status bytes as a hex number divided by 100. Any exception
        // returns "" instead of being thrown. This includes a reply of only two bytes, where the
        // empty hex fails parseLong, and a value too large for a long.
        String balanceStr = null;
        try {
            // 选择会员卡
            cardInterface.selectByAid(ByteUtil.hexToBytes(aid));
            // 查询余额
            String getBalCmd = "00CB000000";
            byte[] temp = cardInterface.execute(ByteUtil.hexToBytes(getBalCmd));
            temp = Arrays.copyOfRange(temp, 0, temp.length - 2);
            // Example: the reply 00 00 27 10 90 00 gives hex 00002710, then 10000, then the string
            // "100.0".
            long balance = Long.parseLong(ByteUtil.bytesToHex(temp), 16);
            balanceStr = balance / 100.0 + "";
            Log.d(TAG, "查询出的余额:" + balanceStr);
        } catch (Exception e) {
            e.printStackTrace();
            balanceStr = "";
        }

        return balanceStr;

    }

    /**
     * 公交卡（PBOC电子现金）查询余额
     * 
     * @param handler
     * @param aid
     */
    public void getBalancePboc(Handler handler, String aid) throws Exception {
        BalancePbocThread task = new BalancePbocThread(mContext, handler);
        task.execute(cardInterface, aid);
    }

    /**
     * 空中充值
     * 
     * @param handler
     * @param aid
     * @param loadAmount
     */
    public void doLoad(Handler handler, String aid, int loadAmount) {
        // loadAmount goes through unchanged as the third task argument; this method does no range
        // check on it.
        LoadPlatformThread task = new LoadPlatformThread(mContext, handler);
        task.execute(cardInterface, aid, loadAmount);
    }

    /**
     * 杭州公交卡空中充值(既在手机的卡应用中钱袋中充值)
     * 
     * @param handler
     * @param aid
     * @param loadAmount
     */
    public void doLoadHz(Handler handler, String aid, int loadAmount) {
        LoadPlatformHzThread task = new LoadPlatformHzThread(mContext, handler);
        task.execute(cardInterface, aid, loadAmount);
    }

    /**
     * 会员卡空中充值(既在手机的卡应用中钱袋中充值)
     * 
     * @param handler
     * @param aid
     * @param loadAmount
     */
    public void doLoadMsShip(Handler handler, String aid, int loadAmount) {
        LoadMsShipThread task = new LoadMsShipThread(mContext, handler);
        task.execute(cardInterface, aid, loadAmount);
    }

    /**
     * 获取杭州应用卡号
     * 
     * @param aid
     */
    public String getCardNoHz(String aid) throws Exception {

        // 选择应用
        cardInterface.selectByAid(ByteUtil.hexToBytes(aid));
        // 开始获取卡芯片信息
        String apdu = "00A40000023F01";
        byte[] resp = cardInterface.execute(ByteUtil.hexToBytes(apdu));

        // The card number is the 8 bytes at offsets 30 to 37. A reply shorter than 38 bytes makes
        // substring throw StringIndexOutOfBoundsException, which reaches the caller. As in the
        // other getCardNo methods, neither the select reply nor the status word is checked.
        String respData = ByteUtil.bytesToHex(resp);
        Log.i(TAG, "杭州应用respData：" + respData);
        // 卡号位于响应数据十六进制串的第60至76位
        String cardNo = respData.substring(60, 76);
        Log.i(TAG, "杭州应用卡号：" + cardNo);
        return cardNo;

    }

    /**
     * 获取会员卡应用卡号
     * 
     * @param aid
     */
    public String getCardNoMsShip(String aid) throws Exception {

        // 选择应用
        cardInterface.selectByAid(ByteUtil.hexToBytes(aid));
        // 开始获取卡芯片信息
        String apdu = "00CD000000";
        byte[] resp = cardInterface.execute(ByteUtil.hexToBytes(apdu));

        String respData = ByteUtil.bytesToHex(resp);
        Log.i(TAG, "会员卡应用respData：" + respData);
        // The first 16 hex characters, i.e. the first 8 bytes of the reply; a reply under 8 bytes
        // throws.
        String cardNo = respData.substring(0, 16);
        Log.i(TAG, "会员卡应用卡号：" + cardNo);
        return cardNo;

    }

    /**
     * 获取手机支付（PBOC）应用应用卡号
     * 
     * @param aid
     */
    public String getCardNoPboc(String aid) throws Exception {

        // 选择应用
        cardInterface.selectByAid(ByteUtil.hexToBytes(aid));
        // 开始获取卡芯片信息
        String apdu = "00B2010c00";
        byte[] resp = cardInterface.execute(ByteUtil.hexToBytes(apdu));

        String respData = ByteUtil.bytesToHex(resp);
        Log.i(TAG, "手机支付（PBOC）应用respData：" + respData);
        // Takes 19 hex characters starting at the fifth byte, so the result ends on the first
        // digit of byte 13, counting from 0. A reply shorter than 14 bytes throws.
        String cardNo = respData.substring(8, 27);
        Log.i(TAG, "手机支付（PBOC）应用卡号：" + cardNo);
        return cardNo;

    }

    /**
     * 断开SE连接
     */
    public void close() {
        Log.i(TAG, "=============close=============");
        // close and destroy only delegate. This class keeps the same cardInterface afterwards and
        // never rebuilds it.
        cardInterface.close();
    }

    /**
     * 释放资源
     */
    public void destroy() {
        Log.i(TAG, "=============destroy=============");
        cardInterface.destroy();
    }

    @Override
    public void connected(CardInterface seConnection) {
        // Starts user registration or update with the connection that reported success. The
        // client's listener is handed to that task, so onServiceConnected is never called from
        // this class itself.
        LogUtil.d(TAG, "-------SeConnection-------" + seConnection);
        // 更新或者注册用户信息
        UserAuthThread authTask = new UserAuthThread(mContext, this, mServiceConnected);
        authTask.execute(seConnection);
    }

    @Override
    public void connectionFailed() {
        LogUtil.e(TAG, "-------SeConnection Failed-------");
        if (mServiceConnected != null) {
            // The same code 10000 and fixed message are reported whatever the SE type.
            mServiceConnected.exceptionCaught(10000, "蓝牙连接失败", new Throwable("蓝牙连接失败"));
        }
    }

    /**
     * TsmService服务连接回调接口。
     */
    public static interface IServiceConnected {

        /**
         * TsmService服务初始化成功方法。
         * 
         * @param tsmService
         *            TsmService对象
         * @param device
         *            关联设备
         */
        public void onServiceConnected(TsmService tsmService, ClientInfo device);

        /**
         * TsmService异常回调方法。
         * 
         * @param httpCode
         *            错误码
         * @param errorMessage
         *            错误信息
         * @param throwable
         *            throwable
         */
        public void exceptionCaught(int httpCode, String errorMessage, Throwable throwable);

    }

    /**
     * Callers get the same connection object that every operation here uses.
     */
    public CardInterface getCardInterface() {
        return cardInterface;
    }

}
