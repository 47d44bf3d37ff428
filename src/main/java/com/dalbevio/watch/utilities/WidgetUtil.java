/*
 * Sends broadcasts with the action WATCHAPPUPDATE_RECEIVER to tell the widget that Watch data
 * changed. The one-argument overload sends only the action. The typed overload maps an enum value
 * to an UPDATE_TYPE string extra for section or image refreshes. notifyWidgetDataComplete does the
 * same for the two completion types and adds the caller's id under a section-specific key.
 */
package com.dalbevio.watch.utilities;

import android.content.Context;
import android.content.Intent;

import com.dalbevio.sdjcore.Log;

/**
 * Widget Utility class for sending Intent, 
 * so that the Widget can know when data has updated and refresh UI
 *
 */
public class WidgetUtil {
    /**
     * Action shared by every broadcast sent here.
     */
    public  static final String WATCHAPPUPDATE_RECEIVER = "com.dalbevio.watchapp.widget.UPDATE";
    public  static final String WATCHAPPUPDATE_TYPE = "UPDATE_TYPE";
    public  static final String WATCHAPPUPDATE_TYPE_RCOMMENDED = "RECOMMENDED";
    public  static final String WATCHAPPUPDATE_TYPE_MYLIBRARY = "MYLIBRARY";
    public  static final String WATCHAPPUPDATE_TYPE_RECOMMENDED_COMPLETE = "RECOMMENDED_COMPLETE";
    public  static final String WATCHAPPUPDATE_TYPE_MYLIBRARY_COMPLETE = "MYLIBRARY_COMPLETE";
    public  static final String WATCHAPPUPDATE_TYPE_UPDATE_RECOMMEND_IMAGE = "UPDATE_RECOMMEND_IMAGE";
    public  static final String WATCHAPPUPDATE_TYPE_UPDATE_LIBRARY_IMAGE = "UPDATE_LIBRARY_IMAGE";
    /**
     * Used as extra keys for the completion id; their strings equal the completion type values.
     */
    public  static final String WATCHAPPUPDATE_RECOMMENDED_COMPLETE_ID = "RECOMMENDED_COMPLETE";
    public  static final String WATCHAPPUPDATE_MYLIBRARY_COMPLETE_ID = "MYLIBRARY_COMPLETE";
    public  static final String WATCHAPPUPDATE_ITEMID = "com.dalbevio.watchapp.widget.ITEMID";

    private final static String TAG = WidgetUtil.class.getSimpleName();

    /**
     * Each method accepts only part of these values; the rest fall into its default branch.
     */
    public enum WatchAppUpdateType {
    	RECOMMENDED, MYLIBRARY, RECOMMENDED_COMPLETE, MYLIBRARY_COMPLETE, UPDATE_RECOMMEND_IMAGE, UPDATE_LIBRARY_IMAGE
    }
    
    /**
     * Carries no UPDATE_TYPE extra at all.
     */
    public static void notifyWidgetGeneralUpdate(Context context) {
        Log.d(TAG, "Widget General update Requested");
        Intent widgetUpdateIntent = new Intent(WATCHAPPUPDATE_RECEIVER);
        context.sendBroadcast(widgetUpdateIntent);
    }
    
    /**
     * Notify the watch widget that watch data has updated
     * and widget UI need to be refreshed
     * - Recommended, MyLibrary section
     * @param context
     * @param type section
     * 
     */
    public static void notifyWidgetGeneralUpdate(Context context, WatchAppUpdateType type) {
        // type must not be null, or the switch throws NullPointerException. The completion types
        // hit the default branch, which only logs; for example, RECOMMENDED_COMPLETE is still
        // broadcast with UPDATE_TYPE set to "".
        Log.d(TAG, "Widget General update Requested");
        Intent widgetUpdateIntent = new Intent(WATCHAPPUPDATE_RECEIVER);
        String updateType = "";
        switch (type) {
        case RECOMMENDED:
            Log.d(TAG, "notify widget 'Recommended' section update!");
            updateType = WATCHAPPUPDATE_TYPE_RCOMMENDED;
            break;
        case MYLIBRARY:
        	Log.d(TAG, "notify widget 'My Library' section update!");
        	updateType = WATCHAPPUPDATE_TYPE_MYLIBRARY;
        	break;
        case UPDATE_RECOMMEND_IMAGE:
            Log.d(TAG, "notify widget update 'Recommended' section images");
            updateType = WATCHAPPUPDATE_TYPE_UPDATE_RECOMMEND_IMAGE;
            break;
        case UPDATE_LIBRARY_IMAGE:
            Log.d(TAG, "notify widget update 'My Library' section images");
            updateType = WATCHAPPUPDATE_TYPE_UPDATE_LIBRARY_IMAGE;
            break;
        default:
            Log.e(TAG, "unsupported update type! type = " + type);
            break;
        }
        // The extra is added even when empty, so an unsupported type still produces a broadcast.
        widgetUpdateIntent.putExtra(WATCHAPPUPDATE_TYPE, updateType);
        context.sendBroadcast(widgetUpdateIntent);

    }
    
    /**
     * Notify the watch widget that watch data has updated
     * and widget UI need to be refreshed
     * - Recommended, MyLibrary section
     * @param context
     * @param type section
     * @param completeID id sent along with the completed section
     * 
     */
    public static void notifyWidgetDataComplete(Context context, WatchAppUpdateType type, int completeID) {
        // For example, (RECOMMENDED_COMPLETE, 7) sends UPDATE_TYPE "RECOMMENDED_COMPLETE" plus the
        // extra "RECOMMENDED_COMPLETE" = 7. Any other type is logged and sent with an empty type
        // and no id. A null type throws NullPointerException.
        Log.d(TAG, "Widget General update Requested");
        Intent widgetUpdateIntent = new Intent(WATCHAPPUPDATE_RECEIVER);
        String updateType = "";
        switch (type) {
           case RECOMMENDED_COMPLETE:
                Log.d(TAG, "notify completely update 'Recommended' section");
                updateType = WATCHAPPUPDATE_TYPE_RECOMMENDED_COMPLETE;
                widgetUpdateIntent.putExtra(WATCHAPPUPDATE_RECOMMENDED_COMPLETE_ID, completeID);
                break;
            case MYLIBRARY_COMPLETE:
                Log.d(TAG, "notify completely update 'My Library' section");
                updateType = WATCHAPPUPDATE_TYPE_MYLIBRARY_COMPLETE;
                widgetUpdateIntent.putExtra(WATCHAPPUPDATE_MYLIBRARY_COMPLETE_ID, completeID);
                break;
           default:
                Log.e(TAG, "unsupported update type! type = " + type);
                break;
            }
            // Sent for every type, including unsupported ones.
            widgetUpdateIntent.putExtra(WATCHAPPUPDATE_TYPE, updateType);
            context.sendBroadcast(widgetUpdateIntent);
        }
}
