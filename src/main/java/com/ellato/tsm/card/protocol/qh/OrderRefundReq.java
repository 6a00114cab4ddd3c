/*
 * Bean for a refund request on an existing order. The constructor sets the OrderRefund command
 * code, and the setters store the card number, original order id, payment serial and two int
 * amounts without checks.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 订单退货请求
 */
public class OrderRefundReq extends CardBaseRequest {
	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 原订单号
	 */
	private String ordId;
	/**
	 * 开店交易流水
	 */
	private String payId;
	/**
	 * 交易总额：单位分
	 */
	private int txmAmt;
	/**
	 * 退款金额
	 */
	private int refundAmt;

	public OrderRefundReq() {
		super(CommandIdEnum.OrderRefund.getCode());
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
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

	public int getRefundAmt() {
		return refundAmt;
	}

	/**
	 * refundAmt and txmAmt are independent ints, and any relation between them is left to the code
	 * that fills this bean.
	 */
	public void setRefundAmt(int refundAmt) {
		this.refundAmt = refundAmt;
	}

}
