/*
 * Holds the first eight characters of a response string in tac; an instance is built only through
 * parseFrom, since the constructor is private.
 */
package com.ellato.commons.card.vo;

public class CreditForLoad {
	public String tac;

	private CreditForLoad() {
	}

	public static CreditForLoad parseFrom(String data) {
		CreditForLoad info = new CreditForLoad();
		info.tac = data.substring(0, 8);
		return info;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CreditForLoad [\n");
		builder.append(" tac=");
		builder.append(tac);
		builder.append("\n]");
		return builder.toString();
	}
}
