/*
 * Static helpers that build an android.os.Message with a what code and an optional Bundle payload,
 * then post it to a Handler either at once or after a delay. Payloads are stored under the public
 * key constants, so receivers read them with the same keys through getData(). When the handler is
 * null, the message is still built but then dropped without error.
 */
package com.dalbevio.watch.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageFactory {

	/*
	 *  Message Key For Bundle
	 */
	public static final String messageBoolean = "boolean";
	/**
	 * The two-int senders put their second value under messageInt2 next to this key.
	 */
	public static final String messageInt = "int";
	public static final String messageInt2 = "int2";
	public static final String messageStr = "str";
	public static final String messageStr2 = "str2";

	/*
	 *  Message Sending Logics
	 */
	public static void sendMessage(int what, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * The delay is in milliseconds and is passed to sendMessageDelayed, so it is measured from the
	 * moment of the call.
	 */
	public static void sendMessageDelay(int what, Handler handler, int delay) {
		Message msg = new Message();
		msg.what = what;
		if (handler != null) {
			handler.sendMessageDelayed(msg, delay);
		}
	}
	
	/**
	 * The receiver reads the text with getData().getString(messageStr). A null str is stored as
	 * null.
	 */
	public static void sendMessageWithString(int what, String str, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString(messageStr, str);
		msg.setData(bundle);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * The two strings sit under separate keys in one bundle, and their order matches the parameter
	 * order.
	 */
	public static void sendMessageWith2String(int what, String str, String str2, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString(messageStr, str);
		bundle.putString(messageStr2, str2);
		msg.setData(bundle);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	public static void sendMessageWithInt(int what, int arg, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt(messageInt, arg);
		msg.setData(bundle);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	public static void sendMessageWith2Int(int what, int arg, int arg2, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt(messageInt, arg);
		bundle.putInt(messageInt2, arg2);
		msg.setData(bundle);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * If the key is missing, Bundle.getBoolean returns false by default, so the receiver must know
	 * whether this sender was used.
	 */
	public static void sendMessageWithBoolean(int what, boolean arg, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putBoolean(messageBoolean, arg);
		msg.setData(bundle);
		
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public static void sendMessageWithIntDelay(int what, int arg, Handler handler, int delay) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt(messageInt, arg);
		msg.setData(bundle);
		if (handler != null) {
			handler.sendMessageDelayed(msg, delay);
		}
	}
	
	/**
	 * For example, sendMessageWithIntBoolean(5, 30, true, h) delivers what=5 with a bundle holding
	 * int=30 and boolean=true.
	 */
	public static void sendMessageWithIntBoolean(int what, int arg, boolean arg2, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt(messageInt, arg);
		bundle.putBoolean(messageBoolean, arg2);
		msg.setData(bundle);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}


	/*
	 * Handler Remove Message
	 */
	public static void removeMessage(int what, Handler handler) {
		if (handler != null) {
			handler.removeMessages(what);
		}
	}
}
