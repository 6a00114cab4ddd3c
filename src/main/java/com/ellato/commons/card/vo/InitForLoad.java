/*
 * Splits a fixed-layout response string into six fields by character position, with parseFrom as
 * the only way to create an instance and toString giving a multi-line dump.
 */
package com.ellato.commons.card.vo;

public class InitForLoad {
	public String balance;// 交易前余额n8

	public String transNo;// 交易序号n4

	public String keyVersion;// 密钥索引号n2

	public String algFlag;// 算法表示n2

	public String random;// 随机数n8

	public String mac1;// 初始化圈提交给个人化密钥得到的MACn8

	private InitForLoad() {
	}

	public static InitForLoad parseFrom(String data) {
		InitForLoad info = new InitForLoad();
		// The slices are back to back and cover characters 0 to 31, so data must be at least 32
		// characters long or substring throws; anything after that is ignored.
		info.balance = data.substring(0, 8);
		info.transNo = data.substring(8, 12);
		info.keyVersion = data.substring(12, 14);
		info.algFlag = data.substring(14, 16);
		info.random = data.substring(16, 24);
		info.mac1 = data.substring(24, 32);
		return info;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InitForLoad [\n");
		builder.append(" balance=");
		builder.append(balance);
		builder.append(",\n transNo=");
		builder.append(transNo);
		builder.append(",\n keyVersion=");
		builder.append(keyVersion);
		builder.append(",\n algFlag=");
		builder.append(algFlag);
		builder.append(",\n random=");
		builder.append(random);
		builder.append(",\n mac1=");
		builder.append(mac1);
		builder.append("\n]");
		return builder.toString();
	}

}
