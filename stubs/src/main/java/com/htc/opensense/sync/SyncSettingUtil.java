// Stand-in for HTC's com.htc.opensense.sync.SyncSettingUtil, which reads the device's per-account
// sync settings. Written from how this app uses it (no vendor code). This device has no such
// settings, so no account asks for a refresh when opened.
package com.htc.opensense.sync;

import android.content.Context;

public class SyncSettingUtil {

    public static boolean isRefreshWhenOpen(Context context, String accountType) {
        return false;
    }
}
