/*
 * Immutable code and description, set only by the constructor; new ExecStatus(0, "ok").toString()
 * gives "ExecStatus[statusCode=0, statusDesc=ok]".
 */
package com.ellato.tsm.trans.protocol.vo;

/**
 * 执行状态：状态码0为成功，见ExecStatusEnum
 */
public class ExecStatus {
	private int statusCode;
	private String statusDesc;

	public ExecStatus(int statusCode, String statusDesc) {
		this.statusCode = statusCode;
		this.statusDesc = statusDesc;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String toString() {
		return getClass().getSimpleName() + "[statusCode=" + statusCode + ", statusDesc=" + statusDesc + "]";
	}
}
