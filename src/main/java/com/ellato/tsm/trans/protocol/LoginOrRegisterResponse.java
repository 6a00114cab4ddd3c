/*
 * Holds one authentication reply: the session id, the execution status, the client details and the
 * APDUs still to run. All are plain fields with getters and setters, and they stay null until set.
 */
package com.ellato.tsm.trans.protocol;

import com.ellato.tsm.trans.protocol.vo.ApduStruct;
import com.ellato.tsm.trans.protocol.vo.ClientInfo;
import com.ellato.tsm.trans.protocol.vo.ExecStatus;

import java.util.List;

/**
 * 用户鉴权应答；apduList为空时鉴权结束
 */
public class LoginOrRegisterResponse {
    private String sessionId;
    private ExecStatus execStatus;
    private ClientInfo clientInfo;
    private List<ApduStruct> apduList;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public ExecStatus getExecStatus() {
        return execStatus;
    }

    public void setExecStatus(ExecStatus execStatus) {
        this.execStatus = execStatus;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    /**
     * Declared as List, where ExecApdusResponse uses ArrayList; the getter hands back the held
     * list, not a copy.
     */
    public List<ApduStruct> getApduList() {
        return apduList;
    }

    public void setApduList(List<ApduStruct> apduList) {
        this.apduList = apduList;
    }
}
