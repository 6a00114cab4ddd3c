/*
 * Lists the status codes a transaction can end with, each pairing an int code with a Chinese
 * description. getDescByCode maps a code back to its text by a linear scan over values(). The
 * codes are grouped as 0 for success, 1xxx for system, card and application states, and 91xxxx and
 * 92xxxx for blacklist, authentication, signing and SP access failures.
 */
package com.ellato.tsm.trans.protocol;

/**
 * 执行状态码
 */
public enum ExecStatusEnum {

	Success(0, ""),

	// 系统异常
	SystemException(1000, "系统异常"),
	// 数据库操作失败
	DatabaseFailure(1001, "数据库操作失败"),
	// 业务处理时间超时
	BizTimeout(1002, "业务处理时间超时"),
	// 加密机模块处理失败
	EncryptionMachineFailure(1005, "加密机模块处理失败"),
	// 生成APDU失败
	GenApduFailure(1007, "生成APDU失败"),
	// 用户未注册
	NotRegistered(1010, "用户未注册"),
	// 目录已创建
	DirectoryCreated(1012, "目录已创建"),
	// 用户卡片无可用空间
	CardNoFreeSpace(1100, "用户卡片无可用空间"),
	// 用户安全域无可用空间
	SdNoFreeSpace(1101, "用户安全域无可用空间"),
	// 应用已下载至卡片
	Appdownloaded(1102, "应用已下载至卡片"),
	// 业务应用锁定状态
	// 应用已被锁定
	AppLocked(1200, "应用已被锁定"),
	// 应用已解锁:1201
	AppUnlocked(1201, "应用已解锁"),
	// 业务应用下载状态
	// 应用不存在，用户未下载过该应用
	NoDownload(1300, "应用不存在，用户未下载过该应用"),
	// 卡片状态字异常
	ApduSw12Error(1500, "卡片状态字异常"),

	/**
	 * Both constants use 910006. getDescByCode stops at the first match in declaration order, so
	 * that code always yields the ProviderIsBlackList text.
	 */
	ProviderIsBlackList(910006, "提供商已被加入黑名单"), SeIsBlackList(910006, "该终端已被加入黑名单"),

	// 多应用开放平台鉴权失败
	AuthFailureTsm(920001, "多应用开放平台鉴权失败"),
	// 业务平台鉴权失败
	AuthFailureBiz(920002, "业务平台鉴权失败"),
	// 接口数据有错
	InterfaceDataWrong(920003, "接口数据有错"),
	// 数据非法，验签失败
	VerifySignFailure(920004, "数据非法，验签失败"),
	// 数据签名失败
	SignFailure(920005, "数据签名失败"),

	// 访问Sp服务器异常
	SpAccessFailure(920006, "访问Sp服务器异常");

	private int code;// 状态码
	private String desc;// 描述

	ExecStatusEnum(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Each enum constant is a single shared instance, so calling a setter changes the code or
	 * description for every user of that constant, and getDescByCode reads the changed values.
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
	 * Returns an empty string for a code no constant holds, which is also the text Success (0)
	 * maps to, so the result alone cannot tell success from an unknown code.
	 */
	public static String getDescByCode(int code) {
		String name = "";
		for (ExecStatusEnum execStatus : ExecStatusEnum.values()) {
			if (execStatus.getCode() == code) {
				name = execStatus.getDesc();
				break;
			}
		}
		return name;
	}

}
