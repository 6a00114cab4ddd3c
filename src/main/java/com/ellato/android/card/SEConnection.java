/*
 * Reaches a SIM or embedded secure element through the SIMalliance Open Mobile API. The
 * constructor calls open, which creates an SEService; when the service binds, serviceConnected
 * reports this object to the callback, so card calls should wait for that. The first channel
 * request opens a session lazily via setSession, which picks a reader by name prefix for the SE
 * type. Only one logical channel is held at a time: selectByAid replaces it and records the AID,
 * and execute reopens a closed channel on that AID and turns SELECT-by-name commands into new
 * logical channels. close releases the channel and session, and destroy also shuts the service
 * down.
 */
package com.ellato.android.card;

import android.content.Context;

import com.ellato.android.card.exception.Sw12Exception;
import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class SEConnection implements CardInterface, SEService.CallBack {
	private static final String TAG = SEConnection.class.getSimpleName();
	/** SE类型：0 为 SIM，1 为 eSE */
	private int seType;

	private Context context;
	private SEService seService;
	private Session session;
	private Channel channel;
	/**
	 * ATR of the session opened by setSession; it is null until the first session exists.
	 */
	private byte[] atr;

	/**
	 * Holds the last AID given to selectByAid; execute reopens a logical channel on it when the
	 * channel is closed. Before any selectByAid it is null, which opens the channel on the card's
	 * default applet.
	 */
	private byte[] aid = null;
	private byte[] selectResult = null;

	private ConnectionCallback mCallback;
	/**
	 * Reader list from the latest setSession call.
	 */
	private Reader[] readers;
	
	public SEConnection(Context context, int seType, ConnectionCallback callback) {

		this.context = context;
		this.seType = seType;
		mCallback = callback;
		open();
	}


	@Override
	public boolean open() {
		
		// The service binds asynchronously and reports back through serviceConnected on this
		// object.
		seService = new SEService(context, this);
		return true;
	}

	@Override
	public byte[] getAtr() {
		return atr;
	}

	@Override
	public byte[] selectByAid(byte[] aid) throws IOException {
		
		// The current channel is closed first so that replacing the field never leaves the old
		// channel open.
		if(channel!=null&&!channel.isClosed()){
			channel.close();
		}
		this.aid = aid;
		// Returns the select response that the Open Mobile API channel gives, status word
		// included.
		selectResult = openLogicalChannel(aid);
		
		return selectResult;
	}

	
	@Override
	public byte[] selectByName(byte[] name) throws IOException {
		
		// P1 is 00, so execute does not take the SELECT-by-name path (which needs P1 04) and
		// transmits this command on the current channel.
		ByteBuffer buff = ByteBuffer.allocate(name.length + 5);
		buff.put((byte) 0).put((byte) 0xA4).put((byte) 0x00)
				.put((byte) 0x00).put((byte) name.length).put(name);
		selectResult = execute(buff.array());

		return selectResult;
	}
	
	
	@Override
	public byte[] getSeid(byte[] aid) throws IOException {
		return getKeydata(aid);
	}

	private byte[] getKeydata(byte[] aid) throws IOException {
		
		// Both the failure path and the success path call closeChannel, so each call leaves no
		// channel open.
		byte[] res = selectByAid(aid);
		if (res.length <= 2) {
			closeChannel();
			throw new IOException("卡片读取错误");
		}
		//GP读取SEID
		byte[] command = new byte[]{
				(byte)0x80, (byte)0x50, 0x00, 0x00, 0x08 ,0x01
				,0x02, 0x03, 0x04, 0x00, 0x06, 
				0x07, 0x08
		};
		byte[] data = execute(command);
		closeChannel();
		if (data.length <= 2) {
			throw new IOException("获取SEID错误");
		} else {
			// 从第3字节起取8字节作为SEID
			byte[] seid = new byte[8];
			// Copies bytes 2 to 9 of the reply as the SEID.
			System.arraycopy(data, 2, seid, 0, seid.length);
			return seid;
		}
	}
	
	public byte[] getTag44(byte[] aid) throws IOException {
		byte[] res = selectByAid(aid);
		if (res.length <= 2) {
			closeChannel();
			throw new IOException("卡片读取错误");
		}
		// 80CA0044 0F
		byte[] command = new byte[]{
				(byte)0x80, (byte)0xCA, 0x00, 0x44, 0x0F
		};
		// The channel is closed before the reply is parsed, so a parse error never leaves it open.
		byte[] data = execute(command);
		closeChannel();
		if (data.length <= 2) {
			throw new IOException("获取SEID错误");
		} else {
			// data的长度为16时，前边需要添加00
			if(data.length == 16){
				data = ByteUtil.hexToBytes("00" + ByteUtil.bytesToHex(data));
			}
			
			byte[] seidLength = new byte[1];
			System.arraycopy(data, 4, seidLength, 0, seidLength.length);
			
			// After any padding, byte 4 is the value length and the value starts at byte 5; a
			// length of 08 returns bytes 5 to 12.
			byte[] seid = new byte[seidLength[0]];
			System.arraycopy(data, 5, seid, 0, seid.length);
			return seid;
		}

	}
	
	@Override
	public byte[] execute(byte[] command) throws IOException {

		// A missing or closed channel is reopened on the recorded AID before anything is sent.
		if(channel==null||channel.isClosed()){
			openLogicalChannel(aid);
		}

		/**
		 * 选择指令分析。
		 */
		if (command[1] == (byte)0xa4 && command[2] == (byte)0x04) {
			LogUtil.d(TAG, "Command is select ...");
			int aidLen = command[4];
			byte[] aid = new byte[aidLen];
			System.arraycopy(command, 5, aid, 0, aidLen);
			// With Lc 0 the AID is empty and the command falls through to transmit as usual.
			if (aid != null && aid.length > 0) {
				closeChannel();
				return openLogicalChannel(aid);
			}
		}
		
		LogUtil.d(TAG, "EXCUTE apdu="
				+ ByteUtil.bytesToHex(command));
		byte[] returnBytes = channel.transmit(command);
		LogUtil.d(TAG, "RETURN data="
				+ ByteUtil.bytesToHex(returnBytes));

		// SW1 61 means SW2 more bytes are waiting; one GET RESPONSE fetches them and its reply is
		// returned instead.
		if((returnBytes[returnBytes.length-2]&0xff)==0x61){
			returnBytes = getResponse(returnBytes[returnBytes.length-1]);
		}
		return returnBytes;
	}

	/**
	 * Sends on the current channel and does not repeat if the reply is again 61xx.
	 */
	public byte[] getResponse(int len) throws IOException {
		
		byte[] cmd = new byte[]{0x00, (byte) 0xc0, 0x00, 0x00, (byte) len};
		LogUtil.d(TAG, "EXCUTE apdu="
				+ ByteUtil.bytesToHex(cmd));
		byte[] returnBytes = channel.transmit(cmd);
		LogUtil.d(TAG, "RETURN data="
				+ ByteUtil.bytesToHex(returnBytes));
		
		return returnBytes;
	}
	
	/**
	 * Throws on any status other than 90 00, so a normal return is always true.
	 */
	public boolean checkSw12(byte[] resp) throws Sw12Exception {
		if(resp==null||resp.length<2){
			throw new Sw12Exception("卡片返回状态异常:"+ByteUtil.bytesToHex(resp)); 
		}
		if (resp[resp.length - 2] != (byte) 0x90 || resp[resp.length - 1] != 0x00) {
			throw new Sw12Exception("卡片返回状态异常:"+ByteUtil.bytesToHex(resp)); 
		}
		
		return true;
	}
	
	/**
	 * Returns the reply without its trailing 90 00; any other status throws.
	 */
	public byte[] getRespData(byte[] resp) throws Sw12Exception {
		if(resp==null||resp.length<2){
			throw new Sw12Exception("卡片返回状态异常:"+ByteUtil.bytesToHex(resp)); 
		}
		if (resp[resp.length - 2] == (byte) 0x90 && resp[resp.length - 1] == 0x00) {
			return Arrays.copyOfRange(resp, 0, resp.length-2);
		}
		throw new Sw12Exception("卡片返回状态异常:"+ByteUtil.bytesToHex(resp)); 
	}	
	
	/**
	 * Closes only the channel and ignores errors; the session stays open for the next
	 * openLogicalChannel.
	 */
	public void closeChannel() {
		
		if(channel!=null&&!channel.isClosed()){
			try {
				channel.close();
			} catch (Exception e) {

			}
		}
	}
	/**
	 * The service stays bound, so a later channel request can open a fresh session through
	 * setSession.
	 */
	@Override
	public void close() {
		
		LogUtil.d(TAG, "--close---channel and session"); 
		if(channel!=null&&!channel.isClosed()){
			try {
				channel.close();
			} catch (Exception e) {

			}
		}
		if(session!=null&&!session.isClosed()){
			try {
				session.closeChannels();
				session.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Same as close, then shuts the service down if it is connected; errors at each step are
	 * ignored.
	 */
	@Override
	public void destroy() {
		
		if(channel!=null&&!channel.isClosed()){
			try {
				channel.close();
			} catch (Exception e) {

			}
		}
		if(session!=null&&!session.isClosed()){
			try {
				session.closeChannels();
				session.close();
			} catch (Exception e) {

			}
		}
		if (seService != null && seService.isConnected()) {
			try {
				seService.shutdown();
			} catch (Exception e) {

			}
		}

	}

	//================================================
	//========se service callback===============
	//================================================
	@Override
	public void serviceConnected(SEService service) {

		// Runs once the SEService has bound; only from here may readers and sessions be used.
		LogUtil.d(TAG, "--------serviceConnected-------" + service);
		// Replaces the instance stored by open with the one the service passes in.
		seService = service;
		if (mCallback != null) {
			mCallback.connected(this);
		}
	}
	//================================================
	//================se service callback===============
	//================================================

	public byte[] openLogicalChannel(byte[] aid) throws SecurityException,
			IOException {

		LogUtil.d(TAG, "begin openLogicalChannel aid len="+(aid == null ? 0 : aid.length));
		LogUtil.d(TAG, "begin openLogicalChannel aid ="+ByteUtil.bytesToHex(aid));

		// A session is created on first use, or again after close has closed it.
		if(session==null||session.isClosed()){
			if(!setSession()){
				LogUtil.d(TAG, "openLogicalChannel setSession is false");
				throw new IOException("没有可用的读卡器");
			}
			LogUtil.d(TAG, "begin openLogicalChannel session.isClosed() ="+session.isClosed());
		}
		// Overwrites the channel field without closing the old channel; selectByAid and execute
		// close it before they call here.
		channel = session.openLogicalChannel(aid);
		return channel.getSelectResponse();
	}
	
	/**
	 * Like openLogicalChannel but on the basic channel; it also replaces the channel field.
	 */
	public byte[] openBasicChannel(byte[] aid) throws IOException {

		LogUtil.d(TAG, "begin openBasicChannel aid len="+(aid == null ? 0 : aid.length));
		LogUtil.d(TAG, "begin openBasicChannel aid ="+aid);

		if(session==null||session.isClosed()){
			if(!setSession()){
				LogUtil.d(TAG, "openBasicChannel setSession is false");
				throw new IOException("没有可用的读卡器");
			}
		}
		channel = session.openBasicChannel(aid);
		return channel.getSelectResponse();
	}

	/**
	 * Returns false when there are no readers; otherwise it opens a session on the chosen reader
	 * and records its ATR.
	 */
	private boolean setSession() throws IOException {
		
		try {
			readers = seService.getReaders();
			if (readers.length < 1) {
				return false;
			}
			
			// readers[0] is the fallback; in the loop the last reader whose name matches wins, so
			// readers eSE1, SIM1 and SIM2 with seType 0 give SIM2, and an seType other than 0 or 1
			// keeps readers[0].
			Reader reader = readers[0];
			// 获取Reader
			for (int j = 0; j < readers.length; j++) {
				LogUtil.d(TAG, "readers's name: "
						+ readers[j].getName());
				if (seType == 0
						&& readers[j].getName().startsWith("SIM")) {
					reader = readers[j];
				} else if (seType == 1
						&& readers[j].getName().startsWith("eSE")) {
					reader = readers[j];
				}
			}
			
			LogUtil.d(TAG, "Select Readers's name: "
					+ reader.getName());
			// 获取Session
			session = reader.openSession();
			atr = session.getATR();
			LogUtil.d(TAG, "openSession session isClosed: "+session.isClosed());
			if (session == null) {
				return false;
			}

		} catch (IOException exception) {

			// Closes any open channel before rethrowing, so a failed session setup does not leave
			// a channel open.
			if (channel != null && !channel.isClosed()) {
				channel.close();
			}
			throw exception;
		}
		LogUtil.d(TAG, "session atr =" + ByteUtil.bytesToHex(atr));
		LogUtil.d(TAG, "session:success atr=" + atr);
		return true;
	}

}
