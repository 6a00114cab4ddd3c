/*
 * Response bean for the refund exchange, using the same OrderRefund command code as
 * OrderRefundReq. Its amount fields are Strings while the request uses ints, so moving a value
 * between them needs a conversion such as String.valueOf(req.getTxmAmt()).
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseResponse;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 订单退货应答
 */
public class OrderRefundResp extends CardBaseResponse {
	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 原订单号
	 */
	private String ordId;
	/**
	 * 原开店交易流水
	 */
	private String prePayid;
	/**
	 * 原交易总额
	 */
	private String txmAmt;
	/**
	 * 退款总额
	 */
	private String refundAmt;

	public OrderRefundResp() {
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

	/**
	 * prePayid holds the value named payId in OrderRefundReq, so a mapping that matches fields by
	 * name will not copy it across.
	 */
	public String getPrePayid() {
		return prePayid;
	}

	public void setPrePayid(String prePayid) {
		this.prePayid = prePayid;
	}

	public String getTxmAmt() {
		return txmAmt;
	}

	public void setTxmAmt(String txmAmt) {
		this.txmAmt = txmAmt;
	}

	public String getRefundAmt() {
		return refundAmt;
	}

	public void setRefundAmt(String refundAmt) {
		this.refundAmt = refundAmt;
	}

}
