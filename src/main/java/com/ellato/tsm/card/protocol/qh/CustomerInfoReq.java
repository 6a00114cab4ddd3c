/*
 * Request for command 200007 that uploads cardholder details together with the secure-element id
 * and the AID. Every field is a setter-only string, and the base class adds the merchant, voucher
 * and account fields.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 持卡人信息上传请求
 */
public class CustomerInfoReq extends CardBaseRequest {
	/**
	 * 安全元素标识
	 */
	private String seid;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 身份证号
	 */
	private String idCard;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 应用AID
	 */
	private String aid;

	/**
	 * Fixes commandId to 200007, which the base class gives no way to change.
	 */
	public CustomerInfoReq() {
		super(CommandIdEnum.CustomerInfo.getCode());
	}

	public void setSeid(String seid) {
		this.seid = seid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

}
