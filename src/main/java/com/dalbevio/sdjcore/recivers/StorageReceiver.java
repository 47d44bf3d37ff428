/*
 * Turns media mount intents into BROADCAST_STORAGE messages for a Handler, such as StorageAgent's.
 * arg1 holds presence, arg2 holds readiness, and a bundle flag tells whether the intent's path is
 * outside "/sdcard/ext_sd". The receiver of the messages decides what to do with them.
 */
package com.dalbevio.sdjcore.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalbevio.sdjcore.Log;

public class StorageReceiver extends BroadcastReceiver {
	private Handler mListener;

    public static final String IS_INTERNAL_STORAGE_INTENT = "IS_INTERNAL_STORAGE_INTENT";
    
	/**
	 * The "what" code set on every message this receiver sends.
	 */
	public static final int BROADCAST_STORAGE = 2;
	// arg 1 messages
	public static final int SD_CARD_REMOVED = 0;
	public static final int SD_CARD_PRESENT = 1;
	// arg 2 messages
	public static final int SD_CARD_NOT_READY = 0;
	public static final int SD_CARD_NOT_READY_SCANNING = 1;
	public static final int SD_CARD_READY = 2;

	public StorageReceiver(Handler listener) {
		mListener = listener;
	}

	public void onReceive(Context context, Intent intent) {
		Log.w(this, "StorageReceiver onReceive action=" + intent.getAction());
		Message msg = null;
		Bundle bundle = new Bundle();
		if(intent.getDataString().contains("/sdcard/ext_sd")) {
			bundle.putBoolean(IS_INTERNAL_STORAGE_INTENT, false);
		}
		else 
		{
			bundle.putBoolean(IS_INTERNAL_STORAGE_INTENT, true);
		}

		
		// All five removal-type actions, including sharing the card over USB, map to REMOVED with
		// NOT_READY.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
				|| intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
				|| intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
				|| intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)
				|| intent.getAction().equals(Intent.ACTION_MEDIA_SHARED)) {
			msg = Message.obtain(null, BROADCAST_STORAGE, SD_CARD_REMOVED, SD_CARD_NOT_READY, "SD_CARD_REMOVED");
			Log.w(this,
					"StorageReceiver Message.obtain(null, BROADCAST_STORAGE, SD_CARD_REMOVED, SD_CARD_NOT_READY, SD_CARD_REMOVED);");
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// A mount is reported as present but not ready, because media scanning may still
			// follow.
			msg = Message.obtain(null, BROADCAST_STORAGE, SD_CARD_PRESENT, SD_CARD_NOT_READY, "SD_CARD_MOUNTED");
			Log.w(this,
					"StorageReceiver Message.obtain(null, BROADCAST_STORAGE, SD_CARD_PRESENT, SD_CARD_NOT_READY, SD_CARD_MOUNTED)");
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			msg = Message.obtain(null, BROADCAST_STORAGE, SD_CARD_PRESENT, SD_CARD_READY, "SD_CARD_SCANNER_FINISHED");
			Log.w(this,
					"StorageReceiver Message.obtain(null, BROADCAST_STORAGE, SD_CARD_PRESENT, SD_CARD_READY, SD_CARD_SCANNER_FINISHED)");
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
			// Scanning in progress; StorageAgent uses this to cancel its pending delayed ready
			// message.
			msg = Message.obtain(null, BROADCAST_STORAGE, SD_CARD_PRESENT, SD_CARD_NOT_READY_SCANNING, "SD_CARD_SCANNER_STARTED");
			Log.w(this,
					"StorageReceiver Message.obtain(null, BROADCAST_STORAGE, SD_CARD_PRESENT, SD_CARD_NOT_READY_SCANNING, SD_CARD_SCANNER_STARTED)");
		}

		// Actions that match none of the branches leave msg null, so nothing is sent.
		if (mListener != null && msg != null) {
			Log.w(this, "mListener.sendMessage(msg);");
			msg.setData(bundle);
			mListener.sendMessage(msg);
		}
	}

}
