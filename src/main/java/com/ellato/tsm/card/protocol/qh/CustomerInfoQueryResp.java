/*
 * Reply to command 200008 with the cardholder's name, ID number, phone and address. There are no
 * setters, so the fields are filled only by reflection such as Gson and read through the getters.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseResponse;
import com.ellato.tsm.card.protocol.CommandIdEnum;

/**
 * 持卡人信息查询应答
 */
public class CustomerInfoQueryResp extends CardBaseResponse {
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

	public CustomerInfoQueryResp() {
		super(CommandIdEnum.CustomerInfoQuery.getCode());
	}

	public String getName() {
		return name;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

}
