/*
 * Empty response bean paired with LoadResultReq; its constructor only passes the same LoadResult
 * command code to CardBaseResponse.
 */
package com.ellato.tsm.card.protocol.qh;

import com.ellato.tsm.card.protocol.CardBaseResponse;
import com.ellato.tsm.card.protocol.CommandIdEnum;

public class LoadResultResp extends CardBaseResponse {

	public LoadResultResp() {
		super(CommandIdEnum.LoadResult.getCode());

	}

}
