/*
 * Filter and paging parameters for an order query, held as a bean whose constructor fixes the
 * OrderQuery command code. The filters are nullable strings, and paging uses two ints.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 订单查询请求
 */
public class OrderQueryReq extends CardBaseRequest {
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
	private String payOrdid;
	/**
	 * 订单类型
	 */
	private String ordType;
	/**
	 * 订单状态
	 */
	private String ordState;
	/**
	 * 第几页，默认第0页:0
	 */
	private int pageSeq;
	/**
	 * 页大小：默认大小为10:10
	 */
	private int pageRecnum = 10;

	/**
	 * pageRecnum is already 10 once this constructor returns, because field initializers run right
	 * after the super call; pageSeq stays at the int default of 0.
	 */
	public OrderQueryReq() {
		super(CommandIdEnum.OrderQuery.getCode());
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

	public String getPayOrdid() {
		return payOrdid;
	}

	public void setPayOrdid(String payOrdid) {
		this.payOrdid = payOrdid;
	}

	public String getOrdType() {
		return ordType;
	}

	public void setOrdType(String ordType) {
		this.ordType = ordType;
	}

	public String getOrdState() {
		return ordState;
	}

	public void setOrdState(String ordState) {
		this.ordState = ordState;
	}

	public int getPageSeq() {
		return pageSeq;
	}

	public void setPageSeq(int pageSeq) {
		this.pageSeq = pageSeq;
	}

	public int getPageRecnum() {
		return pageRecnum;
	}

	/**
	 * No bound is enforced: 0 or a negative page size is stored as is, and calling this replaces
	 * the initial 10 for that instance only.
	 */
	public void setPageRecnum(int pageRecnum) {
		this.pageRecnum = pageRecnum;
	}

}
