/*
 * Plain holder for an application-list reply: the execution status and the list wrapper. Both stay
 * null until set, and the class has no base class or commandId of its own.
 */
package com.ellato.tsm.trans.protocol;

import com.ellato.tsm.trans.protocol.vo.AppInfoList;
import com.ellato.tsm.trans.protocol.vo.ExecStatus;

/**
 * 应用列表查询应答
 */
public class ApplicationListResponse {
    private ExecStatus execStatus;
    private AppInfoList appInfoList;

    public ExecStatus getExecStatus() {
        return execStatus;
    }

    public void setExecStatus(ExecStatus execStatus) {
        this.execStatus = execStatus;
    }

    public AppInfoList getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(AppInfoList appInfoList) {
        this.appInfoList = appInfoList;
    }
}
