/*
 * Posts an integer code, optionally with an object payload, to an Android Handler, to be handled
 * on that Handler's thread.
 */
package com.ellato.util;

import android.os.Handler;
import android.os.Message;

public class MessageHandlerUtil {

	public static void sendMessageToHandler(Handler handler,int mesId){  
		handler.sendEmptyMessage(mesId);
	}
	
	public static void sendMessage(Handler handler,int mesId){
		Message msg = handler.obtainMessage();
		msg.what = mesId;
		handler.sendMessage(msg);
	}
	
	/**
	 * The object is passed by reference in msg.obj, so the receiver sees the same instance.
	 */
	public static void sendMessage(Handler handler,Object obj,int mesId){
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = mesId;
		handler.sendMessage(msg);
	}
}
