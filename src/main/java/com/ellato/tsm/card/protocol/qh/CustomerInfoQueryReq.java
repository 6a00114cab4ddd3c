/*
 * Request for command 200008 carrying a card number and an AID. It has setters only, and any field
 * left unset stays null and is left out of toString.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 持卡人信息查询请求
 */
public class CustomerInfoQueryReq extends CardBaseRequest {
	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 应用AID
	 */
	private String aid;

	public CustomerInfoQueryReq() {
		super(CommandIdEnum.CustomerInfoQuery.getCode());
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

}
