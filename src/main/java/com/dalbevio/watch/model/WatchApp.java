/*
 * Tracks every activity that is alive so that all of them can be closed together, and holds the
 * logout flag. Registering the lifecycle callbacks in onCreate means that each activity is added
 * when it is created and removed when it is destroyed. closeActivitiesWhenChangedTerritory relies
 * on that list to finish everything.
 */
package com.dalbevio.watch.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the list of live activities so that a change of territory can close
 * them all, and the logout flag Main sets.
 */
public class WatchApp extends Application {

    /** Set by Main when it is started with the "IsLogout" extra. */
    public static boolean mIsLogout = false;

    /**
     * Static and shared by the whole process; it is filled and emptied only by the lifecycle
     * callbacks registered below.
     */
    private static final List<Activity> sActivities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Only creation and destruction matter here, so the other callbacks are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * The store's catalog, licences and EULA belong to the old territory, so every live activity,
     * the calling one included, is finished.
     */
    public static void closeActivitiesWhenChangedTerritory(Activity activity) {
        // The loop runs over a copy, so removals made by onActivityDestroyed cannot disturb the
        // iteration.
        for (Activity live : new ArrayList<Activity>(sActivities)) {
            live.finish();
        }
        // The caller is finished even when it is not in the tracked list.
        activity.finish();
    }
}
