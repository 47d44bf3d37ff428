// Stand-in for HTC's com.htc.wrap.android.os.HtcWrapSystemProperties, a wrapper of the platform's
// system properties. Written from how this app uses it (no vendor code): it reads them through
// android.os.SystemProperties.
package com.htc.wrap.android.os;

import android.os.SystemProperties;

public class HtcWrapSystemProperties {

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
