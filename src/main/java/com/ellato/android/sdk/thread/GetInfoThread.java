/*
 * Requests either one application's details or the client information list from the platform on a
 * background thread, chosen by the command id given to execute. The result is reported through an
 * InfoListener. run posts the request as JSON via accessServer, and on status 0 it passes the
 * matching object to onSuccess. Other statuses and any exception go to onFailure.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;

import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.TsmService;
import com.ellato.tsm.trans.protocol.CommandType;
import com.ellato.tsm.trans.protocol.GetInformationRequest;
import com.ellato.tsm.trans.protocol.GetInformationResponse;
import com.ellato.tsm.trans.protocol.vo.AppInfo;
import com.ellato.tsm.trans.protocol.vo.ClientInfoList;
import com.ellato.tsm.trans.protocol.vo.ExecStatus;
import com.google.gson.Gson;

public class GetInfoThread extends BaseThread{

	private final static String TAG = GetInfoThread.class.getSimpleName();
	private TsmService.InfoListener listener;
	private String appAid;
	private int commandType;

	public GetInfoThread(Context context, TsmService.InfoListener listener) {
		super();
		mContext = context;
		this.listener = listener;
	}

	/**
	 * <table>
	 * <tr>
	 * <td>方法说明:</td>
	 * <td>正式执行操作</td>
	 * </tr>
	 * <tr>
	 * <td>参数:</td>
	 * <td>@param String appAid, int commandType -
	 * commandType : 100007-应用信息、100203-客户端信息列表</td>
	 * </tr>
	 * </table>
	 */
	public void execute(String appAid, int commandType) {
		this.appAid = appAid;
		this.commandType = commandType;
		start();
	}

    @Override
    public void run() {
    	try {
    		GetInformationRequest request = new GetInformationRequest();
    		request.setCommandId(commandType);
    		request.setSeid(Constants.seid);
    		request.setSessionId(Constants.sessionId);
    		request.setAppAid(appAid);
    		request.setUeprof(super.getUeprof());
    		request.setPageNumber("1");
    		// Page 1 with an empty page size is sent for both command ids.
    		request.setPageSize("");
    		
    		Gson gson = new Gson();
    		String reqStr = gson.toJson(request);
    		String respText = super.accessServer(Constants.urlGetInfo, reqStr);
    		GetInformationResponse ack = gson.fromJson(respText, GetInformationResponse.class);
    		System.out.println(ack);
    		ExecStatus execStatus = ack.getExecStatus();
    		System.out.println("-----execStatus-----:"+execStatus);
    		// If the status is 0 but commandType is neither of the two checked ids, neither
    		// callback is called and the listener hears nothing.
    		if (execStatus.getStatusCode() == 0) {
    			if(commandType == CommandType.ApplicationDetailRequest){
    				AppInfo ap = ack.getAppInfo();
        			listener.onSuccess(ap);
    			} else if(commandType == CommandType.ClientDetail){
    				ClientInfoList ap = ack.getClientInfoList();
        			listener.onSuccess(ap);
    			}
    		} else {
    			// The failure message holds only the status description; a null description
    			// becomes the text "null".
    			listener.onFailure(new Exception(""+execStatus.getStatusDesc()));
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		listener.onFailure(e);
    	}
    }
}
