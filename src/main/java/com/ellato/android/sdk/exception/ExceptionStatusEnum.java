/*
 * Gives each SDK error kind a numeric code and a Chinese description; the worker threads pick a
 * constant for each kind of failure and pass on its code or description.
 */
package com.ellato.android.sdk.exception;

/**
 * <dt>包名:</dt> com.ellato.android.sdk.exception
 *
 * <dd>描述: Exception错误码枚举</dd>
 */
public enum ExceptionStatusEnum {

	UnknownError(300000, "未知错误"),

	/**
	 * 没有安全元素异常
	 */
	NoSuchElement(300001, "安全元素不存在"),

	/**
	 * 安全访问异常
	 */
	SecurityError(300002, "安全访问异常"),

	/**
	 * 卡片状态字异常
	 */
	ApduSw12Error(300003, "卡片状态字异常"),

	/**
	 * 访问服务器异常
	 */
	AccessServerError(300005, "访问服务器异常"),

	/**
	 * 该终端已被加入黑名单
	 */
	SeIsBlackList(910006, "该终端已被加入黑名单"),

	/**
	 * 多应用开放平台鉴权失败
	 */
	AuthFailureTsm(920001, "多应用开放平台鉴权失败"),

	/**
	 * 业务平台鉴权失败
	 */
	AuthFailureBiz(920002, "业务平台鉴权失败"),

	/**
	 * 接口数据有错
	 */
	InterfaceDataWrong(920003, "接口数据有错");

	private int code;
	private String desc;

	private ExceptionStatusEnum(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The setters change the shared constant, so every caller in the process sees the new value.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * The first match in declaration order wins, so 300002 gives the SecurityError text; an
	 * unknown code returns an empty string, not null.
	 */
	public static String getDescByCode(int code) {
		String name = "";
		for (ExceptionStatusEnum exceptionStatus : ExceptionStatusEnum
				.values()) {
			if (exceptionStatus.getCode() == code) {
				name = exceptionStatus.getDesc();
				break;
			}
		}
		return name;
	}
}
