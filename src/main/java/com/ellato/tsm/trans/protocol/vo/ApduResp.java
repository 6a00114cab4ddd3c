/*
 * Holds one APDU string together with its response string as a mutable pair; toString prints each
 * value on its own line between the simple class name and a closing bracket.
 */
package com.ellato.tsm.trans.protocol.vo;

public class ApduResp {
	private String apdu;
	private String resp;

	public ApduResp(String apdu, String resp) {
		super();
		this.apdu = apdu;
		this.resp = resp;
	}

	public String getApdu() {
		return apdu;
	}

	public void setApdu(String apdu) {
		this.apdu = apdu;
	}

	public String getResp() {
		return resp;
	}

	public void setResp(String resp) {
		this.resp = resp;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getSimpleName() + "[\n");
		sb.append("apdu=").append(this.apdu).append("\n");
		sb.append("resp=").append(this.resp).append("\n");
		sb.append("]\n");
		return sb.toString();
	}
}
