/*
 * Checks DRM-protected media files and gets licenses for them, turning a file path into a playback
 * path and a result code. getFusePathByPath opens the file through the DRM client, starts a play
 * session on it, and maps each kind of failure to one of the DRM_* codes in a DxDRMHelperResult.
 * getLicense decides whether to ask the user first (pending rental, or no network), then hands the
 * work to a PlayReadyLicenseGetter and reports the outcome to the caller's Handler as a LICENSE_*
 * message. All dialogs go through mDialogHandler on the main looper, so they are built on the UI
 * thread whichever thread posted the request. Only one DxDrmFile is held at a time, and only one
 * dialog is shown at a time.
 */
package com.dalbevio.watch.utilities;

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
import com.brivolor.drm.api.DxRightsObject;
import com.brivolor.drm.api.EDxConsumptionEvent;
import com.brivolor.drm.api.EDxDrmStatus;
import com.brivolor.drm.api.EDxIntent;
import com.brivolor.drm.api.EDxRightsObjectStatus;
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
import com.dalbevio.watch.player.DRM.PlayReadyLicenseGetter;

import java.io.File;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.HashMap;

/**
 * Keeps per-call state (the context, callback handler and file path from the latest getLicense,
 * plus the open DRM file), so one instance serves one file and one license flow at a time.
 */
public class DxDRMHelper {
    // /////////////////////////////////////////////////////////////////////////////
    //
    // Public definitions
    //
    // /////////////////////////////////////////////////////////////////////////////
    public static class DxDRMHelperResult {
        /**
         * Path the player should open: the mapped fuse path for protected content, the caller's
         * path for unprotected content, or an empty string on DRM errors.
         */
        public String FUSE_PATH;
        /**
         * One of the DRM_* codes below.
         */
        public int RESULT;
    }

    /**
     * Result codes written to DxDRMHelperResult.RESULT by getFusePathByPath; DRM_NOT_INITIALIZED
     * is negative, so it stays apart from the 0 to 4 range.
     */
    public static final int DRM_LICENSE_VALIDATE = 0; 
    public static final int DRM_LICENSE_EXPIRED = 1; 
    public static final int DRM_LICENSE_INVALIDATE = 2; 
    public static final int DRM_NONEED_LICENSE = 3; 
    public static final int DRM_UNKNOWN_ERROR = 4;
    public static final int DRM_NOT_INITIALIZED = -1;

    /**
     * Codes sent as empty messages to the Handler passed to getLicense; they are kept apart from
     * the 900 range of the private dialog codes.
     */
    public static final int LICENSE_SUCCESS = 800;
    public static final int LICENSE_FAILED = 801;
    public static final int LICENSE_CANCEL = 802;
    public static final int LICENSE_RESTART = 803;
    public static final int LICENSE_REMOVE_FAILED = 804;

    private Context mContext = null;
    /**
     * The single open DRM file; it is closed and replaced each time InitConsumptionObject runs.
     */
    private DxDrmFile mDrmFile = null;
    /**
     * Set once a play intent has been set on mDrmFile, so setActionIntent does not set it again;
     * it is cleared when the file is released.
     */
    private boolean mIntentWasSet = false;
    /**
     * True after the START consumption event was sent; it is cleared in terminateConsumptionObject
     * together with mIntentWasSet.
     */
    private boolean mIsConsumptionActive = false;

    private String TAG = this.getClass().getSimpleName();
    private String mLicDesc = "";

    /**
     * Caller's Handler from the latest getLicense; it gets the LICENSE_* results.
     */
    private Handler mCallbackHandler = null;
    /**
     * Built on the first license request and reused afterwards, so it keeps the path and URLs from
     * that first request.
     */
    private PlayReadyLicenseGetter mLicenseGetter = null;
    private String mEnyFileName = null;


    /**
     * Action bound to a dialog button or to cancelling the dialog.
     */
    private static interface DialogCB {
        void onClick();
    }

    /**
     * Removes any queued LICENSE_CANCEL first, so several cancel paths firing close together give
     * the caller a single message.
     */
    private DialogCB mDialogCancelCB = new DialogCB() {
        @Override
        public void onClick() {
            if (mCallbackHandler != null) {
                mCallbackHandler.removeMessages(LICENSE_CANCEL);
                mCallbackHandler.sendEmptyMessage(LICENSE_CANCEL);
            }
        }
    };
    /**
     * Positive button of the rental dialog: the user agreed, so acquisition goes ahead.
     */
    private DialogCB mDialogStartRentailCB = new DialogCB() {
        @Override
        public void onClick() {
            acquireLicenseProceed();
        }
    };
    /**
     * Positive button of the store error dialog: wipes the license store, which reports
     * LICENSE_RESTART or LICENSE_REMOVE_FAILED.
     */
    private DialogCB mDialogRemoveLicenseCB = new DialogCB() {
        @Override
        public void onClick() {
            removeLicenseStorage();
        }
    };
    /**
     * Positive button of the no-network dialog: opens the Wi-Fi settings screen. Any failure to
     * launch is only printed, and no LICENSE_* message is sent to the caller on this path.
     */
    private DialogCB mDialogNoNetWorkCB = new DialogCB() {
        @Override
        public void onClick() {
            try {
                Intent intentNW = new Intent(Settings.ACTION_WIFI_SETTINGS);
                if (null != intentNW) {
                    mContext.startActivity(intentNW);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hold the only dialogs shown. dismissAllDialog closes both and nulls them before a new one is
     * built.
     */
    private HtcAlertDialog mErrorDialog = null;
    private HtcProgressDialog mProgressDialog = null;


    /**
     * Returns false only when an argument is null; otherwise it returns true and the outcome is in
     * result. The path is made canonical first, so the fuse path is built from the resolved
     * absolute path. Example: a protected file whose MIME type is "video/mp4" gives RESULT 0 and
     * FUSE_PATH "/data/DxDrm/fuse" + path + "?.mp4".
     */
    public boolean getFusePathByPath(String filepath, DxDRMHelperResult result) {
        Log.i(TAG, "getFusePathByPath() filepath = " + filepath);

        if (filepath == null || result == null) {
            Log.e(TAG, "Invalid parameters!");
            return false;
        }

        // Preset so that an exception not handled by a specific catch below still leaves a defined
        // code in RESULT.
        result.RESULT = DRM_UNKNOWN_ERROR;
        String strFullPath = convertToCanonicalPath(filepath);
        try {
            result.FUSE_PATH = setDataSourceByPath(strFullPath);
            result.RESULT = DRM_LICENSE_VALIDATE;
        }
        catch (AccessControlException e) {
            Log.e(TAG, "getFusePathByPath ==> AccessControlException " + e);
            result.FUSE_PATH = "";
            result.RESULT = DRM_LICENSE_INVALIDATE;
            e.printStackTrace();
        }
        catch (DrmNotProtectedException e) {
            result.FUSE_PATH = filepath;
            result.RESULT = DRM_NONEED_LICENSE;
        }
        catch (DrmException ex) {
            Log.e(TAG, "getFusePathByPath ==> DrmException case! " + ex.getResult());
            EDxDrmStatus drmStatus = ex.getResult();
            // Only a timeout and a not-initialized status get their own codes; any other DRM
            // status becomes DRM_UNKNOWN_ERROR.
            switch (drmStatus) {
                case DX_ERROR_TIMEOUT_EXPIRED:
                    result.FUSE_PATH = "";
                    result.RESULT = DRM_LICENSE_EXPIRED;
                    break;
                case DX_ERROR_NOT_INITIALIZED:
                    result.FUSE_PATH = "";
                    result.RESULT = DRM_NOT_INITIALIZED;
                    break;
                default:
                    result.FUSE_PATH = "";
                    result.RESULT = DRM_UNKNOWN_ERROR;
                    break;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "getFusePathByPath ==> other exception case!");
            e.printStackTrace();
        }

        Log.d(TAG, "getFusePathByPath() result.RESULT = " + result.RESULT);
        Log.d(TAG, "getFusePathByPath() result.FUSE_PATH = " + result.FUSE_PATH);
        return true;
    }

    /**
     * Releases the DRM file and ends its consumption session; callers should call this when
     * playback ends rather than rely on finalize.
     */
    public void terminate() {
        terminateConsumptionObject(true);
    }

    /**
     * Entry point for getting a license: it stores context, path and callback for the dialog and
     * acquisition steps that follow. A dialog comes first only for a user license that is not of
     * type own and is still pending; every other case, including an unknown ID, goes straight to
     * acquisition. The outcome reaches callback later, on another message, never as a return
     * value.
     */
    public void getLicense(Context context, String enyPath, Handler callback, int nLicenseID) {
        Log.i(TAG, "getLicense() + " + nLicenseID);
        
        // On bad input nothing is stored and no message is sent, so the caller gets no callback at
        // all.
        if (context == null || enyPath == null || callback == null || nLicenseID < 0) {
            Log.e(TAG, "Invalid parameters!");
            return;
        }
        
        mContext = context;
        mEnyFileName = enyPath;
        mCallbackHandler = callback;

        boolean showDialog = false;
        String licDesc = "";

        if (nLicenseID != -1) {
            UserLicense license = PlayReadyLicenseGetter.getUserLicense(mContext, nLicenseID);
            Log.d(TAG, "license = " + license);
            // A pending rental that is not already owned needs the user's consent before it
            // starts; its description fills the consent text.
            if (license != null && license.getType() != ILicense.type.own
                    && license.getState() == IUserLicense.LicenseCode.pending) {
                ILicense il = license.getLicense();
                if (il != null) {
                    licDesc = il.getDescription();
                    if(licDesc == null)
                        licDesc = "";
                }
                showDialog = true;
            }
        }

        Log.d(TAG, "showDialog = " + showDialog);

        if (showDialog) {
            // With no network the rental dialog is replaced by the network dialog. Acquisition
            // does not start from there; the user can open settings or cancel.
            if (!NetworkAgent.getAgent(mContext.getApplicationContext()).isConnected()) {
                if (mDialogHandler != null) {
                    mDialogHandler.removeMessages(SHOW_NETWORK_DIALOG);
                    mDialogHandler.sendEmptyMessage(SHOW_NETWORK_DIALOG);
                }
            } else {
                // The license description fills the format placeholder in the rental text; a
                // missing description becomes an empty string.
                String str = String.format(
                        mContext.getString(R.string.drm_activate_rental_message), licDesc);
                sendMsgToDialogHandler(str, SHOW_RENTAIL_DAILOG);
            }
        } else {
            acquireLicenseProceed();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////
    //
    // Private functions
    //
    // /////////////////////////////////////////////////////////////////////////////
    @Override
    protected void finalize() {
        // Just in case the user forgot to close the mDRMFile
        terminate();
        // Dropped so the context is not kept alive through this object.
        mContext = null;
    }

    /**
     * Opens the file as a DRM consumption object and builds its fuse path. The three catches only
     * log and rethrow, so the caller's result mapping sees the original exception. If no DRM file
     * was opened, the path comes back unchanged.
     */
    private String setDataSourceByPath(String path) throws AccessControlException,
            DrmException, IOException, IllegalArgumentException,
            IllegalStateException, Exception {
        String fusePath = path;
        try {
            InitConsumptionObject(path);
        }
        catch (AccessControlException ex) {
            Log.d(TAG,
                    "setDataSourceByPath ==> AccessControlException. startDirectLicenseAcquisition case!");
            throw ex;
        }
        catch (DrmNotProtectedException ex) {
            Log.w(TAG, "setDataSourceByPath => DrmNotProtectedException", ex);
            throw ex;
        }
        catch (DrmException ex) {
            Log.d(TAG, "setDataSourceByPath ==> DrmException case!");
            throw ex;
        }

        if (mDrmFile == null) {
            Log.w(TAG, "setDataSourceByPath ==> No license. Other case!");
        }

        Log.d(TAG, "setDataSourceByPath, mDrmFile " + mDrmFile);

        // The fuse path is the fuse root plus the full path. When the MIME type maps to a known
        // extension, "?." and that extension in lower case are added. Example:
        // "audio/vnd.ms-playready.media.pya" gives "?.wma", and an unmapped type adds nothing.
        if (mDrmFile != null) {
            String mimeType = mDrmFile
                    .getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE);
            Log.d(TAG, "setDataSourceByPath, MIME TYPE " + mimeType);
            String extension = getExtensionForMimeType(mimeType);

            if (extension == null) {
                fusePath = "/data/DxDrm/fuse" + path;
            } else {
                extension = extension.toLowerCase();
                fusePath = "/data/DxDrm/fuse" + path + "?." + extension;
            }
        }

        Log.d(TAG, "setDataSourceByPath, fusePath " + fusePath);

        return fusePath;
    }

    /**
     * Closes any file opened before, then opens the new one and sets the play intent, so exactly
     * one file holds a consumption session. A rights object that is present but not valid is only
     * logged; an invalid license surfaces as an exception from setActionIntent instead.
     */
    private void InitConsumptionObject(String path)	throws AccessControlException, DrmException, IllegalStateException,
	                                                            IOException, Exception {
		try {
			terminateConsumptionObject(true);
			// Create DxDrmFile entity
			DxDrmClient drmClient = DxDrmClient.getDxDrmClient();
			mDrmFile = drmClient.openDrmContent(path);

			// Must run after openDrmContent, because setActionIntent does nothing while mDrmFile
			// is null.
			setActionIntent();  // Allow opening preview licenses that aren't valid for intent

			Log.i(TAG, "InitConsumptionObject " + path);


			if (mDrmFile != null) {
				Log.i(TAG, "DrmFile is okay! ");

				DxRightsObject rightsObject = mDrmFile.getActiveRO();
				if (rightsObject != null) {
					EDxRightsObjectStatus status = rightsObject.getStatus();
					if (status != EDxRightsObjectStatus.DX_RO_STATUS_VALID) {
						Log.e(TAG, "Invalid license!");
					}
				}

			} 
			else {
				Log.e(TAG, "mDrmFile is null, " + path);
			}

			Log.d(TAG, "mDrmFile " + mDrmFile);

        } catch (AccessControlException ex) {
				Log.e(TAG, "InitConsumptionObject => AccessControlException", ex);
				throw ex;
		} catch (DrmNotProtectedException ex) {
				Log.e(TAG, "InitConsumptionObject => DrmNotProtectedException", ex);
				throw ex;
		} catch (DrmException ex) {
				Log.e(TAG, "InitConsumptionObject => DrmException", ex);
				throw ex;
		} finally {
			if (!mIsConsumptionActive) {
			}
		}
	}

	/**
	 * Sends STOP and ignores DRM and access errors so the file is still closed and both flags are
	 * reset even when the session is already broken. Every call in this class passes true.
	 */
	private void terminateConsumptionObject(boolean closeFile) {
		if (mDrmFile != null) {
			try {
				mDrmFile.handleConsumptionEvent(EDxConsumptionEvent.DX_EVENT_STOP);
			} catch (DrmException e) {
			} catch (AccessControlException e) {
			}
			// With closeFile false the reference is dropped without closing the file.
			if (closeFile)
				mDrmFile.close();
			mDrmFile = null;
		}
		mIntentWasSet = false;
		mIsConsumptionActive = false;
	}

	/**
	 * Sets the play intent and sends START once per opened file; later calls do nothing until
	 * terminateConsumptionObject clears mIntentWasSet.
	 */
	private void setActionIntent() throws AccessControlException {
		if (mDrmFile == null) {
			Log.d(TAG,"Dx object has not been initialized yet!");
		} 
		else if (!mIntentWasSet) {
			try {
				if (!mIsConsumptionActive) {
					mDrmFile.setIntent(EDxIntent.DX_INTENT_PLAY);
					// Flagged before START is sent, so a failing START is not retried on a later
					// call.
					mIntentWasSet = true;
					mDrmFile.handleConsumptionEvent(EDxConsumptionEvent.DX_EVENT_START);
					mIsConsumptionActive = true;
				}
				else {
					mDrmFile.handleConsumptionEvent(EDxConsumptionEvent.DX_EVENT_RESUME);
				}
			}
			catch (AccessControlException ex) {
				// check if preview license
				String previewMethod = mDrmFile
						.getTextAttribute(EDxTextAttribute.DX_ATTR_PREVIEW_METHOD);
				// Fallback for content without a full license: when the preview method is
				// "instant" and a preview URL exists, the preview becomes the active content and
				// the play intent is set on it. Otherwise, or if that switch fails, the original
				// access exception is rethrown.
				if (previewMethod != null && previewMethod.equalsIgnoreCase("instant")) {
					// if so, set active RO to preview
					String previewUrl = mDrmFile
							.getTextAttribute(EDxTextAttribute.DX_ATTR_PREVIEW_URL);
					if (previewUrl != null) {
						try {
							mDrmFile.setActiveContentById(previewUrl);
							mDrmFile.setIntent(EDxIntent.DX_INTENT_PLAY);
						}
						catch (Exception e) {
							throw ex;
						}
					} 
					else
						throw ex;
				} 
				else
					throw ex;
			}
			catch (DrmGeneralFailureException e) {
				// Converted so that callers treat a general DRM failure here the same as an access
				// denial, which getFusePathByPath reports as DRM_LICENSE_INVALIDATE.
				throw new AccessControlException("Cannot set intent for DRM file.");
			}
		}
	}

	/**
	 * Returns the upper-case extension for the four known MIME types, and null for any other type
	 * or for a null type. The map is rebuilt on each call.
	 */
	private String getExtensionForMimeType(String mimeType) {

		HashMap<String, String> fileTypeMap = new HashMap<String, String>();
		fileTypeMap.put("audio/vnd.ms-playready.media.pya", "WMA");
		fileTypeMap.put("video/vnd.ms-playready.media.pyv", "WMV");
		fileTypeMap.put("video/x-ms-wmv", "WMV");
		fileTypeMap.put("video/mp4", "MP4");

		Log.d(TAG, "getExtensionForMimeType, mimeType = " + mimeType);

		String extension = fileTypeMap.get(mimeType);

		return extension;
	}

	/**
	 * Resolves relative parts and symbolic links to one absolute form; an IOException is printed
	 * and the method returns null.
	 */
	private String convertToCanonicalPath(String path) {
		String ret = null;
		File f = new File(path);
		try {
			ret = f.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

    /**
     * Reads optional side files next to the content: "<path>.cmsUrl" and "<path>.lau". A missing
     * or unreadable file leaves that URL null for the getter. It then starts acquisition and shows
     * the progress dialog; the result comes back later through the handler built here.
     */
    private void acquireLicenseProceed() {
        if (mEnyFileName != null) {
            mEnyFileName = convertToCanonicalPath(mEnyFileName);

            String cmsUrl = null;
            File url = new File(mEnyFileName + ".cmsUrl");
            if (url != null && url.exists()) {
                try {
                    cmsUrl = MiscUtils.readStringFromFile(url);
                } catch (Exception e) {
                    Log.w(TAG, "Read cms from file " + url + " failed.", e);
                }
            }

            String laUrl = null;
            url = new File(mEnyFileName + ".lau");
            if (url != null && url.exists()) {
                try {
                    laUrl = MiscUtils.readStringFromFile(url);
                } catch (Exception e) {
                    Log.w(TAG, "Read laUrl from file " + url + " failed.", e);
                }
            }

            if (mLicenseGetter == null) {
                mLicenseGetter = new PlayReadyLicenseGetter(mContext, mEnyFileName, cmsUrl, laUrl,
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                Log.w(TAG, "LicenseGetter msg = " + msg.what
                                        + " obj=" + msg.obj + " arg1=" + msg.arg1
                                        + " arg2=" + msg.arg2);

                                // dismiss UI
                                if (mDialogHandler != null) {
                                    // Every result, success or failure, first closes the progress
                                    // dialog.
                                    mDialogHandler
                                            .removeMessages(SHOW_DISMISS);
                                    mDialogHandler
                                            .sendEmptyMessage(SHOW_DISMISS);
                                }
                                // 0 means the license acquisition failed
                                if (msg.what == 0) {
                                    Spanned tx;
                                    if (msg.obj != null)
                                        tx = Html.fromHtml((String) msg.obj);
                                    else
                                        tx = Html.fromHtml(mContext.getText(
                                                R.string.player_license_acquire_failed)
                                                .toString());

                                    String str;
                                    // error handling
                                    EDxDrmStatus status = EDxDrmStatus
                                            .values()[msg.arg1];
                                    // arg1 holds the ordinal of an EDxDrmStatus. Example: the
                                    // ordinal of DX_ERROR_TIMEOUT_EXPIRED shows the network
                                    // timeout text in the failure dialog. Store corruption, an
                                    // uninitialised DRM, or an unset secure clock instead offer to
                                    // wipe the license store. The getter's own text, or the
                                    // generic failure text, is used only in the default case.
                                    switch (status) {
                                        case DX_DRM_SUCCESS:
                                            // A failure message that carries the success status
                                            // shows no dialog and sends no callback, so only the
                                            // progress dialog is closed.
                                            break;

                                        case DX_ERROR_NO_INTERNET_CONNECTION:
                                            str = mContext
                                                    .getString(R.string.no_network);
                                            sendMsgToDialogHandler(str,
                                                    SHOW_FAILED_DIALOG);
                                            break;

                                        case DX_ERROR_TIMEOUT_EXPIRED:
                                            str = mContext
                                                    .getString(R.string.network_timeout);
                                            sendMsgToDialogHandler(str,
                                                    SHOW_FAILED_DIALOG);
                                            break;

                                        case DX_ERROR_NOT_INITIALIZED:
                                        case DX_ERROR_SECURE_STORAGE_IS_CORRUPTED:
                                            str = mContext
                                                    .getString(R.string.player_PVMFErrDrmLicenseStoreCorrupt);
                                            sendMsgToDialogHandler(str,
                                                    SHOW_REMOVE_DIALOG);
                                            break;

                                        case DX_ERROR_SECURE_CLOCK_IS_NOT_SET:
                                            str = mContext
                                                    .getString(R.string.player_PVMFErrDrmLicenseStoreInvalid);
                                            sendMsgToDialogHandler(str,
                                                    SHOW_REMOVE_DIALOG);
                                            break;

                                        case DX_ERROR_INSUFFICIENT_FREE_SPACE:
                                            str = mContext
                                                    .getString(
                                                            R.string.manage_internal_storage_text,
                                                            30.0);
                                            sendMsgToDialogHandler(str,
                                                    SHOW_FAILED_DIALOG);
                                            break;

                                        default:
                                            str = tx.toString();
                                            sendMsgToDialogHandler(str,
                                                    SHOW_FAILED_DIALOG);
                                            break;
                                    }
                                }
                                else {
                                    // Means that getting the license was successfull
                                    if (mCallbackHandler != null) {
                                        // Any message code other than 0 counts as success.
                                        mCallbackHandler.removeMessages(LICENSE_SUCCESS);
                                        mCallbackHandler.sendEmptyMessage(LICENSE_SUCCESS);
                                    }
                                }

                                return false;
                            }
                        }));
            }
            mLicenseGetter.getLicense();
            if (mDialogHandler != null) {
                mDialogHandler.removeMessages(SHOW_PROGRESS);
                mDialogHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
        }
    }
    
    /**
     * Replaces any dialog on screen. Cancelling with the back key runs the same callback as the
     * negative button, and touches outside the dialog are ignored, so each way out of the dialog
     * reaches exactly one of the two callbacks.
     */
    private void create2ButtonDialog(int title, String msg, int ok, final DialogCB OK, int cancel, final DialogCB cancelCB) {
        Log.i(TAG, "create2ButtonDialog + " + msg);
        if (mContext != null) {
            dismissAllDialog();
            
            mErrorDialog = new HtcAlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(msg)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelCB.onClick();
                        }
                    })
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            OK.onClick();
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            cancelCB.onClick();
                        }
                    })
                    .create();
            mErrorDialog.setCanceledOnTouchOutside(false);
            mErrorDialog.show();
        }
    }

    /**
     * Both the button and cancelling run the same callback; for failure dialogs that callback is
     * the cancel callback, so the caller receives LICENSE_CANCEL.
     */
    private void create1ButtonDialog(int title, String msg, int ok, final DialogCB OK) {
        Log.i(TAG, "create1ButtonDialog + " + msg);
        if (mContext != null) {
            dismissAllDialog();
            
            mErrorDialog = new HtcAlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(msg)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            OK.onClick();
                        }
                    })
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            OK.onClick();
                        }
                    })
                    .create();
            mErrorDialog.setCanceledOnTouchOutside(false);
            mErrorDialog.show();
        }
    }

    /**
     * dismissAllDialog has just set mProgressDialog to null, so a new dialog is built each time.
     * It cannot be cancelled by the user and closes only on SHOW_DISMISS or when a newer dialog
     * replaces it.
     */
    private void showProgressDialog() {
        if (mContext != null) {
            dismissAllDialog();
            
            if (mProgressDialog == null) {
                mProgressDialog = new HtcProgressDialog(mContext);
                mProgressDialog.setMessage(mContext
                        .getString(R.string.player_progress_getting_license));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.show();
        }
    }

    private void dismissAllDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mErrorDialog != null) {
            if (mErrorDialog.isShowing())
                mErrorDialog.dismiss();
            mErrorDialog = null;
        }
    }

    /**
     * Deletes the stored licenses and reports it by toast and by message to the caller. It relies
     * on mContext, which is set by getLicense, and the caller is expected to restart on
     * LICENSE_RESTART.
     */
    public void removeLicenseStorage() {
        if (PlayReadyLicenseGetter.removePrLicenses()) {
            Toast.makeText(mContext,
                    R.string.player_DRM_store_removed,
                    Toast.LENGTH_LONG).show();
            if (mCallbackHandler != null) {
                mCallbackHandler.removeMessages(LICENSE_RESTART);
                mCallbackHandler.sendEmptyMessage(LICENSE_RESTART);
            }
        } else {
            Toast.makeText(mContext,
                    R.string.player_PVMFErrDrmLicenseStoreAccess,
                    Toast.LENGTH_LONG).show();
            if (mCallbackHandler != null) {
                mCallbackHandler.removeMessages(LICENSE_REMOVE_FAILED);
                mCallbackHandler.sendEmptyMessage(LICENSE_REMOVE_FAILED);
            }
        }
    }
    /**
     * Message codes handled only by mDialogHandler; they are kept in the 900 range, apart from the
     * 800 range of caller codes.
     */
    private final int SHOW_RENTAIL_DAILOG = 900;
    private final int SHOW_NETWORK_DIALOG = 901;
    private final int SHOW_REMOVE_DIALOG = 902;
    private final int SHOW_FAILED_DIALOG = 903;
    private final int SHOW_DISMISS = 904;
    private final int SHOW_PROGRESS = 905;
    
    /**
     * The text goes in the Bundle under "BODY", where mDialogHandler reads it. Unlike the other
     * posts in this class, earlier messages with the same code are not removed first, so repeated
     * calls queue one dialog each and each replaces the one before.
     */
    private void sendMsgToDialogHandler(String body, int msgId) {
        if (mDialogHandler != null) {

            Message msg = new Message();
            msg.what = msgId;
            Bundle bundle = new Bundle();
            bundle.putString("BODY", body);
            msg.setData(bundle);

            mDialogHandler.sendMessage(msg);
        }
    }
    
    /**
     * Runs on the main looper, so dialogs are always created and dismissed on the UI thread even
     * when results arrive on another thread.
     */
    private Handler mDialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String str = "";
            Bundle bundle;
            switch (msg.what) {
                case SHOW_RENTAIL_DAILOG:
                    bundle = msg.getData();
                    // A message without data shows an empty body.
                    if (bundle != null)
                        str = bundle.getString("BODY");
                    create2ButtonDialog(
                            R.string.drm_activate_rental_title, str,
                            android.R.string.ok, mDialogStartRentailCB,
                            android.R.string.cancel, mDialogCancelCB);
                    break;
                    
                case SHOW_NETWORK_DIALOG:
                    // The text is fixed, so it is read from resources here rather than from the
                    // message.
                    create2ButtonDialog(
                            R.string.error_no_network_title,
                            mContext.getString(R.string.no_network),
                            R.string.setting_button_label,
                            mDialogNoNetWorkCB,
                            android.R.string.no,
                            mDialogCancelCB);
                    break;
                    
                case SHOW_REMOVE_DIALOG:
                    bundle = msg.getData();
                    if (bundle != null)
                        str = bundle.getString("BODY");
                    create2ButtonDialog(
                            R.string.player_DRM_license_store_error,
                            str,
                            android.R.string.ok,
                            mDialogRemoveLicenseCB,
                            android.R.string.cancel,
                            mDialogCancelCB);
                    break;
                    
                case SHOW_FAILED_DIALOG:
                    bundle = msg.getData();
                    if (bundle != null)
                        str = bundle.getString("BODY");
                    create1ButtonDialog(
                            R.string.player_license_acquire_failed,
                            str,
                            android.R.string.ok,
                            mDialogCancelCB);
                    break;
                    
                case SHOW_DISMISS:
                    dismissAllDialog();
                    break;
                    
                case SHOW_PROGRESS:
                    showProgressDialog();
                    break;
            }
            // The base Handler implementation does nothing, so this only keeps the standard call
            // order.
            super.handleMessage(msg);
        }
    };
}
