/*
 * Holds the fields every card-server request shares. Each subclass fixes commandId through the
 * constructor and adds its own fields, and toString serializes the whole object with Gson.
 */
package com.ellato.tsm.card.protocol;

import com.google.gson.Gson;

/**
 * 卡数据服务器请求公共字段；指令码见CommandIdEnum
 */
public class CardBaseRequest {
	/**
	 * 指令码
	 */
	private int commandId;
	/**
	 * 商户号
	 */
	private String mchntId;
	/**
	 * 凭证号
	 */
	private String voucherNo;
	/**
	 * 账户号
	 */
	private String accountNo;

	public CardBaseRequest(int commandId) {
		this.commandId = commandId;
	}

	public void setMchntId(String mchntId) {
		this.mchntId = mchntId;
	}

	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	/**
	 * The class name and every field, the subclass's included, as JSON.
	 */
	@Override
	public String toString() {
		// Gson omits null fields by default, so a new CustomerInfoQueryReq with nothing set prints
		// its class name followed by JSON holding only commandId 200008.
		return getClass().getSimpleName() + new Gson().toJson(this);
	}
}
