/*
 * Turns GAN state broadcasts into BROADCAST_GHAN messages for a Handler, with arg1 1 for a
 * registered or in-call state and 0 otherwise.
 */
package com.dalbevio.sdjcore.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dalbevio.sdjcore.Log;

public class PhoneReceiver extends BroadcastReceiver {
    public static final int BROADCAST_GHAN = 1;
    private static final String ACTION_GAN = "com.android.kineto.GanState";
    private Handler mListener;

    public PhoneReceiver(Handler listener) {
        this.mListener = listener;
    }

    public void onReceive(Context context, Intent intent) {
        Log.d(this, "GAN [onReceive] BroadcastReceiver; " + intent.getAction());
        if (intent.getAction().equals(ACTION_GAN)) {
            String GanStatus = intent.getStringExtra("GanState");
            Log.i(this, "GAN [onReceive] BroadcastReceiver; GanStatus = " + GanStatus);

            Message msg;
            // The constants are on the left, so a missing GanState extra (null) safely falls into
            // the arg1 0 branch.
            if ("REGISTERED".equals(GanStatus) || "GAN_CS_CALL".equals(GanStatus) || "GAN_CS_PS_CALL".equals(GanStatus)) {
                msg = Message.obtain(null, BROADCAST_GHAN, 1, 0);
            } else {
                msg = Message.obtain(null, BROADCAST_GHAN, 0, 0);
            }

            // With no listener, the obtained message is not sent.
            if (this.mListener != null) {
                this.mListener.sendMessage(msg);
            }
        }
    }
}
