/*
 * Runs a server-driven exchange: the platform sends batches of card commands, and this thread runs
 * them on the secure element and reports the responses back. execute must supply the connection,
 * AID and command id before the thread starts. Each request in the run loop carries the responses
 * from the previous batch, and each reply's session id is written to the shared
 * Constants.sessionId. The loop ends when a reply carries no command list. The outcome goes to
 * IExecApdusListener, failures are mapped to ExceptionStatusEnum codes, and the connection is
 * closed on every exit.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;
import android.util.Log;

import com.ellato.android.card.CardInterface;
import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.TsmService;
import com.ellato.android.sdk.exception.ExceptionStatusEnum;
import com.ellato.android.sdk.exception.TsmServiceException;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.LogUtil;
import com.ellato.tsm.trans.protocol.ExecApdusRequest;
import com.ellato.tsm.trans.protocol.ExecApdusResponse;
import com.ellato.tsm.trans.protocol.ExecStatusEnum;
import com.ellato.tsm.trans.protocol.vo.ApduResp;
import com.ellato.tsm.trans.protocol.vo.ApduStruct;
import com.ellato.tsm.trans.protocol.vo.ExecStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExecApdusThread extends BaseThread {

    private static final String TAG = ExecApdusThread.class.getSimpleName();
    private CardInterface seConnection;
    private String appAid;
    private int commandType;
    private TsmService.IExecApdusListener listener;

    public ExecApdusThread(Context context, TsmService.IExecApdusListener listener) {
        super();
        mContext = context;
        this.listener = listener;
    }

    public void execute(CardInterface seConnection, String appAid, int commandType) {
        this.seConnection = seConnection;
        this.appAid = appAid;
        this.commandType = commandType;
        Log.i(TAG, "commandType:" + commandType);
        start();
    }

    @Override
    public void run() {
        try {
            ArrayList<ApduStruct> apduList = null;
            ApduStruct apdu = null;
            ArrayList<ApduResp> respList = null;
            ApduResp resp = null;
            String lastApdu = null;
            byte[] lastResp = null;
            // 不断请求服务器得到命令并执行.直到命令执行完毕

            do {
                // The first round sends no responses; later rounds send the list built from the
                // previous batch.
                ExecApdusResponse ack = request(apduList == null ? 0 : apduList.size(), respList);
                Constants.sessionId = ack.getSessionId();

                // 每轮请求后重置respList
                respList = new ArrayList<ApduResp>();

                apduList = null;
                lastResp = null;

                ExecStatus execStatus = ack.getExecStatus();
                // A non-success status stops the exchange and ends in the UnknownError branch. The
                // thrown message is the code and description joined as text, so 5 and "busy" give
                // "5busy". This check sits outside the inner try, so nothing is reported back to
                // the server.
                if (execStatus.getStatusCode() != ExecStatusEnum.Success.getCode()) {
                    LogUtil.d(TAG, "服务器返回状态:" + execStatus.getStatusCode() + "," + execStatus.getStatusDesc());
                    throw new Exception(execStatus.getStatusCode() + execStatus.getStatusDesc());

                }
                apduList = ack.getApduList();
                LogUtil.d(TAG, "apduList========\n" + apduList);
                if (null != apduList) {
                    try {
                        for (int i = 0; i < apduList.size(); i++) {
                            apdu = apduList.get(i);
                            lastApdu = apdu.getApdu();
                            // A command with this prefix is not sent as is. The connection is
                            // closed, and hex characters 8-9 give the AID length in bytes, which
                            // is doubled to count hex characters. The AID is then cut out and
                            // selected with selectByAid. For 00A4040008A000000001000001, the
                            // length 08 gives 16 characters, A000000001000001.
                            if(lastApdu.startsWith("00A404")){
                                seConnection.close();
                                int aidLen = Integer.parseInt(lastApdu.substring(8,10),16) * 2;
                                String aid = lastApdu.substring(10,10+aidLen);
                                lastResp = seConnection.selectByAid(ByteUtil.hexToBytes(aid));
                            }else{
                                lastResp = seConnection.execute(ByteUtil.hexToBytes(lastApdu));
                            }

                            resp = new ApduResp(lastApdu, ByteUtil.bytesToHex(lastResp));

                            // Type 0 keeps only the latest response. Any other type keeps all
                            // responses, but only the newest entry keeps its command text, so
                            // three commands send [r1, r2, (cmd3, r3)].
                            if (0 == ack.getType()) {
                                respList.clear();

                            } else if (respList.size() > 0) {
                                // 在非清除型循环中,每有一个新的响应产生,就把先前响应的apdu置空
                                respList.get(respList.size() - 1).setApdu(null);
                            }
                            respList.add(resp);
                            // Commands with the three listed prefixes are never stopped on their
                            // status. For any other command, a status rejected by checkSw12 ends
                            // the current batch early, and the responses so far go to the server
                            // in the next round.
                            if(!lastApdu.toUpperCase().startsWith("00A404") && !lastApdu.toUpperCase().startsWith("84E4") && !lastApdu.toUpperCase().startsWith("80E4") && 
                            		!checkSw12(lastResp, apdu.getRegExp())) {

                                LogUtil.d(TAG, "========checkSw12===break=====\n");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // On any error during a batch, the responses gathered so far are posted to
                        // the server before the exception is rethrown to the outer handlers.
                        request(apduList == null ? 0 : apduList.size(), respList);// 上报已执行命令的响应
                        throw e;
                    }
                }

            } while (apduList != null);

            listener.onSuccess();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
            ExceptionStatusEnum statusEnum = ExceptionStatusEnum.NoSuchElement;
            listener.onFailure(statusEnum.getCode(), statusEnum.getDesc(), e);
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            ExceptionStatusEnum statusEnum = ExceptionStatusEnum.SecurityError;
            listener.onFailure(statusEnum.getCode(), statusEnum.getDesc(), e);
            return;
        } catch (TsmServiceException e) {
            ExceptionStatusEnum statusEnum = ExceptionStatusEnum.AccessServerError;
            listener.onFailure(statusEnum.getCode(), statusEnum.getDesc(), e);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionStatusEnum statusEnum = ExceptionStatusEnum.UnknownError;
            listener.onFailure(statusEnum.getCode(), statusEnum.getDesc(), e);
            return;
        } finally {
            seConnection.close();
        }
    }

    private ExecApdusResponse request(int apduSize, ArrayList<ApduResp> respList) throws TsmServiceException {
        ExecApdusRequest request = new ExecApdusRequest();

        request.setCommandId(commandType);
        request.setSeid(Constants.seid);
        request.setSessionId(Constants.sessionId);
        request.setTimeStamp(super.genTimeStamp());
        request.setUeprof(super.getUeprof());
        request.setCurAid(appAid);
        request.setCurVer("");

        // An empty list is sent as null, which Gson leaves out of the JSON by default, so the
        // server sees no respList field.
        if (respList != null && respList.size() == 0) {
            respList = null;
        }
        request.setRespList(respList);

        Gson gson = new Gson();
        String reqStr = gson.toJson(request);
        Log.i(TAG, "reqStr:" + reqStr);
        String respText = super.accessServer(Constants.urlExecAPDU, reqStr);
        Log.i(TAG, "respText:" + respText);
        return gson.fromJson(respText, ExecApdusResponse.class);
    }

    /**
     * <table>
     * <tr>
     * <td>方法说明:</td>
     * <td>检查APDU状态字</td>
     * </tr>
     * </table>
     */
    public boolean checkSw12(byte[] resp, String regExp) {
        if(null == regExp) {
            // Without a pattern, 90 00 or any status starting with 61 passes; unlike the base
            // check, 6C does not.
            if (resp[resp.length - 2] == (byte) 0x90 && resp[resp.length - 1] == (byte) 0x00 || resp[resp.length - 2] == (byte) 0x61) {
                return true;
            }
            return false;
        } else {
            if(null != resp && resp.length >= 2) {
                // With a pattern, the hex text of the last two bytes must match the whole pattern,
                // because matches() anchors both ends; an empty or one-byte response fails.
                return match(regExp, ByteUtil.bytesToHex(resp, resp.length - 2, 2));
            }
            return false;
        }
    }
    
    private static boolean match(String regex, String str) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str); 
        return matcher.matches();
    }
    
    public static void main(String[] args) {
        // Demonstrates match: ".*9000$" matches "119000", so this prints b===true.
        String regex = ".*9000$";
        String str = "119000";
        boolean b = match(regex, str);
        System.out.println("b===" + b);
    }

}
