// Stand-in for the HTC video widget's com.htc.videowidget.videoDMC.DMCUtil. Written from how this
// app uses it (no vendor code). This device has no DLNA output, so no file is being played out.
package com.htc.videowidget.videoDMC;

import android.content.Context;

public class DMCUtil {

    /** Whether the file at path is being played out to a DLNA renderer: never, here. */
    public static boolean isFileOutputing(Context context, String path) {
        return false;
    }
}
