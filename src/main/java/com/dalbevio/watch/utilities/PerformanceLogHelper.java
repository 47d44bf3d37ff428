/*
 * Writes profiling markers to the verbose log under the tag AutoTest. It does so only when the
 * debug build flag is on or the system property profiler.performance equals 1, and that is decided
 * once when the class loads. perfLog turns a test type into a numbered label and a START,
 * DATA_READY or FINISH tag, then joins them with the item name and an optional message.
 */
package com.dalbevio.watch.utilities;

import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.wrap.android.os.HtcWrapSystemProperties;

public class PerformanceLogHelper {

    private static boolean bPrintLog = false;
    static {
        // Evaluated once in the static initializer, so changing the property later has no effect
        // within the same process.
        bPrintLog = HtcBuildFlag.Htc_DEBUG_flag || HtcWrapSystemProperties.getInt("profiler.performance", 0) == 1;
    }

    public static enum TEST_TYPE {
        LAUNCH_START, /* 303 */
        LAUNCH_DATA_READY, /* 304 */

        FPS_START, /* 2101 */
        FPS_FINISH, /* 2102 */

        OTHER_START, /* 301 */
        OTHER_FINISH /* 302 */
    }

    public static enum ITEM_NAME {
        VIDEO_STORE,
        VIDEO_STORE_HOT,
        MY_MOVIES,
        DOWNLOADING,
        GENRES,
        GENRESPREAD,
        GENRESPREAD_HOT,
        EPISODELIST,
        SEARCH,
        OTHER,

    }

    private PerformanceLogHelper(){
    }

    public static void perfLog(TEST_TYPE type, ITEM_NAME item_name, String szMsg) {

        if (!bPrintLog) {
            return;
        }

        String szType = null;
        String szItemName = null;
        String szTag = null;

        // Example: LAUNCH_START, VIDEO_STORE and a null message log
        // [AutoProf](303)[LAUNCH_TIME][Watch][VIDEO_STORE][START]. A non-null message is appended
        // right after the last bracket with no separator.
        switch (type) {
            case LAUNCH_START:
                szType = "(303)[LAUNCH_TIME]";
                szTag = "START";
                break;

            case LAUNCH_DATA_READY:
                szType = "(304)[LAUNCH_TIME]";
                szTag = "DATA_READY";
                break;

            case FPS_START:
                szType = "(2101)[FPS]";
                szTag = "START";
                break;

            case FPS_FINISH:
                szType = "(2102)[FPS]";
                szTag = "FINISH";
                break;

            case OTHER_START:
                szType = "(301)[OTHER]";
                szTag = "START";
                break;

            case OTHER_FINISH:
                szType = "(302)[OTHER]";
                szTag = "FINISH";
                break;
        }

        // String.valueOf turns a null item name into the text null instead of throwing.
        szItemName = String.valueOf(item_name);
        if (szMsg == null) {
            Log.v("AutoTest", String.format("[AutoProf]%s[Watch][%s][%s]", szType, szItemName, szTag));
        } else {
            Log.v("AutoTest", String.format("[AutoProf]%s[Watch][%s][%s]%s", szType, szItemName, szTag, szMsg));
        }
    }
}
