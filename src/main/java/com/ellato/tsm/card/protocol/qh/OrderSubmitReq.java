/*
 * Request for command 200001 that submits an order for a card and an AID; the matching reply type
 * is OrderSubmitResp.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 订单提交请求
 */
public class OrderSubmitReq extends CardBaseRequest {
	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 订单号
	 */
	private String ordId;
	/**
	 * 开店交易流水
	 */
	private String payId;
	/**
	 * 订单金额：单位分
	 */
	private int amt;
	/**
	 * 应用AID
	 */
	private String aid;

	public OrderSubmitReq() {
		super(CommandIdEnum.OrderSubmit.getCode());
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setOrdId(String ordId) {
		this.ordId = ordId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	/**
	 * amt is in fen, so 12.34 is passed as 1234; being an int, an unset amount is written as 0.
	 */
	public void setAmt(int amt) {
		this.amt = amt;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

}
