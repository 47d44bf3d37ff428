// Stand-in for the HTC video widget's com.htc.videowidget.videoDMC.IHtcDMCAPI: the listener
// protocol of DMCFgm. Written from how this app uses it (no vendor code).
package com.htc.videowidget.videoDMC;

import android.os.Bundle;

public interface IHtcDMCAPI {

    /** Event types as this app reads them: 1 completion, 2 error, 3 info, 13 close. */
    interface OnEventListener {
        void onEvent(int eventType, Bundle bundle);
    }
}
