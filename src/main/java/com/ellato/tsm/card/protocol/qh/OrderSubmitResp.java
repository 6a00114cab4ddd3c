/*
 * Reply to command 200001; ordId has only a getter and is filled by deserialization.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseResponse;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 订单提交应答
 */
public class OrderSubmitResp extends CardBaseResponse {
	/**
	 * 服务器生成的订单号
	 */
	private String ordId;

	public OrderSubmitResp() {
		super(CommandIdEnum.OrderSubmit.getCode());
	}

	public String getOrdId() {
		return ordId;
	}

}
