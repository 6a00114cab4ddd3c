/*
 * Bean for a load status update. The constructor sets the LoadResult command code, and the fields
 * repeat most of the CreditForLoadReq data (card, amount, PSAM, balance, sequence, random value,
 * date, time) plus the TAC and an int result. Unlike CreditForLoadReq, it has no mac1, type, payId
 * or txmAmt field.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 圈存状态更新请求
 */
public class LoadResultReq extends CardBaseRequest {
	/**
	 * 订单号
	 */
	private String ordId;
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
	 * 随机数
	 */
	private String rand;
	/**
	 * 圈存日期
	 */
	private String transDate;
	/**
	 * 圈存时间
	 */
	private String transTime;
	/**
	 * 输出数据材料
	 */
	private String tac;
	/**
	 * 圈存结果
	 */
	private int result;

	/**
	 * Shares CommandIdEnum.LoadResult with LoadResultResp, so the request and the response of this
	 * exchange carry the same command code.
	 */
	public LoadResultReq() {
		super(CommandIdEnum.LoadResult.getCode());
	}

	public String getOrdId() {
		return ordId;
	}

	public void setOrdId(String ordId) {
		this.ordId = ordId;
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

	public String getTac() {
		return tac;
	}

	/**
	 * tac is stored as given; no length or hex format is checked here.
	 */
	public void setTac(String tac) {
		this.tac = tac;
	}

	public int getResult() {
		return result;
	}

	/**
	 * result is a raw int with no check; an instance whose setter is never called keeps the Java
	 * default 0.
	 */
	public void setResult(int result) {
		this.result = result;
	}

}
