/*
 * Fetches the first page of the application list from the platform on a background thread and
 * reports it through an InfoListener. execute starts the thread. run builds the request from the
 * shared Constants seid and sessionId and posts it as JSON through accessServer. If the status
 * code is 0 the list goes to onSuccess; otherwise the listener gets onFailure.
 */
package com.ellato.android.sdk.thread;

import android.content.Context;

import com.ellato.android.sdk.Constants;
import com.ellato.android.sdk.TsmService;
import com.ellato.tsm.trans.protocol.ApplicationListRequest;
import com.ellato.tsm.trans.protocol.ApplicationListResponse;
import com.ellato.tsm.trans.protocol.CommandType;
import com.ellato.tsm.trans.protocol.vo.AppInfoList;
import com.ellato.tsm.trans.protocol.vo.ExecStatus;
import com.google.gson.Gson;

public class AppListThread extends BaseThread{

	private final static String TAG = AppListThread.class.getSimpleName();
	private TsmService.InfoListener listener;

	public AppListThread(Context context, TsmService.InfoListener listener) {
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
	 * </table>
	 */
	public void execute() {
		start();
	}

    @Override
    public void run() {
    	try {
    		ApplicationListRequest request = new ApplicationListRequest();
    		request.setCommandId(CommandType.ApplicationListRequest);
    		request.setSeid(Constants.seid);
    		request.setSessionId(Constants.sessionId);
    		// These values are fixed. The ueprof is the literal "MO" rather than getUeprof(), and
    		// paging asks for page 1 with 10 items, so only the first ten entries are requested.
    		request.setUeprof("MO");
    		request.setPageNumber("1");
    		request.setPageSize("10");
    		request.setIsDownloaded("2");
    		
    		Gson gson = new Gson();
    		String reqStr = gson.toJson(request);
    		String respText = super.accessServer(Constants.urlAppList, reqStr);
    		ApplicationListResponse ack = gson.fromJson(respText, ApplicationListResponse.class);
    		System.out.println(ack);
    		ExecStatus execStatus = ack.getExecStatus();
    		if (execStatus.getStatusCode() == 0) {
    			AppInfoList ap = ack.getAppInfoList();
    			listener.onSuccess(ap.getAppList());
    		} else {
    			listener.onFailure(new Exception("服务器异常:" + execStatus.getStatusDesc()));
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		// Any failure reaches the listener as the raw exception. This includes a network error
    		// wrapped as TsmServiceException and a reply that fails to parse.
    		listener.onFailure(e);
    	}
    }
	
}
