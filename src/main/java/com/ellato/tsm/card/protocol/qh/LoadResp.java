/*
 * Reply to command 200002 carrying the server sequence number and the APDUs for the next round.
 * getApdus returns the held list itself, and null when the reply had none.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseResponse;
import com.ellato.tsm.card.protocol.CommandIdEnum;

import java.util.List;

/**
 * 空中圈存应答：apdus为空时圈存结束
 */
public class LoadResp extends CardBaseResponse {
	/**
	 * 服务器流水号
	 */
	private String sysSeq;
	/**
	 * 待执行的APDU
	 */
	private List<String> apdus;

	public LoadResp() {
		super(CommandIdEnum.Load.getCode());
	}

	public String getSysSeq() {
		return sysSeq;
	}

	public List<String> getApdus() {
		return apdus;
	}

}
