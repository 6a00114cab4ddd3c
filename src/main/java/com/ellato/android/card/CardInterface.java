/*
 * Abstracts a card link that opens, selects applets by AID or name, exchanges raw command APDUs,
 * reads an SEID, and closes or is destroyed.
 */
package com.ellato.android.card;

public interface CardInterface {

	/**
	 * 打开连接
	 * 
	 * @return true 代表打开成功，false 代表打开失败
	 */
	public boolean open();

	public byte[] getAtr();

	public byte[] selectByAid(byte[] aid) throws Exception;

	public byte[] selectByName(byte[] name) throws Exception;

	public byte[] execute(byte[] command) throws Exception;

	public void close();

	public void destroy();

	public byte[] getSeid(byte[] aid) throws Exception;


}
