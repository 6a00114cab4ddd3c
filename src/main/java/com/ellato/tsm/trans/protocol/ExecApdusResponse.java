/*
 * Holds one round of an APDU script from the server: the session id, the execution status, the
 * reply type and the commands to run. All are plain fields with getters and setters.
 */
package com.ellato.tsm.trans.protocol;

import com.ellato.tsm.trans.protocol.vo.ApduStruct;
import com.ellato.tsm.trans.protocol.vo.ExecStatus;

import java.util.ArrayList;

/**
 * APDU脚本应答。type为0时只回报最后一条响应；apduList为空时脚本结束
 */
public class ExecApdusResponse {
    private String sessionId;
    private ExecStatus execStatus;
    private int type;
    private ArrayList<ApduStruct> apduList;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the held list itself, and null when none was set; it is declared as ArrayList, not
     * as List the way LoginOrRegisterResponse declares it.
     */
    public ArrayList<ApduStruct> getApduList() {
        return apduList;
    }

    public void setApduList(ArrayList<ApduStruct> apduList) {
        this.apduList = apduList;
    }
}
