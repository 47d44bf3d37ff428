// Stand-in for HTC's com.htc.htcdlnainterface.DLNAStatusBarData: what the status-bar entry of a
// DLNA output shows and opens, handed to DMCFgm. Written from how this app uses it (no vendor code).
package com.htc.htcdlnainterface;

import android.app.PendingIntent;

public class DLNAStatusBarData {

    public PendingIntent mContentIntent;
    public int mFilterType;
    public String mAppName;
    public String mControllerName;

    public void setContentIntent(PendingIntent intent) {
        mContentIntent = intent;
    }

    public void setFilterType(int filterType) {
        mFilterType = filterType;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setControllerName(String controllerName) {
        mControllerName = controllerName;
    }
}
