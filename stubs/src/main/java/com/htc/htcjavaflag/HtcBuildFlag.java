// Stand-in for HTC's com.htc.htcjavaflag.HtcBuildFlag, the device build's flags. Written from how
// this app uses it (no vendor code). This is a plain release build of no HTC project.
package com.htc.htcjavaflag;

public class HtcBuildFlag {

    public static boolean Htc_DEBUG_flag = false;

    public static int Htc_PROJECT_flag = 0;
}
