// Stand-in for HTC's com.htc.util.skin.HtcSkinUtil, which finds the drawables of the device skin.
// Written from how this app uses it (no vendor code). There is no skin here: a drawable of that
// name in the app's own resources is used, else the given default.
package com.htc.util.skin;

import android.content.Context;

public class HtcSkinUtil {

    public static int getDrawableResIdentifier(Context context, String name, int defaultResId) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : defaultResId;
    }
}
