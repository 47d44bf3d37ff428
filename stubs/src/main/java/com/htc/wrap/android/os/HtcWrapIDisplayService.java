// Stand-in for HTC's com.htc.wrap.android.os.HtcWrapIDisplayService, a wrapper of the device's
// display service. Written from how this app uses it (no vendor code). This device has no HDMI
// output, so it is neither enabled nor connected.
package com.htc.wrap.android.os;

public class HtcWrapIDisplayService {

    public static boolean IsHDMIEnable() {
        return false;
    }

    public static boolean IsHDMIConnected() {
        return false;
    }
}
