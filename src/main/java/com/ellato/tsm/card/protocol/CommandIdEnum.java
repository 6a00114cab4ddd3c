/*
 * Gives each card-server command its numeric code. Requests and responses pass getCode to their
 * base constructors, so the number, not the ordinal, is what their JSON carries.
 */
package com.ellato.tsm.card.protocol;

/**
 * 卡数据服务器指令码
 */
public enum CommandIdEnum {

	// 订单提交
	OrderSubmit(200001),
	// 空中圈存
	Load(200002),
	// 圈存
	CreditForLoad(200003),
	// 圈存结果确认
	LoadResult(200004),
	// 订单查询
	OrderQuery(200005),
	// 订单退货
	OrderRefund(200006),
	// 持卡人信息上传
	CustomerInfo(200007),
	// 持卡人信息查询
	CustomerInfoQuery(200008),
	// 卡数据申请
	CardDataApply(200009);

	private int code;

	private CommandIdEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
