/*
 * Turns app-wide events into content change notifications for a widget: onReceive keeps the
 * Context it is given and then passes the intent to the base EventReceiver, and each overridden
 * event hook calls notifyChange on one of three content URIs. Logout, app mode, EULA and territory
 * events signal the config URI, catalog changes signal the recommended URI, and completed
 * downloads and license changes signal the my-library URI. Every hook reads the shared mContext
 * field rather than its own context argument. A hook only sends its notification after onReceive
 * has stored a non-null context; until then it only logs.
 */
package com.dalbevio.watch.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalbevio.sdjcore.recivers.EventReceiver;

public class WidgetEventReceiver extends EventReceiver {
    private final static String TAG = WidgetEventReceiver.class.getSimpleName();

    /**
     * notifyChange is called with a null observer, so no registered observer of a URI is excluded
     * from the notice; observers tell events apart only by which of these three URIs changed.
     */
    private final static Uri URI_RECOMMENDED_CHANGE = Uri.parse("content://com.dalbevio.watchapp.widget/updateRecommended");
    private final static Uri URI_MYLIBRARY_CHANGE = Uri.parse("content://com.dalbevio.watchapp.widget/updateMyLibrary");
    private final static Uri URI_CONFIG_CHANGE = Uri.parse("content://com.dalbevio.watchapp.widget/updateConfig");


    /**
     * Context kept from the last onReceive() call, used by the event handlers.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        /**
         * Save valid Context object
         */
        if ( context != null ) {
            Log.d(TAG, "Keep context object");
            mContext = context;
        }

        // The context is stored before delegating, so any hook reached during this call reads the
        // current context rather than the one from the previous broadcast.
        super.onReceive(context, intent);
    }


    @Override
    protected void onAccountLogout(Context conext, Intent intent) {
        Log.d(TAG, "onAccountLogout()");
        Log.d(TAG, String.format("mContext != null? %s, getContentResolver != null? %s",
                mContext != null,
                mContext == null? "NULL" : mContext.getContentResolver() != null ));

        if ( mContext != null && mContext.getContentResolver() != null ) {
            Log.d(TAG, "Send broadcast to nofiy user have been logged out");
            mContext.getContentResolver().notifyChange(URI_CONFIG_CHANGE, null);
        }
    }

    @Override
    protected void onAppModeChanged(Context conext, Intent intent) {
        Log.d(TAG, "onAppModeChanged()");
        Log.d(TAG, String.format("mContext != null? %s, getContentResolver != null? %s",
                mContext != null,
                mContext == null? "NULL" : mContext.getContentResolver() != null ));

        if ( mContext != null && mContext.getContentResolver() != null ) {
            Log.d(TAG, "Send broadcast to nofiy the mode of Watch have been changed");
            mContext.getContentResolver().notifyChange(URI_CONFIG_CHANGE, null);
        }
    }

    @Override
    protected void onCatalogChanged(Context conext, Intent intent) {
        Log.d(TAG, "onCatalogChanged()");
        Log.d(TAG, String.format("mContext != null? %s, getContentResolver != null? %s",
                mContext != null,
                mContext == null? "NULL" : mContext.getContentResolver() != null ));

        if ( mContext != null && mContext.getContentResolver() != null ) {
            Log.d(TAG, "Send broadcast to nofiy catalog DB have been changed");
            // Catalog changes go to the recommended URI, not the config URI, so observers of the
            // recommended list reload while config observers stay untouched.
            mContext.getContentResolver().notifyChange(URI_RECOMMENDED_CHANGE, null);
        }
    }

    @Override
    protected void onDownloadCompleted(Context conext, Intent intent) {
        Log.d(TAG, "onDownloadCompleted()");
        Log.d(TAG, String.format("mContext != null? %s, getContentResolver != null? %s",
                mContext != null,
                mContext == null? "NULL" : mContext.getContentResolver() != null ));

        if ( mContext != null && mContext.getContentResolver() != null ) {
            Log.d(TAG, "Send broadcast to nofiy some videos have been downloaded");
            // Completed downloads signal the my-library URI, the same one that license changes
            // use.
            mContext.getContentResolver().notifyChange(URI_MYLIBRARY_CHANGE, null);
        }
    }

    @Override
    protected void onEulaAccepted(Context conext, Intent intent) {
        Log.d(TAG, "onEulaAccepted()");
        Log.d(TAG, String.format("mContext != null? %s, getContentResolver != null? %s",
                mContext != null,
                mContext == null? "NULL" : mContext.getContentResolver() != null ));

        if ( mContext != null && mContext.getContentResolver() != null ) {
            Log.d(TAG, "Send broadcast to nofiy EULA have been changed");
            mContext.getContentResolver().notifyChange(URI_CONFIG_CHANGE, null);
        }
    }

    @Override
    protected void onTerritoryChanged(Context conext, Intent intent) {
        Log.d(TAG, "onTerritoryChanged()");
        Log.d(TAG, String.format("mContext != null? %s, getContentResolver != null? %s",
                mContext != null,
                mContext == null? "NULL" : mContext.getContentResolver() != null ));

        if ( mContext != null && mContext.getContentResolver() != null ) {
            Log.d(TAG, "Send broadcast to nofiy territory have been changed");
            mContext.getContentResolver().notifyChange(URI_CONFIG_CHANGE, null);
        }
    }

    @Override
    protected void onUserLicensesChanged(Context conext, Intent intent) {
        Log.d(TAG, "onUserLicensesChanged()");
        Log.d(TAG, String.format("mContext != null? %s, getContentResolver != null? %s",
                mContext != null,
                mContext == null? "NULL" : mContext.getContentResolver() != null ));

        if ( mContext != null && mContext.getContentResolver() != null ) {
            Log.d(TAG, "Send broadcast to nofiy user license have been changed");
            // License changes share the my-library URI with downloads, so an observer of that URI
            // cannot tell which of the two events caused the notice.
            mContext.getContentResolver().notifyChange(URI_MYLIBRARY_CHANGE, null);
        }
    }
}
