// Stand-in for the HTC video widget's com.htc.videowidget.videoview.IHtcPlayerAPI: the listener
// protocol of HtcVideoFgm. Written from how this app uses it (no vendor code).
package com.htc.videowidget.videoview;

import android.os.Bundle;

public interface IHtcPlayerAPI {

    /** Event types as this app reads them: 4 prepared, 5 seek complete, 10 play, 11 pause, 12 stop, ... */
    interface OnEventListener {
        void onEvent(int type, Bundle bundle);
    }
}
