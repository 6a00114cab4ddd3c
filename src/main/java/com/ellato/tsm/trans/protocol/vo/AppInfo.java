/*
 * Carries the catalogue data of one application as a mutable bean: identifiers, descriptive text,
 * status and dates as strings, memory figures and an operation code as ints, plus a nested
 * ClientInfo and a list of Picture entries. Every field is set and read only through plain
 * accessors, with no validation or conversion, so values such as the download count or the dates
 * keep whatever string format the producer supplied. toString gives a multi-line dump for logging.
 */
package com.ellato.tsm.trans.protocol.vo;

import java.util.List;

public class AppInfo {
	private String appAid;
	private String appType;
	private String appName;
	private String appVersion;
	private String appDesc;
	private String appProvider;
	private String appDownloadCount;
	private String appStatus;
	private String validDate;
	private String installTime;
	private String appIssuingDate;
	/**
	 * The three int fields default to 0 when never set, so 0 cannot be told apart from "not
	 * supplied".
	 */
	private int appNvm;
	private int appRam;
	private int operation;

	/**
	 * Held by reference, so changes made through the returned ClientInfo show up in this object
	 * too.
	 */
	private ClientInfo clientInfo;

	private String appLogoURL;
	private String smallCardURL;
	private String remark;

	/**
	 * May be null until set; toString prints it through the list's own toString, which in turn
	 * calls toString on each Picture.
	 */
	private List<Picture> pictureUrlList;

	/**
	 * Prints most fields one per line, but appVersion, clientInfo and remark are not included in
	 * the output.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getSimpleName() + "[\n");
		// Adds Object's default text, the class name and hash code, as the first line after the
		// header.
		sb.append("").append(super.toString()).append("\n");
		sb.append("AppAid=").append(this.appAid).append("\n");
		sb.append("AppType=").append(this.appType).append("\n");
		sb.append("AppName=").append(this.appName).append("\n");
		sb.append("AppDesc=").append(this.appDesc).append("\n");
		sb.append("AppProvider=").append(this.appProvider).append("\n");
		sb.append("appDownloadCount=").append(this.appDownloadCount).append("\n");
		sb.append("appStatus=").append(this.appStatus).append("\n");
		sb.append("appIssuingDate=").append(this.appIssuingDate).append("\n");
		sb.append("appNvm=").append(this.appNvm).append("\n");
		sb.append("appRam=").append(this.appRam).append("\n");
		sb.append("operation=").append(this.operation).append("\n");
		sb.append("appLogoURL=").append(this.appLogoURL).append("\n");
		sb.append("smallCardURL=").append(this.smallCardURL).append("\n");
		sb.append("pictureUrlList=").append(this.pictureUrlList).append("\n");
		sb.append("validDate=").append(this.validDate).append("\n");
		sb.append("installTime=").append(this.installTime).append("\n");

		sb.append("]\n");
		return sb.toString();
	}

	public String getAppAid() {
		return appAid;
	}

	public void setAppAid(String appAid) {
		this.appAid = appAid;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getAppProvider() {
		return appProvider;
	}

	public void setAppProvider(String appProvider) {
		this.appProvider = appProvider;
	}

	public String getAppDownloadCount() {
		return appDownloadCount;
	}

	public void setAppDownloadCount(String appDownloadCount) {
		this.appDownloadCount = appDownloadCount;
	}

	public String getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(String appStatus) {
		this.appStatus = appStatus;
	}

	public String getAppIssuingDate() {
		return appIssuingDate;
	}

	public void setAppIssuingDate(String appIssuingDate) {
		this.appIssuingDate = appIssuingDate;
	}

	public int getAppNvm() {
		return appNvm;
	}

	public void setAppNvm(int appNvm) {
		this.appNvm = appNvm;
	}

	public int getAppRam() {
		return appRam;
	}

	public void setAppRam(int appRam) {
		this.appRam = appRam;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public String getAppLogoURL() {
		return appLogoURL;
	}

	public void setAppLogoURL(String appLogoURL) {
		this.appLogoURL = appLogoURL;
	}

	public String getSmallCardURL() {
		return smallCardURL;
	}

	public void setSmallCardURL(String smallCardURL) {
		this.smallCardURL = smallCardURL;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<Picture> getPictureUrlList() {
		return pictureUrlList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list are visible through
	 * getPictureUrlList.
	 */
	public void setPictureUrlList(List<Picture> pictureUrlList) {
		this.pictureUrlList = pictureUrlList;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getInstallTime() {
		return installTime;
	}

	public void setInstallTime(String installTime) {
		this.installTime = installTime;
	}

}
