// Stand-in for HTC's com.htc.dlnasharedmodule.HtcTVDisplayHelper, which watches for TV dongles and
// TV output and reports them to its listener. Written from how this app uses it (no vendor code).
// This device has no TV dongle, so once made it reports just that (onNoReadyDongle, posted to the
// main thread) unless released first.
package com.htc.dlnasharedmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.htc.service.DongleInfo;

public class HtcTVDisplayHelper {

    /** The helper's callbacks; each does nothing unless overridden. */
    public static class HtcTVDisplayListener {
        public void onNoTVToPlay() {
        }

        public void onTVReadyToPlay() {
        }

        public void onTVOn() {
        }

        public void onTVOff() {
        }

        public void onReadyDongleFound(DongleInfo dongle) {
        }

        public void onNoReadyDongle() {
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public HtcTVDisplayHelper(Context context, final HtcTVDisplayListener listener) {
        mHandler.post(listener::onNoReadyDongle);
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
