/*
 * Has only pictureUrl and toString; with no setter, the field is filled by reflection or stays
 * null.
 */
package com.ellato.tsm.trans.protocol.vo;

/**
 * 应用图片地址
 */
public class Picture {
	private String pictureUrl;

	public String toString() {
		return getClass().getSimpleName() + "[pictureUrl=" + pictureUrl + "]";
	}
}
