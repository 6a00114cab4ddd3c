/*
 * Carries the fields of a load request as a plain bean. The no-argument constructor passes the
 * CreditForLoad command code to CardBaseRequest, and every other member is a getter or setter over
 * one field. No setter checks or converts its value. The amounts stay ints, while the prior
 * balance, sequence number, random value, MAC1, date and time stay strings in whatever format the
 * caller supplies.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 圈存请求
 */
public class CreditForLoadReq extends CardBaseRequest {
	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 圈存金额
	 */
	private int transAmt;
	/**
	 * PSAM卡号
	 */
	private String psam;
	/**
	 * 圈存前余额
	 */
	private String balance;
	/**
	 * 电子现金余额圈存交易序号
	 */
	private String walletSeq;
	/**
	 * 圈存随机数
	 */
	private String rand;
	/**
	 * MAC1
	 */
	private String mac1;
	/**
	 * 圈存日期
	 */
	private String transDate;
	/**
	 * 圈存时间
	 */
	private String transTime;
	/**
	 * 圈存类型
	 */
	private int type;
	/**
	 * 订单号
	 */
	private String ordId;
	/**
	 * 开店交易流水
	 */
	private String payId;
	/**
	 * 交易总额
	 */
	private int txmAmt;

	/**
	 * The command code comes from CommandIdEnum.CreditForLoad at construction; fields left unset
	 * keep the Java defaults, null for strings and 0 for ints.
	 */
	public CreditForLoadReq() {
		super(CommandIdEnum.CreditForLoad.getCode());
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public int getTransAmt() {
		return transAmt;
	}

	/**
	 * transAmt and txmAmt are separate ints, and nothing in this class ties the load amount to the
	 * transaction total.
	 */
	public void setTransAmt(int transAmt) {
		this.transAmt = transAmt;
	}

	public String getPsam() {
		return psam;
	}

	public void setPsam(String psam) {
		this.psam = psam;
	}

	public String getBalance() {
		return balance;
	}

	/**
	 * Unlike the amounts, the pre-load balance is held as a String and is passed through without
	 * parsing.
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getWalletSeq() {
		return walletSeq;
	}

	public void setWalletSeq(String walletSeq) {
		this.walletSeq = walletSeq;
	}

	public String getRand() {
		return rand;
	}

	public void setRand(String rand) {
		this.rand = rand;
	}

	public String getMac1() {
		return mac1;
	}

	public void setMac1(String mac1) {
		this.mac1 = mac1;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOrdId() {
		return ordId;
	}

	public void setOrdId(String ordId) {
		this.ordId = ordId;
	}

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public int getTxmAmt() {
		return txmAmt;
	}

	public void setTxmAmt(int txmAmt) {
		this.txmAmt = txmAmt;
	}

}
