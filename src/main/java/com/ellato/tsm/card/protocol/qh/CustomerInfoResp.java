/*
 * Response bean with no fields of its own; its constructor only hands the CustomerInfo command
 * code to CardBaseResponse.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseResponse;
import com.ellato.tsm.card.protocol.CommandIdEnum;

public class CustomerInfoResp extends CardBaseResponse {

	public CustomerInfoResp() {
		super(CommandIdEnum.CustomerInfo.getCode());

	}

}
