/*
 * Reply to command 200003. Its constructor presets that code, and the date, time and MAC2 strings
 * have only getters, so they come from deserialization.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseResponse;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 圈存应答
 */
public class CreditForLoadResp extends CardBaseResponse {
	/**
	 * 交易日期yyyyMMdd
	 */
	private String transDate;
	/**
	 * 交易时间HHmmss
	 */
	private String transTime;
	/**
	 * MAC2
	 */
	private String mac2;

	public CreditForLoadResp() {
		super(CommandIdEnum.CreditForLoad.getCode());
	}

	public String getTransDate() {
		return transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public String getMac2() {
		return mac2;
	}

}
