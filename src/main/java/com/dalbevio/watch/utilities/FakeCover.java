/*
 * Keeps one shared holder of cover data: preload path and thumbnail, movie, TV and download cover
 * URLs, plus resume-watch parameters. Movie and TV URLs and the resume-watch values are also
 * written to a private SharedPreferences file named "FakeCover". Building the single instance
 * starts background reads of the stored movie and TV URLs. Callers must go through init or
 * getInstance with a Context before using any other member, and covers read back as null until
 * those reads finish.
 */
package com.dalbevio.watch.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

public class FakeCover {
    /**
     * Default returned for absent preference strings; loaders compare it ignoring case, so a
     * stored "NULL" also counts as no value.
     */
    public static final String NONE = "null";

    private static final String mPreferenceName = "FakeCover";
    /**
     * Created on the first getInstance call and never cleared here, so every later caller gets the
     * same object.
     */
    private static FakeCover mFakeCover = null;

    private static final String MYMOVIE_COVER_OWNERITEMTHUMBNAILPATH = "MYMOVIE_COVER_OWNERITEMTHUMBNAILPATH";
    private static final String MYTV_COVER_OWNERITEMTHUMBNAILPATH = "MYTV_COVER_OWNERITEMTHUMBNAILPATH";
    private static final String DOWNLOADING_COVER_OWNERITEMTHUMBNAILPATH = "DOWNLOADING_COVER_OWNERITEMTHUMBNAILPATH";

    /**
     * Public because the same keys name the entries in the Bundle passed to
     * setFakeCoverParmForResumeWatch and the entries in preferences.
     */
    public static final String RESUMEWATCH_ITEMID = "RESUMEWATCH_ITEMID";
    public static final String RESUMEWATCH_USERLICENSEID = "RESUMEWATCH_USERLICENSEID";
    public static final String RESUMEWATCH_TITLE = "RESUMEWATCH_TITLE";
    public static final String RESUMEWATCH_TYPE = "RESUMEWATCH_TYPE";
    public static final String RESUMEWATCH_CATEGORY = "RESUMEWATCH_CATEGORY";
    public static final String RESUMEWATCH_URL = "RESUMEWATCH_URL";

    private static String TAG = FakeCover.class.getSimpleName();
    SharedPreferences mSharedPreference = null;

    private Context mContext = null;

    private String mPreloadedFilePath = null;
    private String mPreloadedThumbnail = null;

    private String mMovieCoverURL = null;
    private String mTVCoverURL = null;
    private String mDownloadCoverURL = null;

    /**
     * Both loads run as AsyncTasks, so the constructor returns before the stored URLs are in
     * memory.
     */
    private FakeCover(Context aContext) {
        mContext = aContext;
        mSharedPreference = aContext.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        loadURLForMyMovieFromPref();
        loadURLForMyTvFromPref();
    }

    /**
     * Only forces creation, so the stored cover reads can start early.
     */
    public static void init(Context aContext) {
        getInstance(aContext);
    }

    /**
     * Only the first caller's Context is kept; later contexts are ignored once the instance
     * exists.
     */
    public static FakeCover getInstance(Context aContext) {
        if (mFakeCover == null) {
            mFakeCover = new FakeCover(aContext);
        }
        return mFakeCover;
    }

    public void setPreloadCover(String aFilePath, String aThumbnailUrl) {
        mPreloadedFilePath = aFilePath;
        mPreloadedThumbnail = aThumbnailUrl;
    }

    public String getPreloadFilePath() {
        return mPreloadedFilePath;
    }

    public String getPreloadThumbnail() {
        return mPreloadedThumbnail;
    }

    public boolean getIsPreloadExist() {
        boolean tIsPreloadExist = false;
        // Either value alone is enough; both must be null for this to report false.
        if (mPreloadedFilePath != null || mPreloadedThumbnail != null) {
            tIsPreloadExist = true;
            Log.d(TAG, "Preload exist");
        }
        return tIsPreloadExist;
    }

    /**
     * Updates memory at once, and apply writes the preference asynchronously; a null URL removes
     * the stored key, as Editor.putString treats null like remove.
     */
    public void setMyMovieCoverURL(final String aURL) {
        mMovieCoverURL = aURL;
        SharedPreferences.Editor tPrefEditor = mSharedPreference.edit();
        tPrefEditor.putString(MYMOVIE_COVER_OWNERITEMTHUMBNAILPATH, aURL);
        tPrefEditor.apply();
    }

    public String getOMyMovieCoverURL() {
        return mMovieCoverURL;
    }

    public boolean getIsMyMovieCoverExist() {
        return mMovieCoverURL != null;
    }

    private void loadURLForMyMovieFromPref() {
        // Without an active account nothing is loaded, and the movie URL stays null until it is
        // set.
        if (CommonUtils.getActiveAccount(mContext) == null) {
            Log.e(TAG, "CommonUtils.getActiveAccount(mContext) == null");
            return;
        }
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... aParams) {
                // getString returns NONE if there is no value for MYMOVIE_COVER_OWNERITEMTHUMBNAILPATH
                return mSharedPreference.getString(MYMOVIE_COVER_OWNERITEMTHUMBNAILPATH, NONE);
            }

            @Override
            protected void onPostExecute(String aResult) {
                // The null check keeps a URL set while the read was running. For example, if
                // setMyMovieCoverURL("b") runs before a stored "a" comes back, "b" stays.
                if (!aResult.equalsIgnoreCase(NONE) && mMovieCoverURL == null) {
                    mMovieCoverURL = aResult;
                }
            }
        }.execute();
    }

    // MY TV
    public void setMyTvCoverURL(final String aURL) {
        mTVCoverURL = aURL;
        SharedPreferences.Editor tPrefEditor = mSharedPreference.edit();
        tPrefEditor.putString(MYTV_COVER_OWNERITEMTHUMBNAILPATH, aURL);
        tPrefEditor.apply();
    }

    public String getMyTvCoverURL() {
        return mTVCoverURL;
    }

    public boolean getIsMyTvCoverExist() {
        return mTVCoverURL != null;
    }

    private void loadURLForMyTvFromPref() {
        // Same rule as the movie loader: no active account means no read.
        if (CommonUtils.getActiveAccount(mContext) == null) {
            Log.e(TAG, "CommonUtils.getActiveAccount(mContext) == null");
            return;
        }
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... aParams) {
                // getString returns NONE if there is no value for MYTV_COVER_OWNERITEMTHUMBNAILPATH
                return mSharedPreference.getString(MYTV_COVER_OWNERITEMTHUMBNAILPATH, NONE);
            }

            @Override
            protected void onPostExecute(String aResult) {
                // Keeps a TV URL set during the read instead of replacing it with the stored one.
                if (!aResult.equalsIgnoreCase(NONE) && mTVCoverURL == null) {
                    mTVCoverURL = aResult;
                }
            }
        }.execute();
    }

    // MY PHONE
    public void setDownloadingCoverURL(String aOwnerItemThumbnailPath) {
        // Held in memory only, unlike the movie and TV covers, so it is not read back on a new
        // instance.
        mDownloadCoverURL = aOwnerItemThumbnailPath;
    }

    public String getDownloadCoverURL() {
        return mDownloadCoverURL;
    }

    public boolean getIsDownloadingCoverExist() {
        return mDownloadCoverURL != null;
    }

    public void setFakeCoverParmForResumeWatch(Bundle aBundle) {
        // Missing Bundle entries come through as 0 for ints and null for strings; a null string
        // removes that key from preferences.
        SharedPreferences.Editor tPrefEditor = mSharedPreference.edit();
        tPrefEditor.putInt(RESUMEWATCH_ITEMID, aBundle.getInt(RESUMEWATCH_ITEMID));
        tPrefEditor.putInt(RESUMEWATCH_USERLICENSEID, aBundle.getInt(RESUMEWATCH_USERLICENSEID));
        tPrefEditor.putString(RESUMEWATCH_TITLE, aBundle.getString(RESUMEWATCH_TITLE));
        tPrefEditor.putString(RESUMEWATCH_TYPE, aBundle.getString(RESUMEWATCH_TYPE));
        tPrefEditor.putString(RESUMEWATCH_CATEGORY, aBundle.getString(RESUMEWATCH_CATEGORY));
        tPrefEditor.putString(RESUMEWATCH_URL, aBundle.getString(RESUMEWATCH_URL));
        tPrefEditor.apply();
    }

    public Bundle getFakeCoverParmForResumeWatch() {
        // Absent entries come back as 0 for the two ints and NONE for the four strings, so callers
        // must check for those values.
        Bundle tReturnBundle = new Bundle();
        if (mSharedPreference != null) {
            tReturnBundle.putInt(RESUMEWATCH_ITEMID, mSharedPreference.getInt(RESUMEWATCH_ITEMID, 0));
            tReturnBundle.putInt(RESUMEWATCH_USERLICENSEID, mSharedPreference.getInt(RESUMEWATCH_USERLICENSEID, 0));
            tReturnBundle.putString(RESUMEWATCH_TITLE, mSharedPreference.getString(RESUMEWATCH_TITLE, NONE));
            tReturnBundle.putString(RESUMEWATCH_TYPE, mSharedPreference.getString(RESUMEWATCH_TYPE, NONE));
            tReturnBundle.putString(RESUMEWATCH_CATEGORY, mSharedPreference.getString(RESUMEWATCH_CATEGORY, NONE));
            tReturnBundle.putString(RESUMEWATCH_URL, mSharedPreference.getString(RESUMEWATCH_URL, NONE));
        }
        return tReturnBundle;
    }

    public void clearFakeCoverParmForResumeWatch() {
        // An empty Bundle stores 0 for both ints and removes the string keys, so a later read
        // returns NONE for each of them.
        setFakeCoverParmForResumeWatch(new Bundle());
    }
}
