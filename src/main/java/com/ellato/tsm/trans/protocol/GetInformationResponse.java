/*
 * Holds an information-query reply: the status plus two optional payloads. Nothing here ties a
 * payload to a query, so callers read the field their command fills and check it for null.
 */
package com.ellato.tsm.trans.protocol;

import com.ellato.tsm.trans.protocol.vo.AppInfo;
import com.ellato.tsm.trans.protocol.vo.ClientInfoList;
import com.ellato.tsm.trans.protocol.vo.ExecStatus;

/**
 * 信息查询应答：100007 带应用信息，100203 带客户端信息列表
 */
public class GetInformationResponse {
    private ExecStatus execStatus;
    private AppInfo appInfo;
    private ClientInfoList clientInfoList;

    public ExecStatus getExecStatus() {
        return execStatus;
    }

    public void setExecStatus(ExecStatus execStatus) {
        this.execStatus = execStatus;
    }

    /**
     * Null unless set; no default instance is created.
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public ClientInfoList getClientInfoList() {
        return clientInfoList;
    }

    public void setClientInfoList(ClientInfoList clientInfoList) {
        this.clientInfoList = clientInfoList;
    }
}
