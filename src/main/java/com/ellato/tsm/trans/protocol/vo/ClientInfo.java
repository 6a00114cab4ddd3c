/*
 * Describes the client package that goes with an application: its name, identifier, class name,
 * version name and code, size, download location, update flag and package name, all kept as
 * strings. It is a plain mutable bean with no checks, so every field is null until set and holds
 * the producer's text unchanged. toString lists every field in declaration order for logging.
 */
package com.ellato.tsm.trans.protocol.vo;

public class ClientInfo {

	private String clientName;
	private String clientID;
	private String clientClassName;
	/**
	 * Not cross-checked against any AppInfo that holds this object; the two AID values are set
	 * independently.
	 */
	private String appAID;
	private String clientVersionName;
	private String clientVersionCode;
	private String clientSize;
	private String clientLoadURL;
	/**
	 * A string rather than a boolean, so any text the producer sends is kept as is and callers
	 * must compare it themselves.
	 */
	private String isUpdatable;
	private String clientPackageName;

	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getSimpleName() + "[\n");
		// Adds Object's default text, the class name and hash code, as the first line after the
		// header.
		sb.append("").append(super.toString()).append("\n");
		sb.append("clientName=").append(this.clientName).append("\n");
		sb.append("clientID=").append(this.clientID).append("\n");
		sb.append("clientClassName=").append(this.clientClassName).append("\n");
		sb.append("appAID=").append(this.appAID).append("\n");
		sb.append("clientVersionName=").append(this.clientVersionName).append("\n");
		sb.append("clientVersionCode=").append(this.clientVersionCode).append("\n");
		sb.append("clientSize=").append(this.clientSize).append("\n");
		sb.append("clientLoadURL=").append(this.clientLoadURL).append("\n");
		sb.append("isUpdatable=").append(this.isUpdatable).append("\n");
		sb.append("clientPackageName=").append(this.clientPackageName).append("\n");
		sb.append("]\n");
		return sb.toString();
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getClientClassName() {
		return clientClassName;
	}

	public void setClientClassName(String clientClassName) {
		this.clientClassName = clientClassName;
	}

	public String getAppAID() {
		return appAID;
	}

	public void setAppAID(String appAID) {
		this.appAID = appAID;
	}

	public String getClientVersionName() {
		return clientVersionName;
	}

	public void setClientVersionName(String clientVersionName) {
		this.clientVersionName = clientVersionName;
	}

	public String getClientVersionCode() {
		return clientVersionCode;
	}

	public void setClientVersionCode(String clientVersionCode) {
		this.clientVersionCode = clientVersionCode;
	}

	public String getClientSize() {
		return clientSize;
	}

	public void setClientSize(String clientSize) {
		this.clientSize = clientSize;
	}

	public String getClientLoadURL() {
		return clientLoadURL;
	}

	public void setClientLoadURL(String clientLoadURL) {
		this.clientLoadURL = clientLoadURL;
	}

	public String getIsUpdatable() {
		return isUpdatable;
	}

	public void setIsUpdatable(String isUpdatable) {
		this.isUpdatable = isUpdatable;
	}

	public String getClientPackageName() {
		return clientPackageName;
	}

	public void setClientPackageName(String clientPackageName) {
		this.clientPackageName = clientPackageName;
	}

}
