/*
 * Logs each network intent and its extras. It then either sends an empty BROADCAST_NETWORK message
 * to a listening Handler or, with no handler, checks connectivity itself and asks NetworkAgent
 * whether downloading can proceed.
 */
package com.dalbevio.sdjcore.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.observer.NetworkAgent;

public class NetworkReceiver extends BroadcastReceiver {
	public static final int BROADCAST_NETWORK = 0;
	private Handler mListener;

	/**
	 * Used when the platform creates the receiver; mListener then stays null and the connectivity
	 * fallback path runs.
	 */
	public NetworkReceiver() {

	}

	public NetworkReceiver(Handler listener) {
		mListener = listener;
	}

	public void onReceive(Context context, Intent intent) {
		Log.i(this, "Intent extra = " + intent.getExtras());
		Log.i(this, "Intent action = " + intent.getAction());
		
		Bundle b = intent.getExtras();
		if (b != null) {
			for (String s : b.keySet()) {
				// A failure while reading one extra is swallowed, so logging never stops the
				// handling below.
				try {
					Log.i(this, "onReceive " +s + " = " + b.get(s));
				} catch (Exception x) {}
			}
		}
		
		if (mListener != null) {
			mListener.sendEmptyMessage(BROADCAST_NETWORK);
		} else {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
			// NetworkAgent is consulted only when an active network exists and reports connected.
			if (activeNetwork != null && activeNetwork.isConnected()) {
				NetworkAgent na = NetworkAgent.getAgent(context);
				na.canDownloadNetwork();
			}

		}
	}

}
