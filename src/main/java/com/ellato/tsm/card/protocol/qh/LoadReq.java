/*
 * Request for command 200002, sent once per round. Each round after the first copies sysSeq from
 * the previous LoadResp and the card's responses to that reply's apdus into results.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CommandIdEnum;

import java.util.List;

/**
 * 空中圈存请求：首轮sysSeq与results为空，之后带回上一轮的流水号与卡片响应
 */
public class LoadReq extends CardBaseRequest {
	/**
	 * 安全元素标识
	 */
	private String seid;
	/**
	 * 圈存类型
	 */
	private int type;
	/**
	 * 圈存金额
	 */
	private int transAmt;
	/**
	 * 订单号
	 */
	private String ordId;
	/**
	 * 开店交易流水
	 */
	private String payId;
	/**
	 * 服务器流水号
	 */
	private String sysSeq;
	/**
	 * 上一轮APDU的卡片响应
	 */
	private List<String> results;
	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 应用AID
	 */
	private String aid;

	public LoadReq() {
		super(CommandIdEnum.Load.getCode());
	}

	public void setSeid(String seid) {
		this.seid = seid;
	}

	/**
	 * type and transAmt are ints, so when unset they stay 0, and Gson still writes them.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setTransAmt(int transAmt) {
		this.transAmt = transAmt;
	}

	public void setOrdId(String ordId) {
		this.ordId = ordId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public void setSysSeq(String sysSeq) {
		this.sysSeq = sysSeq;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show in this request.
	 */
	public void setResults(List<String> results) {
		this.results = results;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

}
