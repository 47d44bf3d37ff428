package com.brivolor.drm.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

import java.io.FilePermission;
import java.io.Serializable;
import java.security.AccessControlException;

/**
 * Represents a DRM-protected file (attributes, stream API, "business logic" API)
 * This class does not know anything about Java IO streams, but supports filenames.
 * 
 */
public final class DxDrmFile implements Serializable {
    /**
     * Owned native content handle; close() deletes it and sets it to null, after which every other
     * method here throws NullPointerException.
     */
    IDxDrmCoreContent mDrmContent;
    /**
     * When true, close() and finalize() leave mDrmContent alive and non-null, so the handle can
     * outlive this object.
     */
    public boolean mDontDeleteDrmContent = false;
    
    public DxDrmFile(IDxDrmCoreContent drmContent) {
        mDrmContent = drmContent;
    }
    
    /**
     * Shares the other object's native handle rather than copying it, and does not copy
     * mDontDeleteDrmContent. Whichever instance closes first deletes the handle for both, unless
     * the closer has mDontDeleteDrmContent set.
     */
    public DxDrmFile(DxDrmFile dxDrmFile) {
        mDrmContent = dxDrmFile.mDrmContent;
    }

    /**
     * Calling this again is harmless: the null check skips a second delete once mDrmContent has
     * been cleared.
     */
    public final void close() {
        if (!mDontDeleteDrmContent) {
            if (null != mDrmContent) {
                mDrmContent.delete();
            }
            mDrmContent = null;
        }
    }
    
    /**
     * Releases the native handle if the owner never called close(); it honours
     * mDontDeleteDrmContent the same way close() does.
     */
    @Override
    protected void finalize() {
        close();
    }

    public final EDxDrmScheme getDRMScheme() {
        return mDrmContent.GetDRMScheme();
    }

    /**
     * Rights-related statuses become AccessControlException with a read FilePermission on the
     * content's file name. Any other non-success status becomes DrmGeneralFailureException.
     */
    public final void setIntent(EDxIntent intent) throws AccessControlException, DrmGeneralFailureException {
        EDxDrmStatus res = EDxDrmStatus.DX_DRM_SUCCESS;
        res = mDrmContent.SetIntent(intent);

        if (res == EDxDrmStatus.DX_ERROR_SECURE_CLOCK_IS_NOT_SET) {
            throw new AccessControlException("Secure Clock not set " + res.toString(), new FilePermission(mDrmContent.GetFileName(), "Read"));
        } else if (res == EDxDrmStatus.DX_ERROR_DOMAIN_CONTEXT_IS_MISSING) {
            throw new AccessControlException("Domain context is missing " + res.toString(), new FilePermission(mDrmContent.GetFileName(), "Read"));
        } else if (res == EDxDrmStatus.DX_ERROR_NO_RIGHTS) {
            throw new AccessControlException("File Is Locked " + res.toString(), new FilePermission(mDrmContent.GetFileName(), "Read"));
        } else if (res != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new DrmGeneralFailureException(res);
        }

    }

    /**
     * Retrieves number of contents associated with a file.
     * 
     * The number of contents is 1 for DRM 1.0 files or Playready files that don't contain Track IDs. However, there may be more than one for DRM 2.0 or PlayReady
     * files with Track IDs
     * 
     * @return number of contents
     */
    public final long getNumOfContents() {
        return mDrmContent.GetNumOfContents();
    }

    /**
     * -1 selects the content made active by setActiveContent or setActiveContentById. It does not
     * mean a fixed index.
     */
    public final String getTextAttribute(EDxTextAttribute attribute) {
        String val = null;
        val = mDrmContent.GetTextAttribute(attribute, -1/* current content */);
        return val;
    }

    public final String getTextAttributeByName(String simpleRoAttribute) {
        String val = null;
        val = mDrmContent.GetTextAttributeByName(simpleRoAttribute, -1/* current content */);
        return val;
    }

    /**
     * The long count is narrowed to int for the array size. Entries are filled by index in the
     * order the core returns them.
     */
    public final DxTextAttribute[] getTextAttributes() {
        DxTextAttribute[] textAttributes;
        long numAttributes = mDrmContent.GetNumOfTextAttributes(-1/* current content ID */);
        textAttributes = new DxTextAttribute[(int) numAttributes];

        for (int i = 0; i < numAttributes; i++) {
            StringBuffer attributeName = new StringBuffer();
            StringBuffer attributeValue = new StringBuffer();

            mDrmContent.GetTextAttributeByIndex(i, attributeName, attributeValue, -1/* current content ID */);

            textAttributes[i] = new DxTextAttribute(attributeName.toString(), attributeValue.toString());
        }
        return textAttributes;
    }
    
    public final boolean isAttributeEditable(EDxTextAttribute attribute) {
        return mDrmContent.IsAttributeEditable(attribute);
    }

    public final void setTextAttribute(EDxTextAttribute attribute, String value, String commonAttribuetLanguage) throws DrmGeneralFailureException {
        EDxDrmStatus res = EDxDrmStatus.DX_DRM_SUCCESS;
        res = mDrmContent.SetTextAttribute(attribute, value, commonAttribuetLanguage, -1/* current content ID */);
        if (res != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new DrmGeneralFailureException(res);
        }
    }

    /**
     * Returns a bitmask of EDxDrmFlags. Bits are set if the corresponding flag is set.
     * A missing secure clock or domain context is not treated as an error.
     * 
     * @return the active flags
     */
    public final long getFlags(long flagsToCheck) throws DrmGeneralFailureException {
        long[] activeFlags = new long[1];
        activeFlags[0] = 0;
        EDxDrmStatus res = EDxDrmStatus.DX_DRM_SUCCESS;
        res = mDrmContent.GetFlags(flagsToCheck, activeFlags, 0xFF, -1/*current content*/);
        if (res != EDxDrmStatus.DX_DRM_SUCCESS && res != EDxDrmStatus.DX_ERROR_SECURE_CLOCK_IS_NOT_SET && res != EDxDrmStatus.DX_ERROR_DOMAIN_CONTEXT_IS_MISSING) {
            throw new DrmGeneralFailureException(res);
        }
        return activeFlags[0];
    }

    /**
     * Returns the raw status without throwing, so callers can tell why the flags are empty.
     * activeFlags must be non-null with length at least 1, because slot 0 is reset to 0 before the
     * call.
     */
    public final EDxDrmStatus getFlags(long flagsToCheck, long[] activeFlags) {
        activeFlags[0] = 0;
        EDxDrmStatus res = EDxDrmStatus.DX_DRM_SUCCESS;
        res = mDrmContent.GetFlags(flagsToCheck, activeFlags, 0xFF, -1/*current content*/);
        return res;
    }
    
    public final void setActiveContent(long activeContentIndex) throws DrmGeneralFailureException {
        EDxDrmStatus res = EDxDrmStatus.DX_DRM_SUCCESS;
        res = mDrmContent.SetActiveContent(activeContentIndex);
        if (res != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new DrmGeneralFailureException(res);
        }
    }

    public final void setActiveContentById(String activeContentID) throws DrmGeneralFailureException {
        EDxDrmStatus res = EDxDrmStatus.DX_DRM_SUCCESS;
        res = mDrmContent.SetActiveContentById(activeContentID);
        if (res != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new DrmGeneralFailureException(res);
        }
    }

    /**
     * Retrieve the index of the active content in this DRM file.
     * 
     * @return index of active content handle.
     */
    public final long getActiveContent() {
        return mDrmContent.GetActiveContent();
    }

    /**
     * Notifies the DRM module of a change in the consumption state of the specified intent. This mechanism is needed in order to manage DRM constraint states, such
     * as interval or accumulated consumption time, in the DRM module.
     * 
     * @param eventVal
     *            the observed consumption event, as defined in {@link EDxConsumptionEvent}.
     * 
     */
    public final void handleConsumptionEvent(EDxConsumptionEvent eventVal) throws AccessControlException,  DrmGeneralFailureException {
        EDxDrmStatus res = EDxDrmStatus.DX_DRM_SUCCESS;
        res = mDrmContent.HandleConsumptionEvent(eventVal);
        if (res == EDxDrmStatus.DX_ERROR_NO_RIGHTS) {
            throw new AccessControlException("File Is Locked " + res.toString(), new FilePermission(mDrmContent.GetFileName(), "Read"));
        } else if (res != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new DrmGeneralFailureException(res);
        }
    }

    /**
     * Fills in the specified object with information from the RO that is currently active for the DRM file.
     */
    public final DxRightsObject getActiveRO() {
        DxRightsObject dxRo = null;
        IDxRightsObject ro = mDrmContent.GetActiveRO();
        if (null != ro) {
            dxRo = new DxRightsObject(ro);
        }
        return dxRo;
    }

    /**
     * Returns null, not an empty array, when iteration preparation fails. Slots whose GetRO
     * returned null stay null, so callers must check each element.
     */
    public final DxRightsObject[] getLicenseInfo() {
        EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;
        DxRightsObject[] retArray = null;
        long[] numOfROs = new long[1];
        status = mDrmContent.PrepareForROIteration(EDxROIterationMode.DX_RO_ITERATION_DISPLAY, numOfROs);
        if (status == EDxDrmStatus.DX_DRM_SUCCESS) {
            int roNum = (int) numOfROs[0];
            retArray = new DxRightsObject[roNum];
            for (int i = 0; i < roNum; i++) {
                IDxRightsObject ro = mDrmContent.GetRO(i);
                if (null != ro) {
                    retArray[i] = new DxRightsObject(ro);
                }
            }
        }
        return retArray;
    }

    /**
     * Deletes the rights object that is currently active for the DRM file.
     */
    public final void deleteRights() throws DrmGeneralFailureException {
        EDxDrmStatus res = EDxDrmStatus.DX_DRM_SUCCESS;
        res = mDrmContent.DeleteRights();
        if (res != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new DrmGeneralFailureException(res);
        }
    } // DxDeleteRights
    
    /**
     * This variant sends the acquisition intent with startActivityForResult, request code 105, and
     * AutoLaunch false. The caller's activity receives the result.
     */
    public final EDxVerifyStatus verifyRights(Activity activity, EDxAutoMode autoMode, EDxIntent dxIntent, boolean deleteAllowed) throws DrmGeneralFailureException {
        DxPlatformUtils.setContext(activity.getApplicationContext());
        EDxVerifyStatus status = verifyRightsInner(autoMode, dxIntent);
        // Any auto mode other than DX_AUTO_DISABLED reports pending. Only DX_AUTO_ENABLED actually
        // launches the license activity.
        if (autoMode != EDxAutoMode.DX_AUTO_DISABLED && status == EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING) {
            if (autoMode == EDxAutoMode.DX_AUTO_ENABLED) {
                Intent intent = new Intent("com.brivolor.drm.intent.action.DX_OBTAIN_LICENSE_INTENT");
                intent.putExtra("FileName", mDrmContent.GetFileName()); 
                intent.putExtra("ContentMimeType", getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE));
                intent.putExtra("DxIntent", dxIntent.swigValue());
                intent.putExtra("AutoLaunch", false);
                intent.putExtra("DeleteAllowed", deleteAllowed);
                activity.startActivityForResult(intent, 105);
            }
            status = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;
        }
        return status;
    }
    
    /**
     * Starting from a plain Context requires FLAG_ACTIVITY_NEW_TASK, because there is no calling
     * activity to host the new one.
     */
    public final EDxVerifyStatus verifyRights(Context androidContext, EDxAutoMode autoMode, EDxIntent dxIntent, boolean newTask, boolean deleteAllowed) throws DrmGeneralFailureException {
        DxPlatformUtils.setContext(androidContext);
        EDxVerifyStatus status = verifyRightsInner(autoMode, dxIntent);
        if (autoMode != EDxAutoMode.DX_AUTO_DISABLED &&
            status == EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING) {
            if (autoMode == EDxAutoMode.DX_AUTO_ENABLED) {
                Intent intent = new Intent("com.brivolor.drm.intent.action.DX_OBTAIN_LICENSE_INTENT");
                intent.putExtra("FileName", mDrmContent.GetFileName());
                intent.putExtra("ContentMimeType", getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE));
                intent.putExtra("DxIntent", dxIntent.swigValue());
                intent.putExtra("AutoLaunch", newTask);
                intent.putExtra("DeleteAllowed", deleteAllowed);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Only callers whose package name starts with this prefix get the PlayBack extra.
                if (androidContext.getPackageName().startsWith("com.android.music"))  {
                    Log.d("DxDrmFile", "PlayBackActivity recived then PlayBack=true");
                    intent.putExtra("PlayBack", true);
                }
                androidContext.startActivity(intent);
            }
            status = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;
        }
        return status;
    }
    
    /**
     * Same as the Context variant, but also passes laUrl as DX_LA_URL_EXTRA and never sets
     * PlayBack.
     */
    public final EDxVerifyStatus verifyRights(Context androidContext, EDxAutoMode autoMode, EDxIntent dxIntent, boolean newTask, boolean deleteAllowed, String laUrl) throws DrmGeneralFailureException {
        DxPlatformUtils.setContext(androidContext);
        EDxVerifyStatus status = verifyRightsInner(autoMode, dxIntent);
        if (autoMode != EDxAutoMode.DX_AUTO_DISABLED &&
            status == EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING) {
            if (autoMode == EDxAutoMode.DX_AUTO_ENABLED) {
                Intent intent = new Intent("com.brivolor.drm.intent.action.DX_OBTAIN_LICENSE_INTENT");
                intent.putExtra("FileName", mDrmContent.GetFileName());
                intent.putExtra("ContentMimeType", getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE));
                intent.putExtra("DxIntent", dxIntent.swigValue());
                intent.putExtra("AutoLaunch", newTask);
                intent.putExtra("DeleteAllowed", deleteAllowed);
                intent.putExtra("DX_LA_URL_EXTRA", laUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                androidContext.startActivity(intent);
            }
            status = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;
        }
        return status;
    }

    /**
     * The intent is derived from the content MIME type, so the dxIntent argument is not used here;
     * autoMode is not used either. With no MIME type the result is NO_RIGHTS. Without the needed
     * flag the result is PENDING. With the flag it is VALID, or PENDING if the rights are about to
     * expire.
     */
    private EDxVerifyStatus verifyRightsInner(EDxAutoMode autoMode, EDxIntent dxIntent) {
        EDxVerifyStatus status = EDxVerifyStatus.DX_STATUS_NO_RIGHTS;
        String contentMimeType = getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE);
        if (contentMimeType != null) {
            EDxIntent intent = DxDrmUtils.getIntentFromMimeType(contentMimeType);
            EDxDrmStatus retCode = EDxDrmStatus.DX_DRM_SUCCESS;
            long flagToCheck = 0;
            long[] activeFlags = new long[1];
            // flag bit that grants the intent derived from the MIME type
            switch (intent) {
            case DX_INTENT_PLAY:
                flagToCheck = 512L;
                break;
            case DX_INTENT_DISPLAY:
                flagToCheck = 1024L;
                break;
            case DX_INTENT_EXECUTE:
                flagToCheck = 2048L;
                break;
            default:
                // For any other intent flagToCheck stays 0, so the AND below is always 0 and the
                // result is PENDING.
                break;
            }
            // Any status other than success, including a missing secure clock, is treated as
            // rights pending.
            retCode = getFlags(flagToCheck, activeFlags);
            if (retCode == EDxDrmStatus.DX_DRM_SUCCESS && ((activeFlags[0] & flagToCheck) != 0)) {
                try {
                    if (isSoonToBeExpired(intent)) {
                        status = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;
                    } else {
                        status = EDxVerifyStatus.DX_STATUS_VALID_RIGHTS;
                    }
                } catch (DrmGeneralFailureException e) {
                    Log.e(this.getClass().getSimpleName(), "", e);
                    status = EDxVerifyStatus.DX_STATUS_NO_RIGHTS;
                }
            } else {
                status = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;
            }
        }
        return status;
    }

    /**
     * return True if the content will be soon to be expired
     * 
     * @param intent the intent to check the rights for
     * @return true if the rights are soon to be expired
     * @throws DrmGeneralFailureException
     */
    public final boolean isSoonToBeExpired(EDxIntent intent) throws DrmGeneralFailureException {
        boolean result = false;
        if (DxDrmCore.DxGetConfigBoolean("ShowSoonToBeExpired", false)) {
            long countThreshold = DxDrmCore.DxGetConfigNumber("SoonToBeExpiredCountThreshold", 2);
            long timeThreshold = DxDrmCore.DxGetConfigNumber("SoonToBeExpiredTimeThreshold", 0);

            boolean[] isGoingToExpire = new boolean[1];
            long[]  countsLeft = new long[1];
            long[] timeLeft = new long[1];

            // The intent is set first because the expiry check applies to the current intent. This
            // call changes the content's active intent as a side effect.
            EDxDrmStatus status = SetIntent(intent);
            if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
                throw new DrmGeneralFailureException(status);
            }

            status = mDrmContent.IsSoonToBeExpired(countThreshold, timeThreshold, isGoingToExpire, countsLeft, timeLeft);
            if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
                throw new DrmGeneralFailureException(status);
            }

            result = isGoingToExpire[0];
        }
        return result;
    }

    /**
     * Prepares the DRM module for super-distribution.
     */
    public void prepareForSuperDistribution() throws DrmGeneralFailureException {
        EDxDrmStatus retCode = EDxDrmStatus.DX_DRM_SUCCESS;
        retCode = mDrmContent.PrepareForSuperDistribution();
        if (retCode != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new DrmGeneralFailureException(retCode);
        }
    } // DxPrepareForSuperDistribution

    /**
     * Returns the currently effective maximum output protection levels for all of the DCF's consumption device types.
     * 
     * @param maxAudioCompressedDigitalProtectionLevel
     *            On successful return, contains the currently allowed max' protection level for audio over compressed digital interfaces. Must be non-NULL.
     * 
     * @param maxAudioUncompressedDigitalProtectionLevel
     *            On successful return, contains the currently allowed max' protection level for audio over uncompressed digital interfaces. Must be non-NULL.
     * 
     * @param maxVideoCompressedDigitalProtectionLevel
     *            On successful return, contains the currently allowed max' protection level for video over compressed digital interfaces. Must be non-NULL.
     * 
     * @param maxVideoUncompressedDigitalProtectionLevel
     *            On successful return, contains the currently allowed max' protection level for video over uncompressed digital interfaces. Must be non-NULL.
     * 
     * @param maxVideoAnalogProtectionLevel
     *            On successful return, contains the currently allowed max' protection level for video over analog interfaces. Must be non-NULL.
     * 
     * @throws DrmGeneralFailureException if the operation fails.
     */
    public void getCurrentMaxProtectionLevel(long[] maxAudioCompressedDigitalProtectionLevel,
                                                long[] maxAudioUncompressedDigitalProtectionLevel, 
                                                long[] maxVideoCompressedDigitalProtectionLevel,
                                                long[] maxVideoUncompressedDigitalProtectionLevel, 
                                                long[] maxVideoAnalogProtectionLevel) throws DrmGeneralFailureException {
        // All five outputs are required up front, so a null argument fails before the native call
        // is made.
        EDxDrmStatus res = EDxDrmStatus.DX_DRM_SUCCESS;
        if (maxAudioCompressedDigitalProtectionLevel == null) {
            throw new IllegalArgumentException();
        }
        if (maxAudioUncompressedDigitalProtectionLevel == null) {
            throw new IllegalArgumentException();
        }
        if (maxVideoCompressedDigitalProtectionLevel == null) {
            throw new IllegalArgumentException();
        }
        if (maxVideoUncompressedDigitalProtectionLevel == null) {
            throw new IllegalArgumentException();
        }
        if (maxVideoAnalogProtectionLevel == null) {
            throw new IllegalArgumentException();
        }
        res = mDrmContent.GetCurrentMaxProtectionLevel(maxAudioCompressedDigitalProtectionLevel, maxAudioUncompressedDigitalProtectionLevel, maxVideoCompressedDigitalProtectionLevel, maxVideoUncompressedDigitalProtectionLevel, maxVideoAnalogProtectionLevel);
        if (res != EDxDrmStatus.DX_DRM_SUCCESS){
            throw new DrmGeneralFailureException(res);
        }
    }

    /**
     * Installs the embedded rights of a DRM content file.
     */
    public void installEmbeddedRights() {
        IDxCoreImportStream [] roapTrigger = new IDxCoreImportStream [1];
        boolean [] isGetEmbebded = new boolean [1];
        EDxDrmStatus status = mDrmContent.InstallEmbeddedRights(roapTrigger, EDxAutoMode.DX_AUTO_ENABLED, isGetEmbebded);
        if (status == EDxDrmStatus.DX_DRM_SUCCESS && roapTrigger[0] != null) {
            status = roapTrigger[0].Finish();
            if (status == EDxDrmStatus.DX_DRM_SUCCESS) {
            }
        }
    }
    
    public EDxDrmStatus startRightsAcquisition(IDxCoreImportStream[] trigger, EDxRightsAcquisitionMethod rightsAcqMethod) {
        return mDrmContent.StartRightsAcquisition(trigger, rightsAcqMethod);
    }
    
    public EDxDrmStatus handleUserResponse(EDxUserResponse response) {
        return mDrmContent.HandleUserResponse(response);
    }
    
    public EDxDrmStatus SetIntent(EDxIntent intentVal) {
        return mDrmContent.SetIntent(intentVal);
    }
    
    public EDxDrmStatus startSetIntent(IDxCoreImportStream[] retStream, EDxIntent intent, EDxAutoMode autoMode) {
        return mDrmContent.StartSetIntent(retStream, intent, autoMode);
    }

    /**
     * The file itself is serialized into the intent, so its handle must outlive close(). The flag
     * set below keeps close() and finalize() from deleting it. fileUri must be non-null once the
     * activity is launched.
     */
    public EDxVerifyStatus verifyRightsFromFD(Context context, EDxAutoMode autoMode, EDxIntent dxIntent, Uri fileUri, boolean newTask) {
        DxPlatformUtils.setContext(context);
        EDxVerifyStatus status = verifyRightsInner(autoMode, dxIntent);
        if (autoMode != EDxAutoMode.DX_AUTO_DISABLED &&
            status == EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING) {
            if (autoMode == EDxAutoMode.DX_AUTO_ENABLED) {
                mDontDeleteDrmContent = true; // make sure we don't delete mDrmContent when calling close()
                Intent intent = new Intent("com.brivolor.drm.intent.action.DX_OBTAIN_LICENSE_INTENT");
                intent.putExtra("DxDrmFile", (Serializable)this);
                intent.putExtra("FileUri", fileUri.toString()); 
                intent.putExtra("ContentMimeType", getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE));
                intent.putExtra("DxIntent", dxIntent.swigValue());
                intent.putExtra("AutoLaunch", true);
                intent.putExtra("DeleteAllowed", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            status = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;
        }
        return status;
    }
    
}
