/*
 * Holds the fields every trade-platform request shares. Subclasses pass a CommandType code to the
 * constructor, and unlike the card-server requests, commandId can still be changed through its
 * setter.
 */
package com.ellato.tsm.trans.protocol;

/**
 * 交易平台请求公共字段
 */
public class BaseRequest {
    /**
     * 指令号，见CommandType
     */
    private int commandId;
    /**
     * 安全元素标识
     */
    private String seid;
    /**
     * 会话标识
     */
    private String sessionId;
    /**
     * 终端环境概述
     */
    private String ueprof;

    public BaseRequest(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public String getSeid() {
        return seid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUeprof(String ueprof) {
        this.ueprof = ueprof;
    }

    /**
     * Prints the four base fields one per line, with null shown as "null", so subclass fields
     * never appear; ueprof shows here even though it has no getter.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("commandId=").append(commandId).append("\n");
        sb.append("seid=").append(seid).append("\n");
        sb.append("sessionId=").append(sessionId).append("\n");
        sb.append("ueprof=").append(ueprof);
        return sb.toString();
    }
}
