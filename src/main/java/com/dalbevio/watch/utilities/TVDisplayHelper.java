/*
 * Adapts HtcTVDisplayHelper so that a subclass receives TV and dongle state changes by overriding
 * the empty protected hooks. connect creates the library helper with an inner listener that runs
 * the library's default handling and then forwards to the matching hook. disconnect releases the
 * helper.
 */
package com.dalbevio.watch.utilities;

import android.content.Context;
import android.util.Log;

import com.htc.dlnasharedmodule.HtcTVDisplayHelper;
import com.htc.service.DongleInfo;

public class TVDisplayHelper {
    private static final String DLNA_TAG = "Watch_TVHelper";
    /**
     * Static, so the Context given to the latest instance is the one every instance's connect
     * uses.
     */
    private static Context mContext = null;
    private HtcTVDisplayHelper mTVDisplayHelper = null;
    
    public TVDisplayHelper(Context iContext) {
        mContext = iContext;
    }

    protected void onNoTVToPlay() {
    }

    protected void onTVReadyToPlay() {
    }

    protected void onTVOn() {
    }

    protected void onTVOff() {
    }

    protected void onReadyDongleFound() {
    }
    
    protected void onNoReadyDongle() {
    }
    
    /**
     * Each override runs the library default first and then the hook. onReadyDongleFound drops the
     * DongleInfo argument.
     */
    HtcTVDisplayHelper.HtcTVDisplayListener mTVDisplayListener = new HtcTVDisplayHelper.HtcTVDisplayListener() {
        @Override
        public void onNoTVToPlay() {
            super.onNoTVToPlay();
            TVDisplayHelper.this.onNoTVToPlay();
        }
        @Override
        public void onTVReadyToPlay() {
            super.onTVReadyToPlay();
            TVDisplayHelper.this.onTVReadyToPlay();
        }
        @Override
        public void onTVOn() {
            super.onTVOn();
            TVDisplayHelper.this.onTVOn();
        }
        @Override
        public void onTVOff() {
            super.onTVOff();
            TVDisplayHelper.this.onTVOff();
        }

        @Override
        public void onReadyDongleFound(DongleInfo dongle) {
            super.onReadyDongleFound(dongle);
            TVDisplayHelper.this.onReadyDongleFound();
        }

        @Override
        public void onNoReadyDongle() {
            super.onNoReadyDongle();
            TVDisplayHelper.this.onNoReadyDongle();
        }
    };
    public void connect() {
        Log.v(DLNA_TAG, "*************TVDisplayHelper connect*************");
        // The hooks can fire only after this creates the library helper with the listener.
        mTVDisplayHelper = new HtcTVDisplayHelper(mContext, mTVDisplayListener);
    }

    public void disconnect() {
        Log.v(DLNA_TAG, "*************TVDisplayHelper disconnect*************");
        // The null check lets disconnect run safely before connect.
        if (mTVDisplayHelper != null) {
            mTVDisplayHelper.release();
        }
    }
}
