/*
 * Keeps one process-wide record of the active account's last played item, so that a
 * resume-watching entry can be offered. init creates the single instance, and its constructor
 * starts a background read of the details last saved in FakeCover. reloadLastPlayBack parses the
 * per-user "itemId_licenseId[_path]" string and searches the given license list for a match. On a
 * match it copies the item's details, and then it either clears both stores if the license expired
 * or writes the details back to FakeCover if enough of the file is present. setLastPlayBackToZero
 * clears both stores and notifies the registered callbacks.
 */
package com.dalbevio.watch.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.watch.player.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class ResumeWatch {

    /**
     * Implemented by UI code that must drop its resume entry; setLastPlayBackToZero calls it after
     * clearing the stored playback.
     */
    public interface UpdateUINotifiyCallback{
        void onClearResumeWatch();
    }
	/**
	 * Only the keys matter and the values are always null. Weak keys let a callback that was never
	 * unregistered disappear once nothing else references it.
	 */
	private static WeakHashMap <UpdateUINotifiyCallback, Void> mUpdateNotifyObserverList = new WeakHashMap<UpdateUINotifiyCallback, Void>();

    
    private static final String TAG = ResumeWatch.class.getSimpleName();
    /**
     * Bundle key under which the background task records whether the saved item has enough data to
     * play.
     */
    private static final String RESMEWATCH_ISEXIST = "RESMEWATCH_ISEXIST";

	
	/**
	 * Single instance created by init; getInstance returns null until init has run.
	 */
	static private ResumeWatch mResumeWatch = null;

    private boolean mCanResume = false;

    private int mItemID = 0;
    private int mUserLicenseID = 0;
    private String mCategory = null;
    private String mType = null;
    private String mURL = null;
    private String mTitle = null;
    private String mFilePath = null;
    /**
     * License matched by reloadLastPlayBack. While it is non-null, the background preference load
     * leaves the fields alone.
     */
    private IUserLicensePresentation mIULP = null;
    private Context mContext = null;
    private FakeCover mFakeCover = null;
    
    private ResumeWatch(Context iContext) {
        mContext = iContext;
        // FakeCover must be assigned before the reload below, because the background task reads
        // from it.
        mFakeCover = FakeCover.getInstance(mContext);
        reloadLastPlayBackFromPreference();
    } 
    /**
     * Splits the saved string on "_". For example, "12_34" sets item 12 and license 34 and returns
     * true, while "12_34_/path" also sets mFilePath. Zero or negative ids still overwrite the
     * fields but return false. Any other part count leaves the fields untouched.
     */
    private boolean loadItemIDUserLicenseIDFromPreference(Context iContext, String iUserID) {
        boolean result = false;
        String playbackinfo = Utils.readLastPlayBackInfo(iContext, iUserID);
        if (playbackinfo != null) {
            String[] parsedString = playbackinfo.split("_");
            if (parsedString.length == 2) {
                mItemID = Integer.valueOf(parsedString[0]);
                mUserLicenseID = Integer.valueOf(parsedString[1]);
                if (mItemID > 0 && mUserLicenseID > 0) {
                    result = true;
                }
            }else if (parsedString.length == 3) {
                mItemID = Integer.valueOf(parsedString[0]);
                mUserLicenseID = Integer.valueOf(parsedString[1]);
                mFilePath = parsedString[2];
                if (mItemID > 0 && mUserLicenseID > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void setHaveResumeWatch(boolean iCanResume) {
        Log.d(TAG, "setHaveResumeWatch, canResume: "+ iCanResume);
        mCanResume = iCanResume;
    }
    
    /**
     * Returns the field as is, so callers get null before init.
     */
    public static ResumeWatch getInstance() {
        return (mResumeWatch != null)?mResumeWatch:null;
    }
    /**
     * Lazily creates the instance; the Context passed on later calls is ignored.
     */
    public static ResumeWatch init(Context iContext) {
        if (mResumeWatch == null) {
            mResumeWatch = new ResumeWatch(iContext);
        }
        return mResumeWatch;
    }

    
    /**
     * Needs a context, an active account and a non-null list; otherwise resume is disabled. mIULP
     * is not cleared first, so if nothing matches, an earlier match is kept and used below.
     */
    public void reloadLastPlayBack(ArrayList<IUserLicensePresentation> iAllIULP) {
        Log.d(TAG, "reloadLastPlayBack");
        if (mContext != null && CommonUtils.getActiveAccount(mContext) != null && iAllIULP != null ) {
            String tUser;
            if (CommonUtils.getActiveAccount(mContext) != null) {
                tUser = CommonUtils.getActiveAccount(mContext).name;
            }else{
                tUser = null;
            }
            if (loadItemIDUserLicenseIDFromPreference(mContext, tUser)) {
                // Stops at the first match. A top-level license is checked before its children,
                // and children are searched only when the entry has both an item and a child list.
                for (IUserLicensePresentation eachiulp : iAllIULP) {
                    if (eachiulp.getItemId() == mItemID && eachiulp.getUserLicenseId() == mUserLicenseID) {
                        mIULP = eachiulp;
                        break;
                    }
                    boolean isfound = false;
                    if (eachiulp.getItem() != null && eachiulp.getChildren() != null) {
                        List<IUserLicensePresentation> tchildIULPList = eachiulp.getChildren();
                        for (IUserLicensePresentation childIULP:tchildIULPList) {
                            if (childIULP.getItem() != null) {
                                if (childIULP.getItemId() == mItemID && childIULP.getUserLicenseId() == mUserLicenseID) {
                                    mIULP = childIULP;
                                    isfound = true;
                                    break;
                                }
                            }
                        }
                    }else if (eachiulp.getItem() != null && eachiulp.getItem().getVideoType() == IItem.videoType.tv) {
                         if (eachiulp.getItemId() == mItemID && eachiulp.getUserLicenseId() == mUserLicenseID) {
                             if (!eachiulp.getItem().getType().equalsIgnoreCase("tv_season")) {
                                 mIULP = eachiulp;
                                 break;
                             }
                         }
                    }
                    if (isfound) {
                        break;
                    }
                }                
                // The item id is re-read from the item itself, and the license id from the matched
                // license.
                if (mIULP != null) {
                    mTitle = mIULP.getItem().getTitle();
                    mCategory = mIULP.getItem().getCategory();
                    mType = mIULP.getItem().getType();
                    mItemID = mIULP.getItem().getId();
                    mUserLicenseID = mIULP.getUserLicenseId();
                    mURL = mIULP.getItem().getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry());
                    boolean tCanPlay = ItemUtil.isMinFileSizeForPlaybackReached(mContext ,mItemID, mUserLicenseID);
                    // Expiry is checked before size, so an expired license erases the stored
                    // record even if its file is large enough to play.
                    boolean isExpired = ItemUtil.isExpired(mContext , mIULP.getUserLicense());
                    if (isExpired) {
                        setHaveResumeWatch(false);
                        setLastPlayBackToZero();
                        return;
                    }
                    // Saving to FakeCover lets the constructor's background load restore this
                    // entry on a later start without needing the license list.
                    if (tCanPlay) {
                        setHaveResumeWatch(true);
                        writeInFakeCoverPref();
                        return;
                    }else{
                        Log.w(TAG, "ResumeWatch, size is too small to play");
                    }
                    // Too little data: resume is disabled, but the stored record is kept for
                    // later.
                    setHaveResumeWatch(false);
                }
            }else{
                setHaveResumeWatch(false);
            }
        }else{
            Log.e(TAG, "mContext== null || CommonUtils.getActiveAccount(mContext) == null || alliulp == null");
            setHaveResumeWatch(false);
        }
    }
    /**
     * The key strings must match those read in reloadLastPlayBackFromPreference, or the saved
     * entry cannot be restored.
     */
    private void writeInFakeCoverPref(){
        Log.d(TAG, "ResumeWatch, writeInFakeCoverPref");
        Bundle bundle = new Bundle();
        bundle.putInt("RESUMEWATCH_ITEMID", mItemID);
        bundle.putInt("RESUMEWATCH_USERLICENSEID", mUserLicenseID);
        bundle.putString("RESUMEWATCH_TITLE", mTitle);
        bundle.putString("RESUMEWATCH_CATEGORY", mCategory);
        bundle.putString("RESUMEWATCH_TYPE", mType);
        bundle.putString("RESUMEWATCH_URL", mURL);
        mFakeCover.setFakeCoverParmForResumeWatch(bundle);
    }
    
    /**
     * The FakeCover read and the file-size check run in doInBackground. The fields change only in
     * onPostExecute, on the main thread.
     */
    private void reloadLastPlayBackFromPreference() {
        Log.d(TAG, "reloadLastPlayBackFromPreference");
        if (CommonUtils.getActiveAccount(mContext) != null && mContext != null) {
            new AsyncTask<Void, Void, Bundle>() {
                @Override
                protected Bundle doInBackground(Void... params) {
                    Bundle bundle = mFakeCover.getFakeCoverParmForResumeWatch();
                    // Missing keys default to -1, which skips the size check. RESMEWATCH_ISEXIST
                    // then stays unset and reads back as false.
                    int itemid = bundle.getInt("RESUMEWATCH_ITEMID", -1);
                    int userLicenseID = bundle.getInt("RESUMEWATCH_USERLICENSEID", -1);
                    Log.d(TAG, String.format("item id %d, userlicseid %d", itemid,  userLicenseID));
                    boolean tCanPlay = false;

                    if (itemid > 0 && userLicenseID > 0) {
                        // Any exception from the size check counts as not playable. The finally
                        // block records the flag either way.
                        try {
                            tCanPlay = ItemUtil.isMinFileSizeForPlaybackReached(mContext ,itemid, userLicenseID);
                        } catch (Exception e) {
                            tCanPlay = false;
                            e.printStackTrace();
                        }finally
                        {
                            bundle.putBoolean(RESMEWATCH_ISEXIST, tCanPlay);
                        }
                    }
                    return bundle;
                }

                @Override
                protected void onPostExecute(Bundle bundle) {
                    Log.d(TAG, "Init, onPostExecute");
                    // If reloadLastPlayBack already matched a license, its fresher data is kept
                    // rather than overwritten by the saved bundle.
                    if (mIULP == null) {
                        mTitle = bundle.getString("RESUMEWATCH_TITLE"); 
                        mCategory = bundle.getString("RESUMEWATCH_CATEGORY"); 
                        mType = bundle.getString("RESUMEWATCH_TYPE"); 
                        mItemID = bundle.getInt("RESUMEWATCH_ITEMID"); 
                        mUserLicenseID = bundle.getInt("RESUMEWATCH_USERLICENSEID");
                        mURL =  bundle.getString("RESUMEWATCH_URL");
                        if (bundle.getBoolean(RESMEWATCH_ISEXIST)) {
                            setHaveResumeWatch(true);
                        }else{
                            setHaveResumeWatch(false);
                        }
                    }else{
                        Log.d(TAG, "mIULP is not null");
                    }
                }            
            }.execute();
        }else{
            Log.e(TAG, "CommonUtils.getActiveAccount(mContext) == null || mContext== null");
            setHaveResumeWatch(false);
        }
    }
    public boolean isResumeWatchAvailable() {
        return mCanResume;
    }
     
    public int getItemId(){
        return mItemID;
    }
    public String getType(){
        return mType;
    }
    public String getCategory(){
        return mCategory;
    }
    public String getTitle()
    {
        return mTitle;
    }

    public String getURL(){
        return mURL;
    }
    public String getFilePath()
    {
        return mFilePath;
    }
    
    /**
     * Does nothing without a context and an active account, and callbacks are not notified in that
     * case. Zero ids are written because the loader rejects ids that are not positive.
     */
    public void setLastPlayBackToZero() { 
        if (mContext != null && CommonUtils.getActiveAccount(mContext) != null ) {
            setHaveResumeWatch(false);
            mFakeCover.clearFakeCoverParmForResumeWatch();
            String tUser;
            if (CommonUtils.getActiveAccount(mContext) != null) {
                tUser = CommonUtils.getActiveAccount(mContext).name;
            }else{
                tUser = null;
            }
            Utils.writeLastPlayBackInfo(mContext, tUser, 0, 0);
            // Callbacks must not register or unregister during this loop, since changing the map
            // while iterating its key set throws ConcurrentModificationException.
            for (UpdateUINotifiyCallback callback : mUpdateNotifyObserverList.keySet()) {
            	callback.onClearResumeWatch();
            }
        }
    } 
	
	/**
	 * Null is ignored, and registering the same callback twice keeps one entry.
	 */
	public void registerOnDataChangeListner(UpdateUINotifiyCallback iCallback){
		if(iCallback != null){
			mUpdateNotifyObserverList.put(iCallback, null);
		}
	}
	
	/**
	 * Removing a callback that was never registered does nothing.
	 */
	public void unRegisterOnDataChangeListner(UpdateUINotifiyCallback iCallback){
		if(iCallback != null && mUpdateNotifyObserverList.containsKey(iCallback)){
			mUpdateNotifyObserverList.remove(iCallback);
		}
	}

}
