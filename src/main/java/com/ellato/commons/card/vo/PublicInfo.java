/*
 * Cuts a fixed-layout string of at least 60 characters into twelve fields by character position.
 * parseFrom fills a new instance through the private constructor, toString prints each field on
 * its own line, and main runs parseFrom on a built-in sample and prints the result.
 */
package com.ellato.commons.card.vo;

public class PublicInfo {
	public String publishCode;// 发卡方银行标识代码
	public String cityCode;// 发卡城市代码
	public String industryCode;// 行业代码
	public String rfu;// 保留使用
	public String appType;// 应用类型标识
	public String appVersion;// 应用版本号
	public String fruByte;// 功能字节，保留使用，默认为4个’FF’
	public String appSerial;// 应用序列号
	public String startDate;// 发卡日期
	public String effectiveDate;// 有效期
	public String cardType;// 卡类型
	public String customData;// 自定义数据字节

	private PublicInfo() {
	}

	public static PublicInfo parseFrom(String data) {
		PublicInfo info = new PublicInfo();
		// Positions run back to back from 0 to 59. For example, appSerial takes characters 24
		// through 39 (sixteen characters), and customData takes the last two, 58 and 59. Shorter
		// input makes substring throw StringIndexOutOfBoundsException, and extra characters are
		// ignored.
		info.publishCode = data.substring(0, 4);
		info.cityCode = data.substring(4, 8);
		info.industryCode = data.substring(8, 12);
		info.rfu = data.substring(12, 16);
		info.appType = data.substring(16, 18);
		info.appVersion = data.substring(18, 20);
		info.fruByte = data.substring(20, 24);
		info.appSerial = data.substring(24, 40);
		info.startDate = data.substring(40, 48);
		info.effectiveDate = data.substring(48, 56);
		info.cardType = data.substring(56, 58);
		info.customData = data.substring(58, 60);
		return info;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PublicInfo [\n");
		builder.append(" publishCode=");
		builder.append(publishCode);
		builder.append(",\n cityCode=");
		builder.append(cityCode);
		builder.append(",\n industryCode=");
		builder.append(industryCode);
		builder.append(",\n fru=");
		builder.append(rfu);
		builder.append(",\n appType=");
		builder.append(appType);
		builder.append(",\n appVersion=");
		builder.append(appVersion);
		builder.append(",\n fruByte=");
		builder.append(fruByte);
		builder.append(",\n appSerial=");
		builder.append(appSerial);
		builder.append(",\n startDate=");
		builder.append(startDate);
		builder.append(",\n effectiveDate=");
		builder.append(effectiveDate);
		builder.append(",\n cardType=");
		builder.append(cardType);
		builder.append(",\n customData=");
		builder.append(customData);
		builder.append("\n]");
		return builder.toString();
	}

	public static void main(String[] args) {

		// The sample is exactly 60 characters, the shortest input parseFrom accepts.
		String data = "869821407590FFFF00002140FF8F9637AAEAEA202013010120260101801B";
		PublicInfo info = PublicInfo.parseFrom(data);
		System.out.println(info);

	}

}
