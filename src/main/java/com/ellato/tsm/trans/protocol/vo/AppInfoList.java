/*
 * Wraps a list of AppInfo; the constructor keeps the caller's list, and the getter returns that
 * same list.
 */
package com.ellato.tsm.trans.protocol.vo;

import java.util.List;

/**
 * 应用信息列表
 */
public class AppInfoList {
	private List<AppInfo> appList;

	public AppInfoList(List<AppInfo> appList) {
		this.appList = appList;
	}

	public List<AppInfo> getAppList() {
		return appList;
	}
}
