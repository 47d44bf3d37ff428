/*
 * Opens DRM-protected media through the DRM client, works out the path the player should read it
 * from, and runs the license-acquisition flow with dialogs when opening fails. The host calls
 * getFusePath, which canonicalizes the PlayerData filename, opens the content and sets a play
 * intent; if that throws, initDrmFile either queues an error dialog or calls acquireLicense.
 * acquireLicense tells the host to hold off, shows a rental or no-network dialog, or goes straight
 * to acquireLicenseProceed, which reads URL sidecar files and queues GET_LICENSE. Dialogs and the
 * license getter are all created on DialogHandler, which runs on the main looper, and results
 * reach the host as HANDLER_CB_* messages. After release the context and handlers are null, so
 * most paths return early.
 */
package com.dalbevio.watch.player.DRM;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.brivolor.drm.api.DxDrmClient;
import com.brivolor.drm.api.DxDrmFile;
import com.brivolor.drm.api.EDxConsumptionEvent;
import com.brivolor.drm.api.EDxDrmStatus;
import com.brivolor.drm.api.EDxIntent;
import com.brivolor.drm.api.EDxTextAttribute;
import com.brivolor.drm.api.exceptions.DrmException;
import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;
import com.brivolor.drm.api.exceptions.DrmNotProtectedException;
import com.htc.app.HtcProgressDialog;
import com.htc.widget.HtcAlertDialog;
import com.dalbevio.engine.datatypes.UserLicense;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.watch.R;
import com.dalbevio.watch.player.MessageFactory;
import com.dalbevio.watch.player.PlayerData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.HashMap;

/**
 * Holds one open DRM file at a time in mDrmFile, plus the canonical path, user license id and
 * player data needed to restart the license flow from dialog buttons and license results.
 */
public class DxDRMManager {
    private static final String TAG = "WatchDxDRMManager";
    private DxDrmFile mDrmFile = null;
    /**
     * One-element arrays act as out parameters: getCurrentMaxProtectionLevel writes each level
     * into index 0.
     */
    private long[] mlAudioCompressedLevel = new long[] { 0 };
    private long[] mlAudioUncompressedLevel = new long[] { 0 };
    private long[] mlVideoCompressedLevel = new long[] { 0 };
    private long[] mlVideoUncompressedLevel = new long[] { 0 };
    private long[] mlVideoAnalogLevel = new long[] { 0 };
    /**
     * Set when opening failed with the secure-clock access message; a later
     * DX_ERROR_CANNOT_ACQUIRE_RIGHTS result then becomes a retry instead of an error dialog, and
     * every license result clears it.
     */
    private boolean mbClockNotSet = false;
    /**
     * Guards setIntent so the play intent is set at most once per opened file;
     * terminateConsumptionObject clears it.
     */
    private boolean mIntentWasSet;
    /**
     * Canonical path written by getFusePath and acquireLicenseProceed; the sidecar file names and
     * the license getter are built from it, so getFusePath must run before the license flow.
     */
    private String mFile;
    /**
     * A value of -1 skips the rental check in acquireLicense.
     */
    private int mUserLicenseId;
    private Context mContext = null;
    private PlayerData mData = null;
    private Handler mCallBackHandler = null;
    /**
     * The getter started by the latest GET_LICENSE message; acquireLicenseProceed detaches it
     * before starting another.
     */
    private PlayReadyLicenseGetter mLicenseGetter = null;
    
    /**
     * the callback to host
     */
    public static final int HANDLER_CB_TRY_AGAIN = 0xCC88;
    /**
     * Host callback codes are consecutive from HANDLER_CB_TRY_AGAIN, so they must stay distinct
     * from any other codes the host handler receives.
     */
    public static final int HANDLER_CB_GET_LICENSE_SUCCESS = HANDLER_CB_TRY_AGAIN + 1;
    public static final int HANDLER_CB_CANCEL = HANDLER_CB_TRY_AGAIN + 2;
    public static final int HANDLER_CB_BLOCK_RENTAL_DIALOG = HANDLER_CB_TRY_AGAIN + 3;
    
    /**
     * MSG CODE IN Dialog Handler
     */
    private final int DIALOG_RENTAIL = 900;
    /**
     * Dialog codes are only posted to mDialogHandler and never reach the host handler.
     */
    private final int DIALOG_NETWORK_ERROR = 901;
    private final int DIALOG_REMOVE_LICENSE = 902;
    private final int DIALOG_GET_LICENSE_FAILED = 903;
    private final int DIALOG_PROGRESS_DOWNLOADING_LICENSE = 904;
    private final int DIALOG_PROGRESS_DISMISS = 905;
    private final int GET_LICENSE = 906;
    
    private HtcAlertDialog mErrorDialog = null;
    private HtcProgressDialog mProgressDialog = null;
    private DialogHandler mDialogHandler = null;
    
    /**
     * @param cmdID callback message code
     * @return name of the callback message
     */
    public static String getCallBackString(int cmdID)
    {
        // Codes outside the four callbacks fall through to this default name; the result is only
        // for logging.
        String str = "UNKNOW";
        switch(cmdID)
        {
            case HANDLER_CB_TRY_AGAIN:
                str = "HANDLER_CB_TRY_AGAIN";
                break;
            case HANDLER_CB_GET_LICENSE_SUCCESS:
                str = "HANDLER_CB_GET_LICENSE_SUCCESS";
                break;
            case HANDLER_CB_CANCEL:
                str = "HANDLER_CB_CANCEL";
                break;
            case HANDLER_CB_BLOCK_RENTAL_DIALOG:
                str = "HANDLER_CB_BLOCK_RENTAL_DIALOG";
                break;
            default:
                break;
        }
        
        return str;
    }
    
    /**
     * Constructor for DxDRMManager
     * @param context will be used to get license service
     * @param handler to do callback to host
     */
    public DxDRMManager(Context context, Handler handler)
    {
        mContext = context;
        mCallBackHandler = handler;
        // Without player data, getFusePath and acquireLicense would dereference null, so
        // setPlayerData must be called before either.
        mData = null;
        // DialogHandler binds to the main looper, so dialogs are built on the UI thread even when
        // this object is used from a worker thread.
        mDialogHandler = new DialogHandler();
    }

    /**
     * Constructor for DxDRMManager
     * @param context will be used to get license service
     * @param handler to do callback to host
     * @param data PlayerData
     */
    public DxDRMManager(Context context, Handler handler, PlayerData data)
    {
        mContext = context;
        mCallBackHandler = handler;
        mData = data;
        mDialogHandler = new DialogHandler();
    }
    
    /**
     * release DxDRMManager, release handler & context
     */
    public void release()
    {
        if(mDialogHandler != null)
        {
            // Drops queued dialog requests. GET_LICENSE is not removed here, but DialogHandler
            // ignores every message once mContext is null.
            mDialogHandler.removeMessages(DIALOG_GET_LICENSE_FAILED);
            mDialogHandler.removeMessages(DIALOG_NETWORK_ERROR);
            mDialogHandler.removeMessages(DIALOG_PROGRESS_DISMISS);
            mDialogHandler.removeMessages(DIALOG_PROGRESS_DOWNLOADING_LICENSE);
            mDialogHandler.removeMessages(DIALOG_REMOVE_LICENSE);
            mDialogHandler.removeMessages(DIALOG_RENTAIL);
            // With the handler gone, sendMsgToDialogHandler becomes a no-op.
            mDialogHandler = null;
        }
        mContext = null;
        mCallBackHandler = null;
        mData = null;
    }

    /**
     * update player data
     * @param data PlayerData
     */
    public void setPlayerData(PlayerData data)
    {
        mData = data;
    }
    
    
    /**
     * Reports the video uncompressed level read at the last successful open, or 0 after
     * getFusePath reset it and the content was unprotected or failed to open.
     */
    public long getVideoUnCompressedLevel() {
        return mlVideoUncompressedLevel[0];
    }
    
    
    /**
     * initialize DRM
     * @return fuse path or file path
     */
    public String getFusePath() 
    {
        // Cleared first so an unprotected or failing file does not report the level of a
        // previously opened one.
        mlVideoUncompressedLevel[0] = 0;
        mFile = mData.getFilename();
        // resolve the file name to its canonical path
        try
        {
            // The canonical path is used both for the fuse path and for the sidecar files read by
            // acquireLicenseProceed; if it cannot be resolved, null is returned before any DRM
            // state changes.
            mFile = new File(mFile).getCanonicalPath();
        }
        catch(Exception e)
        {
            Log.e("WatchDxDRMManager", "getCanonicalPath Fail");
            return null;
        }
        mUserLicenseId = mData.getUserLicenseId();
        
        Log.d(TAG, "getFusePath() = " + mFile);
        // True also for unprotected content, in which case mDrmFile stays null.
        boolean isSuccess = initDrmFile(mFile);
        String fusePath, extension;

        if (!isSuccess) 
        {
            // Closes anything half-opened; initDrmFile may already have queued an error dialog or
            // started the license flow, and the caller gets null.
            deInitDrm();
        }
        else
        {
            if (mDrmFile != null) 
            {
                Log.e(TAG, "DRM != null");
                String mimeType = mDrmFile.getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE);
                // Unknown or null MIME types give a null extension.
                extension = getExtensionForMimeType(mimeType);

                if (extension == null) 
                {
                    // With no known extension the fuse path is just the prefix plus the file path.
                    fusePath = "/data/DxDrm/fuse" + mFile;
                }
                else 
                {
                	extension = extension.toLowerCase();
                	// For /sdcard/a.pyv with MIME type video/x-ms-wmv, the map gives "WMV", and
                	// the result is "/data/DxDrm/fuse/sdcard/a.pyv?.wmv".
                	fusePath = "/data/DxDrm/fuse" + mFile + "?." + extension;
                }

                Log.e(TAG, "return " + fusePath);
            }
            else 
            {
                Log.e(TAG, "DRM == null return" + mFile);
                // Unprotected content is played straight from its canonical path.
                fusePath = mFile;
            }

            return fusePath;
        }
        
        return null;
    }

    public void deInitDrm() 
    {
        terminateConsumptionObject(true);
    }
    
    
    //**************************************************************************
    // private functions
    //**************************************************************************

    private boolean initDrmFile(String file) 
    {
        try
        {
            // Any checked failure from opening ends up in one of the catches below, and each one
            // returns false.
            InitConsumptionObject(file);
        } 
        catch(AccessControlException ace)
        {
            try
            {
                Log.w(TAG, "AccessControlException msg = " + ace.getMessage());
                String simpleMessage = "Secure Clock not set"
                        + " DX_ERROR_SECURE_CLOCK_IS_NOT_SET";
                // If the exception has no message, the resulting exception is caught below and the
                // flag stays false; license acquisition starts either way.
                if (ace.getMessage().equalsIgnoreCase(simpleMessage))
                {
                    mbClockNotSet = true;
                }
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
            
            acquireLicense();
            
            return false;
        } 
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        } 
        catch(DrmException de)
        {
            EDxDrmStatus status = de.getResult();

            // Only an uninitialized engine and clock or storage errors get their own dialogs;
            // every other status starts the license flow.
            switch(status) 
            {
                case DX_ERROR_NOT_INITIALIZED:
                    sendMsgToDialogHandler("DRM engine is not initialized", DIALOG_GET_LICENSE_FAILED);
                    break;
                case DX_ERROR_SECURE_CLOCK_IS_NOT_SET:
                case DX_ERROR_SECURE_STORAGE_IS_CORRUPTED:
                    if (mContext != null) 
                    {
                        // With no context no dialog is queued, so the caller only sees the null
                        // path.
                        sendMsgToDialogHandler(mContext.getString(R.string.player_PVMFErrDrmLicenseStoreCorrupt), DIALOG_REMOVE_LICENSE);
                    }
                    break;
                default:
                    acquireLicense();
                    break;
            }
            
            return false;
        } 
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        } 
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    private void InitConsumptionObject(String path) 
        throws AccessControlException, DrmException, FileNotFoundException, IOException, Exception 
    {
        try 
        {
            // Closes any previously opened file and clears mIntentWasSet, so reopening, or opening
            // another file, starts from a clean state.
            terminateConsumptionObject(true);
            Log.e(TAG, "InitConsumptionObject " + path);
            DxDrmClient drmClient = DxDrmClient.getDxDrmClient();
            mDrmFile = drmClient.openDrmContent(path);
            // Runs before reading protection levels; an access failure here propagates and the
            // levels are not read.
            setIntent();

            if (mDrmFile != null) 
            {
                // Fills all five level arrays in place.
                mDrmFile.getCurrentMaxProtectionLevel(mlAudioCompressedLevel, mlAudioUncompressedLevel, mlVideoCompressedLevel, mlVideoUncompressedLevel, mlVideoAnalogLevel);
            } 
            else 
            {
                Log.e(TAG, "mDrmFile is null, " + path);
            }

            Log.d(TAG, "mDrmFile " + mDrmFile);
        }
        catch(DrmNotProtectedException dnpe)
        {
            // content is not protected, nothing to initialize
            return;
        }
        catch(DrmException de)
        {
            // Every other exception is rethrown with its type intact, so initDrmFile can choose a
            // reaction per type.
            Log.e(TAG, "exception", de);
            throw de;
        }
        catch(FileNotFoundException fnfe)
        {
            throw fnfe;
        }
        catch(AccessControlException ace)
        {
            Log.e(TAG, "exception", ace);
            throw ace;
        }
        catch(IOException ie)
        {
            throw ie;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Every caller passes reset as true, so the file is always closed and dropped after the stop
     * event.
     */
    private void terminateConsumptionObject(boolean reset) 
    {
        if (mDrmFile != null) 
        {
            try 
            {
                // Errors from the stop event are swallowed so that closing the file still happens.
                mDrmFile.handleConsumptionEvent(EDxConsumptionEvent.DX_EVENT_STOP);
            } 
            catch(DrmException e) 
            {
                
            } 
            catch(AccessControlException ace)
            {

            }
            if (reset) 
            {
                mDrmFile.close();
                mDrmFile = null;
            }
        }

        // Cleared even when no file was open, so the next open always sets its intent.
        mIntentWasSet = false;
    }

    private void setIntent() throws AccessControlException
    {
        // Does nothing when no protected file is open or the intent is already set.
        if(mDrmFile != null && mIntentWasSet == false)
        {
            try
            {                
                mDrmFile.setIntent(EDxIntent.DX_INTENT_PLAY);
                // Marked only after the play intent succeeds on the main content.
                mIntentWasSet = true;
            }
            catch(AccessControlException e)
            {
                // Fall back to the preview content of an instant streaming file
                String previewMethod = mDrmFile.getTextAttribute(EDxTextAttribute.DX_ATTR_PREVIEW_METHOD);          
                // The fallback applies only when the preview method is "instant" (in any case) and
                // a preview URL exists; otherwise the original access exception is rethrown.
                if(previewMethod != null && previewMethod.equalsIgnoreCase("instant"))
                {
                    Log.i(TAG, "setIntent previewMethod = " + previewMethod);
                    String previewUrl = mDrmFile.getTextAttribute(EDxTextAttribute.DX_ATTR_PREVIEW_URL);
                    Log.i(TAG, "setIntent previewUrl = " + previewUrl);
                    if(previewUrl != null)
                    {
                        // set active content 
                        try
                        {
                            // Makes the preview item the active content so the following play
                            // intent applies to it.
                            mDrmFile.setActiveContentById(previewUrl);
                            // set intent 
                            mDrmFile.setIntent(EDxIntent.DX_INTENT_PLAY);
                        }
                        catch(Exception ex)
                        {
                            // rethrow the original exception
                            throw e;
                        }
                    }
                    else
                    {
                        // No preview URL means there is nothing to fall back to.
                        throw e;
                    }                    
                }
                else
                {
                    throw e;
                }
            }
            catch(DrmGeneralFailureException e)
            {
                // A general failure is turned into an access exception, so initDrmFile starts the
                // license flow; its message differs from the secure-clock text, so mbClockNotSet
                // stays false.
                throw new AccessControlException("Cannot set intent for DRM file.");
            }
            // Reached on the first attempt or after a successful preview fallback.
            Log.i(TAG, "setIntent mDrmFile = " + mDrmFile);
        }
    }
    
    
    private String getExtensionForMimeType(String mimeType) 
    {
        // The map is rebuilt on every call; a null or unlisted MIME type returns null, and
        // getFusePath then omits the extension.
        HashMap<String, String> mimeTypesMap = new HashMap<String, String>();
        mimeTypesMap.put("audio/vnd.ms-playready.media.pya", "WMA");
        mimeTypesMap.put("video/vnd.ms-playready.media.pyv", "WMV");
        mimeTypesMap.put("video/x-ms-wmv", "WMV");
        mimeTypesMap.put("video/mp4", "MP4");
        String extension = mimeTypesMap.get(mimeType);
        return extension;
    }
    
    /**
     * Reads optional URLs from sidecar files next to the content, shows the progress dialog and
     * queues GET_LICENSE; it runs directly from acquireLicense or from the rental dialog's confirm
     * button.
     */
    public void acquireLicenseProceed()
    {
        Log.i(TAG, "acquireLicenseProceed()");
        try
        {
            // The path is canonicalized again; if that fails, no dialog or license request is
            // made.
            mFile = new File(mFile).getCanonicalPath();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return;
        }
        // read cms from file and pass it to getter
        File cmsFileTrailer = new File(mFile + ".cmsUrl");
        // For content at /sdcard/a.pyv this reads /sdcard/a.pyv.cmsUrl; a missing or unreadable
        // file leaves the URL null and the getter receives null.
        String cmsUrl = null;
        if (cmsFileTrailer != null && cmsFileTrailer.exists())
        {
            try
            {
                cmsUrl = MiscUtils.readStringFromFile(cmsFileTrailer);
            }
            catch (Exception e)
            {
                Log.w(TAG, "Read cms from file " + cmsFileTrailer + " failed.", e);
            }
        }
        Log.i(TAG, "cmsUrl = " + cmsUrl);

        // Same pattern for the second URL, read from the ".lau" sidecar file.
        cmsFileTrailer = new File(mFile + ".lau");
        String laUrl = null;
        if (cmsFileTrailer != null && cmsFileTrailer.exists())
        {
            try
            {
                laUrl = MiscUtils.readStringFromFile(cmsFileTrailer);
            }
            catch (Exception e)
            {
                Log.w(TAG, "Read laUrl from file " + cmsFileTrailer + " failed.", e);
            }
        }
        Log.i(TAG, "laUrl = " + laUrl);

        // Get license asynchronously through the dialog handler
        sendMsgToDialogHandler(null, DIALOG_PROGRESS_DOWNLOADING_LICENSE);
        // The previous getter is given a null handler and dropped before a new one is created on
        // GET_LICENSE.
        if (mLicenseGetter != null)
        {
            mLicenseGetter.setHandler(null);
            mLicenseGetter = null;
        }
        // Queued after the progress request on the same main-looper handler, so the progress
        // dialog shows before the getter starts.
        MessageFactory.sendMessageWith2String(GET_LICENSE, cmsUrl, laUrl, mDialogHandler);
    }

    
    /**
     * Chooses how the license flow starts: block it when the player will not play after preparing,
     * ask for rental confirmation for a pending non-owned license, or fetch the license straight
     * away.
     */
    public void acquireLicense() 
    {
        boolean showDialog = false;
        String licDesc = "";
        
        Log.i(TAG, "***[acquireLicense]**");
        
        if(mContext == null)
        {
            Log.w(TAG, "mContext = null, ingore acquireLicense");
            return;
        }
        else
        {
            // Get the UserLicense and check if it is still pending.
            if (mUserLicenseId != (-1))
            {
                // The user license is looked up only when an id other than -1 was taken from the
                // player data.
                UserLicense license = PlayReadyLicenseGetter.getUserLicense(mContext, mUserLicenseId);
                Log.d(TAG, "* license = " + license);
                if (license != null)
                {
                    Log.d(TAG, "* license.getType() = " + license.getType());  
                    Log.d(TAG, "* license.getState() = " + license.getState());
                    // Only a license that is not owned and is still pending needs the rental
                    // dialog; its description becomes the dialog text, or an empty string when
                    // there is none.
                    if ((license.getType() != ILicense.type.own) && 
                            (license.getState() == IUserLicense.LicenseCode.pending))
                    {
                        // Need to show Rental dialog
                        ILicense license2 = license.getLicense();
                        if (license2 != null)
                        {
                            licDesc = license2.getDescription();
                            if (licDesc == null) licDesc = "";
                        }
                        showDialog = true;
                    }
                }
            }
            Log.d(TAG, "* showDialog = " + showDialog);             
            Log.d(TAG, "* mData.getPlayAfterPrepared() = " + mData.getPlayAfterPrepared());
            Log.d(TAG, "********************");             
            
            // Checked before showDialog, so when playback is not meant to start after preparing,
            // the host gets HANDLER_CB_BLOCK_RENTAL_DIALOG and no dialog or license request
            // follows, even if no rental is pending.
            if(mData.getPlayAfterPrepared() == false)
            {
                Log.i(TAG, "Not showDialog Rentail Dialog NOW");
                MessageFactory.sendMessage(HANDLER_CB_BLOCK_RENTAL_DIALOG, mCallBackHandler);
                return;
            }
            else if(showDialog)
            {
                // The rental dialog is replaced by the no-network dialog when offline, so
                // activation is not offered without a connection.
                if(getNetWorkStatus() == false)
                {
                    sendMsgToDialogHandler(null, DIALOG_NETWORK_ERROR);
                }
                else
                {
                    sendMsgToDialogHandler(licDesc, DIALOG_RENTAIL);
                }
            }
            else
            {
                // No pending rental means the license is requested without asking the user.
                acquireLicenseProceed();
            }
        }
    }
    
    /**
     * Deletes the stored licenses, then tells the host to retry on success or to cancel on
     * failure; it runs from the remove-license dialog's confirm button.
     */
    public void removeLicenseStorage()
    {
        if(PlayReadyLicenseGetter.removePrLicenses())
        {
            try
            {
                // Toast failures are ignored so the host callback below is still sent.
                Toast.makeText(mContext, R.string.player_DRM_store_removed, Toast.LENGTH_LONG).show();
            }
            catch(Exception e){}
            
            if(mCallBackHandler != null)
            {
                // Removing any pending copy first keeps at most one TRY_AGAIN message queued.
                mCallBackHandler.removeMessages(HANDLER_CB_TRY_AGAIN);
                mCallBackHandler.sendEmptyMessage(HANDLER_CB_TRY_AGAIN);
            }
        }
        else
        {
            try
            {
                Toast.makeText(mContext, R.string.player_PVMFErrDrmLicenseStoreAccess, Toast.LENGTH_LONG).show();
            }
            catch(Exception e){}
            
            if(mCallBackHandler != null)
            {
                // Removing any pending copy first keeps at most one CANCEL message queued.
                mCallBackHandler.removeMessages(HANDLER_CB_CANCEL);
                mCallBackHandler.sendEmptyMessage(HANDLER_CB_CANCEL);
            }
        }
    }
    
    /**
     * check if the network is connected
     * @return  true if connected, otherwise (or without context), return false.
     */
    private boolean getNetWorkStatus()
    {
        // Treated as offline without a context, which leads acquireLicense to show the no-network
        // dialog request, though DialogHandler then drops it.
        if(mContext == null)
        {
            Log.w(TAG, "[getNetWorkStatus], mContext = null, return false");
            return false;
        }
        
        // The application context is passed so the network agent is not handed the caller's
        // context.
        return NetworkAgent.getAgent(mContext.getApplicationContext()).isConnected();
    }
    
    /**
     * Names dialog codes for logging only; unknown codes give "UNKNOW".
     */
    private String getHandleString(int cmdID)
    {
        String str = "UNKNOW";
        switch(cmdID)
        {
            case DIALOG_RENTAIL:
                str = "DIALOG_RENTAIL";
                break;

            case DIALOG_NETWORK_ERROR:
                str = "DIALOG_NETWORK_ERROR";
                break;
            case DIALOG_REMOVE_LICENSE:
                str = "DIALOG_REMOVE_LICENSE";
                break;
            case DIALOG_GET_LICENSE_FAILED:
                str = "DIALOG_GET_LICENSE_FAILED";
                break;
            case DIALOG_PROGRESS_DOWNLOADING_LICENSE:
                str = "DIALOG_PROGRESS_DOWNLOADING_LICENSE";
                break;
            case DIALOG_PROGRESS_DISMISS:
                str = "DIALOG_PROGRESS_DISMISS";
                break;
            case GET_LICENSE:
                str = "GET_LICENSE";
            default:
                break;
        }
        
        return str;
    }
    
    /**
     * Action run by a dialog button or by cancelling a dialog.
     */
    private interface DialogCB
    {
        public void onClick();
    }
    
    /**
     * Used as the negative or only action for the error dialogs, so backing out of any of them
     * sends HANDLER_CB_CANCEL to the host.
     */
    private DialogCB mDialogCancelCB = new DialogCB()
    {
        @Override
        public void onClick()
        {
            if(mCallBackHandler != null)
            {
                mCallBackHandler.removeMessages(HANDLER_CB_CANCEL);
                mCallBackHandler.sendEmptyMessage(HANDLER_CB_CANCEL);
            }
        }
    };
    
    /**
     * Confirming the rental dialog starts the license fetch.
     */
    private DialogCB mDialogStartRentailCB = new DialogCB()
    {
        @Override
        public void onClick()
        {
            acquireLicenseProceed();
        }
    };
    
    /**
     * Confirming the store-error dialog wipes the license storage.
     */
    private DialogCB mDialogRemoveLicenseCB = new DialogCB()
    {
        @Override
        public void onClick()
        {
            removeLicenseStorage();
        }
    };
    
    /**
     * Opens Wi-Fi settings and sends no message to the host; a failure to start the activity is
     * only printed.
     */
    private DialogCB mDialogNoNetWorkCB = new DialogCB()
    {
        @Override
        public void onClick()
        {
            try
            {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // A freshly constructed Intent is never null, so this check always passes.
                if (intent != null)
                {
                    mContext.startActivity(intent);                    
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Create 2 Button HtcAlertDialog, {@link DialogCB interface}.
     */
    private void create2ButtonDialog(int titleId, String msg, int btnLeftID, 
            final DialogCB leftCB, int btnRightID, final DialogCB rightCB)
    {
        // Back-key cancel runs the same action as the right button, so every way out of the dialog
        // reaches one of the two callbacks.
        Log.i(TAG, "create2ButtonDialog + " + msg);
        if(mContext == null)
        {
            return;
        }
        
        // Only one dialog is kept at a time; any progress or error dialog is closed first.
        dismissAllDialog();
        
        mErrorDialog = new HtcAlertDialog.Builder(mContext)
            .setTitle(titleId)
            .setMessage(msg)
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    rightCB.onClick();
                }
            })
            .setPositiveButton(btnLeftID, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    leftCB.onClick();
                }
            })
            .setNegativeButton(btnRightID, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    rightCB.onClick();
                }
            })
            .create();
        // Touching outside does not close the dialog; the back key still cancels it and runs
        // rightCB.
        mErrorDialog.setCanceledOnTouchOutside(false);
        try
        {
            // A failure to show, for example when the window is gone, is ignored and no callback
            // runs.
            mErrorDialog.show();
        }
        catch(Exception e){}
    }

    /**
     * Create 1 Button HtcAlertDialog
     */
    private void create1ButtonDialog(int titleId, String msg, int btnID, 
            final DialogCB CB)
    {
        // Back-key cancel and the single button run the same callback.
        Log.i(TAG, "create1ButtonDialog + " + msg);
        if(mContext == null)
        {
            return;
        }
        
        // Replaces any dialog already on screen.
        dismissAllDialog();
        
        mErrorDialog = new HtcAlertDialog.Builder(mContext)
            .setTitle(titleId)
            .setMessage(msg)
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    CB.onClick();
                }
            })
            .setPositiveButton(btnID, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    CB.onClick();
                }
            })
            .create();
        // Only the button or the back key can close it.
        mErrorDialog.setCanceledOnTouchOutside(false);
        try
        {
            mErrorDialog.show();
        }
        catch(Exception e){}
    }
    
    
    
    /**
     * Show Progress Dialog
     */
    private void showProgressDialog()
    {
        // dismissAllDialog clears mProgressDialog, so a new progress dialog is built on every
        // call.
        if(mContext == null)
        {
            return;
        }
        
        dismissAllDialog();
                
        if(mProgressDialog == null)
        {
            mProgressDialog = new HtcProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.player_progress_getting_license));
            // Not cancelable by the user; it closes only on DIALOG_PROGRESS_DISMISS or when
            // another dialog replaces it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        
        try
        {
            mProgressDialog.show();
        }
        catch(Exception e){}
    }
    
    /**
     * Dismiss All Dialog.
     */
    private void dismissAllDialog()
    {
        // Both references are cleared even if the dialog was not showing, so the next create call
        // starts fresh.
        if(mProgressDialog != null)
        {
            if(mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
        
        if(mErrorDialog != null)
        {
            if(mErrorDialog.isShowing())
            {
                mErrorDialog.dismiss();
            }
            mErrorDialog = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Class for dialog handler to show dialog
    ///////////////////////////////////////////////////////////////////////////
    private class DialogHandler extends Handler
    {
        /**
         * Binds to the main looper so every dialog is built and shown on the UI thread.
         */
        DialogHandler()
        {
            super(Looper.getMainLooper());
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            Log.i(TAG, "[DialogHandler.handleMessage], cmd = " + getHandleString(msg.what));
            // After release the context is null, so queued requests are dropped instead of
            // building dialogs.
            if(mContext == null)
            {
                Log.w(TAG, "[DialogHandler.handleMessage], ignore because mContext = null");
                return;
            }
            
            String text = "";
            Bundle bundle = msg.getData();
            if (bundle != null)
            {
                // The body text defaults to an empty string when the key is missing or holds null,
                // as it does for progress and no-network requests.
                text = bundle.getString("BODY", "");
            }
            
            switch (msg.what)
            {
                case DIALOG_GET_LICENSE_FAILED:
                    create1ButtonDialog(R.string.player_license_acquire_failed, text, android.R.string.ok, mDialogCancelCB);
                    break;

                case DIALOG_NETWORK_ERROR:
                    // The no-network dialog uses a fixed message and ignores the body text.
                    create2ButtonDialog(R.string.error_no_network_title, mContext.getString(R.string.no_network), R.string.setting_button_label, mDialogNoNetWorkCB, android.R.string.no, mDialogCancelCB);
                    break;

                case DIALOG_REMOVE_LICENSE:
                    create2ButtonDialog(R.string.player_DRM_license_store_error, text, android.R.string.ok, mDialogRemoveLicenseCB, android.R.string.cancel, mDialogCancelCB);
                    break;

                case DIALOG_PROGRESS_DISMISS:
                    dismissAllDialog();
                    break;

                case DIALOG_PROGRESS_DOWNLOADING_LICENSE:
                    showProgressDialog();
                    break;

                case DIALOG_RENTAIL:
                    create2ButtonDialog(R.string.drm_activate_rental_title, text, android.R.string.ok, mDialogStartRentailCB, android.R.string.cancel, mDialogCancelCB);
                    break;
                // The two URLs come from the "str" and "str2" keys set by acquireLicenseProceed;
                // the result handler is created here on the main looper, so
                // GetLicenseHandlerCallback also runs on the UI thread.
                case GET_LICENSE:
                    if (bundle != null)
                    {
                        String cmsUrl = bundle.getString("str");
                        String laUrl = bundle.getString("str2");
                        mLicenseGetter = new PlayReadyLicenseGetter(mContext, mFile, cmsUrl, laUrl,
                                new Handler(new GetLicenseHandlerCallback()));
                        mLicenseGetter.getLicense();
                    }
                    else
                    {
                        Log.e(TAG, "[GET_LICENSE] failed, bundle is null");
                    }
                    
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * send msg to the dialog handler
     * @param body message text, may be null
     * @param what dialog message code
     */
    private void sendMsgToDialogHandler(String body, int what)
    {
        // Does nothing after release, when the handler has been set to null.
        if(mDialogHandler != null)
        {
            Message msg = new Message();
            msg.what = what;
            
            Bundle bundle = new Bundle();
            // A null body is stored under BODY and read back as an empty string.
            bundle.putString("BODY", body);
            msg.setData(bundle);
            
            mDialogHandler.sendMessage(msg);
        }
    }
    

    /**
     * Turns the getter's result message into either a host success callback or an error dialog;
     * what 0 means failure, with arg1 as the status ordinal and obj as optional HTML error text.
     */
    class GetLicenseHandlerCallback implements Handler.Callback 
    {   
       
        @Override 
        public boolean handleMessage(Message msg) 
        {
            Log.e(TAG, "LicenseGetter msg = " + msg.what + " obj=" + msg.obj + " arg1="
                    + msg.arg1 + " arg2=" + msg.arg2);
            // The progress dialog is dismissed first; since messages run in order, any error
            // dialog queued below replaces it afterwards.
            sendMsgToDialogHandler(null, DIALOG_PROGRESS_DISMISS);
            // 0 means the license acquisition failed
            if (msg.what == 0) 
            {
                
                Spanned spanned = null;

                if (msg.obj != null) 
                {
                    // The error text is treated as HTML and later reduced to plain text for the
                    // dialog.
                    spanned = Html.fromHtml((String)msg.obj);
                }
                else if(mContext != null)
                {
                    spanned = Html.fromHtml(mContext.getText(R.string.player_license_acquire_failed).toString());
                }

                // arg1 is used as an index into the status enum, so the getter must send a valid
                // ordinal.
                EDxDrmStatus status = EDxDrmStatus.values()[msg.arg1];

                switch (status) 
                {
                    case DX_DRM_SUCCESS:
                        Log.d(TAG, "DX_DRM_SUCCESS()");
                        break;
                    // Lost connectivity shows the no-network dialog with its settings button.
                    case DX_ERROR_NO_INTERNET_CONNECTION:
                        Log.d(TAG, "DX_ERROR_NOT_INITIALIZED()");
                        sendMsgToDialogHandler(null, DIALOG_NETWORK_ERROR);
                        break;
                    case DX_ERROR_TIMEOUT_EXPIRED:
                        Log.d(TAG, "DX_ERROR_TIMEOUT_EXPIRED()");
                        if(mContext != null)
                        {
                            sendMsgToDialogHandler(mContext.getString(R.string.network_timeout), DIALOG_GET_LICENSE_FAILED);
                        }
                        break;
                    case DX_ERROR_INSUFFICIENT_FREE_SPACE:
                        Log.d(TAG, "DX_ERROR_INSUFFICIENT_FREE_SPACE()");
                        if(mContext != null)
                        {
                            // The storage message is formatted with the fixed argument 30.0.
                            sendMsgToDialogHandler(mContext.getString(R.string.manage_internal_storage_text, 30.0), DIALOG_GET_LICENSE_FAILED);
                        }
                        break;
                    case DX_ERROR_NOT_INITIALIZED:
                    // An uninitialized engine and corrupted storage both offer to wipe the license
                    // store.
                    case DX_ERROR_SECURE_STORAGE_IS_CORRUPTED:
                        Log.d(TAG, "DX_ERROR_NOT_INITIALIZED()");
                        if(mContext != null)
                        {
                            sendMsgToDialogHandler(mContext.getString(R.string.player_PVMFErrDrmLicenseStoreCorrupt), DIALOG_REMOVE_LICENSE);
                        }
                        
                        break;
                    case DX_ERROR_SECURE_CLOCK_IS_NOT_SET:
                        Log.d(TAG, "DX_ERROR_SECURE_CLOCK_IS_NOT_SET()");
                        if(mContext != null)
                        {
                            sendMsgToDialogHandler(mContext.getString(R.string.player_PVMFErrDrmLicenseStoreInvalid), DIALOG_REMOVE_LICENSE);
                        }
                        
                        break;
                    // After a secure-clock failure at open, this status asks the host to try again
                    // without a dialog; otherwise it falls through to the generic error dialog.
                    case DX_ERROR_CANNOT_ACQUIRE_RIGHTS:
                        Log.d(TAG, "DX_ERROR_CANNOT_ACQUIRE_RIGHTS()");
                        if (true == mbClockNotSet) {
                            if(mCallBackHandler != null)
                            {
                                mCallBackHandler.removeMessages(HANDLER_CB_TRY_AGAIN);
                                mCallBackHandler.sendEmptyMessage(HANDLER_CB_TRY_AGAIN);
                            }
                            
                            break;
                        }
                    default:
                        Log.d(TAG, "default()");
                        // With neither error text nor a context there is nothing to show, so no
                        // dialog appears.
                        if(spanned != null)
                        {
                            sendMsgToDialogHandler(spanned.toString(), DIALOG_GET_LICENSE_FAILED);
                        }
                        break;
                }
            }
            else
            {
                Log.d(TAG, "get license success, handler = " + this);
                if(mCallBackHandler != null)
                {
                    // Any stale success message is removed so the host sees at most one pending
                    // success.
                    mCallBackHandler.removeMessages(HANDLER_CB_GET_LICENSE_SUCCESS);
                    mCallBackHandler.sendEmptyMessage(HANDLER_CB_GET_LICENSE_SUCCESS);
                }
            }
            
            // Cleared after every result, so the clock-based retry applies only to the attempt
            // right after that open failure.
            mbClockNotSet = false;
            
            // Returning true marks the message as handled, so the handler does not process it
            // further.
            return true;
        }
    };
    

    
}
