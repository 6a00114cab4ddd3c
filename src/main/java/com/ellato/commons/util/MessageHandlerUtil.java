/*
 * Posts a message carrying a what code, and optionally an obj payload, to an Android Handler,
 * which delivers it on its own thread.
 */
package com.ellato.commons.util;

import android.os.Handler;
import android.os.Message;

public class MessageHandlerUtil {

	public static void sendMessageToHandler(Handler handler, int tag) {
		handler.sendEmptyMessage(tag);
	}

	public static void sendMessage(Handler handler, int tag) {
		Message msg = handler.obtainMessage();
		msg.what = tag;
		handler.sendMessage(msg);
	}

	public static void sendMessage(Handler handler, int tag, Object obj) {
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = tag;
		handler.sendMessage(msg);
	}
}
