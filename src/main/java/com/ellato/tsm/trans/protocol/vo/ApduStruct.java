/*
 * Holds an APDU string with an optional regular-expression string, both mutable. Nothing here
 * compiles or matches the pattern, so any check of a response against regExp happens in the
 * calling code.
 */
package com.ellato.tsm.trans.protocol.vo;

public class ApduStruct {

	public ApduStruct() {
		super();
	}

	/**
	 * Leaves regExp null, which toString then prints as "regExp=null".
	 */
	public ApduStruct(String apdu) {
		super();
		this.apdu = apdu;
	}

	public ApduStruct(String apdu, String regExp) {
		super();
		this.apdu = apdu;
		this.regExp = regExp;
	}

	private String apdu;
	private String regExp;

	public String getApdu() {
		return apdu;
	}

	public void setApdu(String apdu) {
		this.apdu = apdu;
	}

	public String getRegExp() {
		return regExp;
	}

	public void setRegExp(String regExp) {
		this.regExp = regExp;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getSimpleName() + "[\n");
		sb.append("apdu=").append(this.apdu).append("\n");
		sb.append("regExp=").append(this.regExp).append("\n");
		sb.append("]\n");
		return sb.toString();
	}

}
