/*
 * Saves, loads, updates and clears two SharedPreferences files chosen by an index. PREF_DLNA_DATA
 * holds the fields of one DLNAItem under the KEY_ constants, and PREF_APP_LAST_CHECK_TIME holds
 * one time string. savePref writes a whole item, updatePref changes only the renderer name,
 * loadPref rebuilds the item, and removePref empties a file. Each method first checks that the
 * index is below the number of file names and logs a warning if it is not.
 */
package com.dalbevio.watch.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceUtil {
    private static final String LOG_TAG = "PreferenceUtil";

    /**
     * These values index PREF_NAME, so they must keep matching its order.
     */
    public static final int PREF_DLNA_DATA = 0;
    public static final int PREF_APP_LAST_CHECK_TIME = 1;
    private static final String[] PREF_NAME = new String[]{
            "dlna_pref",
            "app_last_check_time"};

    public static final String KEY_ITEM_ID = "itemID";
    public static final String KEY_LICENSE_ID = "licenseID";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PATH = "path";
    public static final String KEY_THUMB_PATH = "thumbPath";
    public static final String KEY_COVER_PATH = "coverPath";
    public static final String KEY_FUSE_PATH = "fusePath";
    public static final String KEY_DMR_ID = "dmrID";
    public static final String KEY_DMR_NAME = "dmrName";
    public static final String KEY_LAUNCH_ACTION = "launchAction";
    public static final String KEY_MAX_FILE_SIZE = "max_file_size";
    public static final String KEY_DOWNLOADED_SIZE = "downloaded_size";
    public static final String KEY_VIDEO_TYPE = "video_type";

    /**
     * For the DLNA file only KEY_DMR_NAME is written; other keys and the last-check-time file are
     * ignored. value must be a String or null, and commit() writes before returning.
     */
    public static void updatePref(Context ctx, int prefType, String key, Object value) {
        if (prefType < PREF_NAME.length) {
            SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME[prefType], Context.MODE_MULTI_PROCESS);
            if (PREF_DLNA_DATA == prefType) {
                if ( key.equals(KEY_DMR_NAME) ) {
                    SharedPreferences.Editor editor = settings.edit();

                    Log.i(LOG_TAG, "updatePref " + key);
                    String renderName = (String) value;
                    editor.putString(key,  renderName);
                    editor.commit();
                }
            }
        } else {
            Log.w(LOG_TAG, "updatePref() prefType(" + prefType + ") is not existed.");
        }
    }
    public static void savePref(Context ctx, int prefType, Object content) {
        if (prefType < PREF_NAME.length) {
            SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME[prefType], Context.MODE_MULTI_PROCESS);
            if (PREF_DLNA_DATA == prefType) {
                // Content that is not a DLNAItem, null included, is skipped without logging.
                if (content instanceof DLNAItem) {
                    SharedPreferences.Editor editor = settings.edit();
                    Log.i(LOG_TAG, "savePref " + content.toString());
                    DLNAItem info = (DLNAItem) content;

                    editor.putInt(KEY_ITEM_ID, info.nItemID)
                            .putInt(KEY_LICENSE_ID, info.nLicenseID)
                            .putString(KEY_TITLE, info.szTitle)
                            .putString(KEY_PATH, info.szPath)
                            .putString(KEY_THUMB_PATH, info.szThumbPath)
                            .putString(KEY_COVER_PATH, info.szCoverPath)
                            .putString(KEY_FUSE_PATH, info.szFusePath)
                            .putString(KEY_DMR_ID, info.szRenderID)
                            .putString(KEY_DMR_NAME, info.szRenderName)
                            .putString(KEY_LAUNCH_ACTION, info.szLaunchAction)
                            .putLong(KEY_MAX_FILE_SIZE, info.szMaxFileSize)
                            .putLong(KEY_DOWNLOADED_SIZE, info.szDownloadedSize)
                            .putInt(KEY_VIDEO_TYPE, info.szVideoType);
                    // apply() stores every field as one batch and writes to disk in the
                    // background.
                    editor.apply();

                }
            } else if (PREF_APP_LAST_CHECK_TIME == prefType) {
                if (content instanceof String) {
                    SharedPreferences.Editor editor = settings.edit();
                    String strTime = (String) content;
                    // The time string is stored under a key equal to the file's own name, which is
                    // where loadPref reads it back.
                    editor.putString(PREF_NAME[PREF_APP_LAST_CHECK_TIME], strTime).apply();
                }
            }
        } else {
            Log.w(LOG_TAG, "savePref() prefType(" + prefType + ") is not existed.");
        }
    }

    /**
     * Returns a DLNAItem or null for PREF_DLNA_DATA, a String for PREF_APP_LAST_CHECK_TIME, and
     * null for an index out of range, so the caller must cast the result to match the index.
     */
    public static Object loadPref(Context ctx, int prefType) {
        Object result = null;

        if (prefType < PREF_NAME.length) {
            SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME[prefType], Context.MODE_PRIVATE);
            if (PREF_DLNA_DATA == prefType) {
                DLNAItem item = new DLNAItem();
                result = item;

                item.szTitle = settings.getString(KEY_TITLE, "");
                // An empty or missing title marks the file as holding no item, so null is returned
                // even if other keys are present; after removePref the title is gone and this
                // branch is taken.
                if (item.szTitle == null || item.szTitle.equals("") == true) {
                    result = null;
                } else {
                    // Missing numeric keys read as -1 and missing strings as empty.
                    item.nItemID = settings.getInt(KEY_ITEM_ID, -1);
                    item.nLicenseID = settings.getInt(KEY_LICENSE_ID, -1);
                    item.szPath = settings.getString(KEY_PATH, "");
                    item.szThumbPath = settings.getString(KEY_THUMB_PATH, "");
                    item.szCoverPath = settings.getString(KEY_COVER_PATH, "");
                    item.szFusePath = settings.getString(KEY_FUSE_PATH, "");
                    item.szRenderID = settings.getString(KEY_DMR_ID, "");
                    item.szRenderName = settings.getString(KEY_DMR_NAME, "");
                    item.szLaunchAction = settings.getString(KEY_LAUNCH_ACTION, "");
                    item.szMaxFileSize = settings.getLong(KEY_MAX_FILE_SIZE, -1);
                    item.szDownloadedSize = settings.getLong(KEY_DOWNLOADED_SIZE, -1);
                    item.szVideoType = settings.getInt(KEY_VIDEO_TYPE, -1);

                    Log.i(LOG_TAG, "loadPref " + item.toString());
                }

            } else if (PREF_APP_LAST_CHECK_TIME == prefType) {
                // Returns an empty string when no time has been saved.
                result = settings.getString(PREF_NAME[PREF_APP_LAST_CHECK_TIME], "");
            }
        } else {
            Log.w(LOG_TAG, "loadPref() prefType(" + prefType + ") is not existed.");
        }
        return result;
    }

    public static void removePref(Context ctx, int prefType) {
        if (prefType < PREF_NAME.length) {
            SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME[prefType], Context.MODE_MULTI_PROCESS);
            // Clears every key in the file, so a later loadPref of PREF_DLNA_DATA returns null.
            settings.edit().clear().apply();
            Log.w(LOG_TAG, "removePref() prefType(" + prefType + ")");
        } else {
            Log.w(LOG_TAG, "removePref() prefType(" + prefType + ") is not existed.");
        }
    }
}
