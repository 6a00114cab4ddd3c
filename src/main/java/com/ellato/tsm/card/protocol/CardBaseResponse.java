/*
 * Holds the fields every card-server reply shares. They have no setters, so only reflection such
 * as Gson fills them, and getRespCode is the one accessor.
 */
package com.ellato.tsm.card.protocol;

import com.google.gson.Gson;

/**
 * 卡数据服务器应答公共字段；respCode为0表示成功
 */
public class CardBaseResponse {
	/**
	 * 指令码
	 */
	private int commandId;
	/**
	 * 应答码
	 */
	private int respCode;
	/**
	 * 应答描述
	 */
	private String respDesc;

	public CardBaseResponse(int commandId) {
		this.commandId = commandId;
	}

	public int getRespCode() {
		return respCode;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + new Gson().toJson(this);
	}
}
