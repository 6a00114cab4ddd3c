/*
 * Wraps a list of ClientInfo; the constructor keeps the caller's list, and the getter returns that
 * same list without copying.
 */
package com.ellato.tsm.trans.protocol.vo;

import java.util.List;

/**
 * 客户端信息列表
 */
public class ClientInfoList {
	private List<ClientInfo> clientInfoList;

	public ClientInfoList(List<ClientInfo> clientInfoList) {
		this.clientInfoList = clientInfoList;
	}

	public List<ClientInfo> getClientInfoList() {
		return clientInfoList;
	}
}
