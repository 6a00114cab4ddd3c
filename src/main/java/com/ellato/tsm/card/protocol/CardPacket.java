/*
 * A plain holder for the signed request text and its signature that checks neither; any change to
 * txnInfo after signing means sign no longer matches it.
 */
package com.ellato.tsm.card.protocol;

/**
 * 卡数据服务器报文：txnInfo为JSON文本，sign为其RSA签名的十六进制串
 */
public class CardPacket {
	private String sign;
	private String txnInfo;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTxnInfo() {
		return txnInfo;
	}

	public void setTxnInfo(String txnInfo) {
		this.txnInfo = txnInfo;
	}
}
