/*
 * Request bean for the CardDataApply command: the constructor fixes the command code from
 * CommandIdEnum, and the only payload is the seid string.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseRequest;
import com.ellato.tsm.card.protocol.CommandIdEnum;

public class CardDataApplyReq extends CardBaseRequest {
	private String seid;

	public CardDataApplyReq() {
		super(CommandIdEnum.CardDataApply.getCode());
	}

	public String getSeid() {
		return seid;
	}

	public void setSeid(String seid) {
		this.seid = seid;
	}

}
