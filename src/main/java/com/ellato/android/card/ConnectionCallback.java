package com.ellato.android.card;

/**
 * BleConnection reports connected from its constructor, and SEConnection reports it after binding.
 */
public interface ConnectionCallback {
	/**
	 * 连接成功时回调
	 * @param cardInterface 已建立的连接
	 */
	public void connected(CardInterface cardInterface);
	/**
	 * 连接失败时回调
	 */
	public void connectionFailed();
}
