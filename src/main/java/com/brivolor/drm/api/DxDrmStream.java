/*
 * Wraps a native-style DRM core stream and turns its status codes into Java results, exceptions
 * and Android license-acquisition intents. Most methods forward straight to the shared mDrmStream
 * handle; setIntent, getFlags, handleConsumptionEvent and the like map failure statuses to
 * AccessControlException or DrmGeneralFailureException. The verifyRights variants all go through
 * verifyRightsInner, which reads the content MIME type, checks the matching rights flag, and may
 * ask isSoonToBeExpired. When rights are pending and auto mode is enabled, they launch the
 * obtain-license action. close and finalize release the core stream unless verifyRightsFromFD has
 * handed this object to another component.
 */
package com.brivolor.drm.api;

import static com.brivolor.drm.api.EDxAutoMode.DX_AUTO_DISABLED;
import static com.brivolor.drm.api.EDxAutoMode.DX_AUTO_ENABLED;
import static com.brivolor.drm.api.EDxDrmStatus.DX_DRM_SUCCESS;
import static com.brivolor.drm.api.EDxDrmStatus.DX_ERROR_DOMAIN_CONTEXT_IS_MISSING;
import static com.brivolor.drm.api.EDxDrmStatus.DX_ERROR_NO_RIGHTS;
import static com.brivolor.drm.api.EDxDrmStatus.DX_ERROR_SECURE_CLOCK_IS_NOT_SET;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

import java.io.FilePermission;
import java.io.Serializable;
import java.security.AccessControlException;

public final class DxDrmStream implements Serializable {
	/**
	 * Core stream that every call forwards to; close() sets it to null, and after that any
	 * forwarding method throws NullPointerException.
	 */
	IDxDrmCoreStream mDrmStream;
	 /**
	  * Set only by verifyRightsFromFD once this object is put into an intent, so close() and
	  * finalize() stop deleting the core stream that the receiver still needs.
	  */
	 boolean mDontDeleteDrmContent = false; 
	public DxDrmStream(DxDrmStream DrmStream){
		// Shares the same core stream reference rather than creating a new one, and does not copy
		// mDontDeleteDrmContent, so the copy starts with deletion enabled.
		mDrmStream = DrmStream.mDrmStream;
	}
	//Constructor to create a DxDrmStream
	public DxDrmStream(IDxDrmCoreStream drmStream) {
		mDrmStream = drmStream;
	}
	//Closes the DRM Stream (finalize)
	public final void close(){
		if(!mDontDeleteDrmContent){
			// This if guards only the delete call; the null assignment below runs whenever
			// deletion is allowed, so a second close() does nothing.
			if(mDrmStream!=null)
			mDrmStream.delete();
			mDrmStream = null;
		}
    }
	
	protected void finalize() {
		// Releases the core stream when the object is garbage collected, under the same
		// mDontDeleteDrmContent rule as an explicit close().
		close();
	}
	
	//Process a DRM file packet
	public EDxDrmStatus processPacket(long trackId,byte[] rawInput,byte[] output){
		// The whole rawInput array is treated as the packet, so its length is passed as the input
		// size; a null rawInput throws before the core is called.
		return mDrmStream.ProcessPacket(trackId, rawInput, rawInput.length, output);
	}
	public EDxDrmStatus ProcessPiffPacket (SWIGTYPE_p_void sampleIV, long sampleIVSize, SWIGTYPE_p_void poutputData, long outputDataSize, long trackNumber, long eFlags){
		return mDrmStream.ProcessPiffPacket(sampleIV,sampleIVSize,poutputData,outputDataSize,trackNumber,eFlags);
	}
	//Set the selected track 
	public EDxDrmStatus SetActiveContentByTrackId (long trackId){
		return mDrmStream.SetActiveContentByTrackId(trackId);
	}
	//Gets the DRM Scheme of the file
	public final EDxDrmScheme getDRMScheme(){
		return mDrmStream.GetDRMScheme();
	}
	//Sets the intent of the client
	public final void setIntent(EDxIntent dxIntent) throws AccessControlException , DrmGeneralFailureException{
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;
		// Unlike SetIntent, which returns the raw status, this maps each failure to an exception.
		status = mDrmStream.SetIntent(dxIntent);
		// The three rights-related statuses become AccessControlException carrying a read
		// FilePermission on the stream's file name, so callers can tell a locked or unconfigured
		// file from a general failure.
		if(status == EDxDrmStatus.DX_ERROR_SECURE_CLOCK_IS_NOT_SET){
			throw new AccessControlException("Secure Clock not set "+ status.toString(),new FilePermission(mDrmStream.GetFileName(),"Read")); 
		}else if(status == EDxDrmStatus.DX_ERROR_DOMAIN_CONTEXT_IS_MISSING){
			throw new AccessControlException("Domain context is missing "+ status.toString(),new FilePermission(mDrmStream.GetFileName(),"Read"));
		}else if(status == EDxDrmStatus.DX_ERROR_NO_RIGHTS){
			throw new AccessControlException("File Is Locked "+ status.toString(),new FilePermission(mDrmStream.GetFileName(),"Read"));
		}else if(status != DX_DRM_SUCCESS){
			throw new DrmGeneralFailureException(status);
		}
	}
	//Gets the Meta Data of the DRM file
	public final String getTextAttribute(EDxTextAttribute eAttrId){
		return mDrmStream.GetTextAttribute(eAttrId ,-1);
	}
	//Gets the Meta Data of the DRM file
	public final String getTextAttributeByName(String attributeName){
		return mDrmStream.GetTextAttributeByName(attributeName,-1);
	}
	//Gets the Meta Data of the DRM file
	public final DxTextAttribute[] getTextAttributes(){
		// The core count is a long and is narrowed to int to size the array.
		int numOfAttributes = (int) mDrmStream.GetNumOfTextAttributes(-1);
		DxTextAttribute[] listArray = new DxTextAttribute[numOfAttributes]; 
		for(int i=0;i<numOfAttributes;i++){
			StringBuffer sb1 = new StringBuffer();
			StringBuffer sb2 = new StringBuffer();
			// The core fills both buffers for index i, and they are passed to DxTextAttribute in
			// the same order.
			mDrmStream.GetTextAttributeByIndex(i, sb1, sb2,-1);
			listArray[i] = new DxTextAttribute(sb1.toString(), sb2.toString());
		}
		return listArray;
	}
	//Checks if the Meta Data of the DRM file is editable
	public final boolean isAttributeEditable(EDxTextAttribute eAttrId){
		return mDrmStream.IsAttributeEditable (eAttrId);
	}
	//Set the Meta Data of the DRM file
	public final void setTextAttribute(EDxTextAttribute eAttrId, String pAttributeValue, String pAttributeLanguage) throws  DrmGeneralFailureException{
		EDxDrmStatus status = mDrmStream.SetTextAttribute(eAttrId, pAttributeValue, pAttributeLanguage,-1);
		if(status != DX_DRM_SUCCESS){
			throw new  DrmGeneralFailureException(status);
		}
	}
	//Gets the active rights flags of the DRM file
	public final long getFlags(long activeOverrideFlags) throws DrmGeneralFailureException{
		long [] currentFlags = {0};
		EDxDrmStatus eStatus = DX_DRM_SUCCESS;
		// Queries the flags named by activeOverrideFlags under the mask 255L; the result is
		// written into currentFlags[0].
		eStatus = mDrmStream.GetFlags(activeOverrideFlags, currentFlags,
				255L,
				-1);
		// A missing secure clock or domain context is tolerated here, so the caller still gets
		// whatever flags the core wrote instead of an exception.
		if(eStatus!=DX_DRM_SUCCESS && eStatus != DX_ERROR_SECURE_CLOCK_IS_NOT_SET  && eStatus != DX_ERROR_DOMAIN_CONTEXT_IS_MISSING){
			throw new DrmGeneralFailureException(eStatus);
		}
		return currentFlags[0];
	}
	//Gets the active rights flags of the DRM file
	public final EDxDrmStatus getFlags(long activeOverrideFlags,long [] currentFlags){
		// Starts from 0, so the caller reads 0 unless the core writes a value; the status is
		// returned rather than thrown.
		currentFlags[0] = 0;
		EDxDrmStatus eStatus = DX_DRM_SUCCESS;
		eStatus = mDrmStream.GetFlags(activeOverrideFlags, currentFlags,
				255L,
				-1);
		return eStatus;
	}
	//Handles the consumption event
	public final void handleConsumptionEvent(EDxConsumptionEvent eventVal) throws AccessControlException ,DrmGeneralFailureException{
		EDxDrmStatus status ;
		status = mDrmStream.HandleConsumptionEvent(eventVal);
		// Only DX_ERROR_NO_RIGHTS is reported as a locked file here; every other non-success
		// status becomes DrmGeneralFailureException.
		if(status == DX_ERROR_NO_RIGHTS){
			throw new AccessControlException("File Is Locked "+ status.toString(),new FilePermission(mDrmStream.GetFileName(),"Read")); 
		}else if(status != DX_DRM_SUCCESS){
			throw new DrmGeneralFailureException(status);
		}
	}

	//Gets the current Active Rights Object for this stream
	public final DxRightsObject getActiveRO() {
		IDxRightsObject roCPointer = mDrmStream.GetActiveRO();
		if(roCPointer==null)
			return null;
		return new DxRightsObject(roCPointer);
	}
	//Gets the License Information
	public final DxRightsObject[] getLicenseInfo(){
		DxRightsObject[] retArray;
		long[] numOfROs = new long[1];
		EDxDrmStatus status;

		status = mDrmStream.PrepareForROIteration(EDxROIterationMode.DX_RO_ITERATION_DISPLAY,numOfROs);
		if(status != DX_DRM_SUCCESS){
			// Returns null, not an empty array, when the core cannot prepare the display
			// iteration.
			return null;
		}

		int roNum = (int) numOfROs[0];
		retArray = new DxRightsObject[roNum];
		for(int i=0;i<roNum;i++){
			IDxRightsObject ro = mDrmStream.GetRO(i);
			// Slots whose rights object comes back null stay null, so the array may contain gaps.
			if(ro!=null)
				retArray[i] = new DxRightsObject(ro);
		}
		return retArray;
	}	
	//Delete the Rights Associated with the File.
	public final void deleteRights() throws DrmGeneralFailureException{
		EDxDrmStatus status  = mDrmStream.DeleteRights();
		if(status != DX_DRM_SUCCESS){
			throw new DrmGeneralFailureException(status);
		}
	}
	//Verify Rights of the DRM File
	public final EDxVerifyStatus verifyRights(Activity activity,EDxAutoMode eAutoAction,
			EDxIntent dxIntent , boolean deleteAllowed) throws DrmGeneralFailureException {

		//set the context for the platform utils
		DxPlatformUtils.setContext(activity.getApplicationContext());

		//verify rights
		EDxVerifyStatus statusToReturn = verifyRightsInner(eAutoAction,dxIntent);

		// Any auto mode other than DX_AUTO_DISABLED reports pending rights, but only
		// DX_AUTO_ENABLED launches the license screen.
		if (eAutoAction != DX_AUTO_DISABLED && statusToReturn == EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING)
		{
			if (eAutoAction == DX_AUTO_ENABLED){
				final Intent intent = new Intent("com.brivolor.drm.intent.action.DX_OBTAIN_LICENSE_INTENT");
				intent.putExtra("FileName", mDrmStream.GetFileName());
				intent.putExtra("ContentMimeType", getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE));
				intent.putExtra("DxIntent", dxIntent.swigValue());
				intent.putExtra("AutoLaunch", false);
				intent.putExtra("DeleteAllowed", deleteAllowed);
				// Started for a result with request code 105 so the calling activity can see the
				// acquisition outcome in onActivityResult; AutoLaunch is always false on this
				// path.
				activity.startActivityForResult(intent, 105);			
			}
			statusToReturn = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;
		}
		return statusToReturn;
	}
	//Verify Rights of the DRM File
	public final EDxVerifyStatus verifyRights(Context context,EDxAutoMode eAutoAction,
			EDxIntent dxIntent,boolean autoLaunch, boolean deleteAllowed) throws DrmGeneralFailureException {

		//set the context for the platform utils
		DxPlatformUtils.setContext(context);

		//verify rights
		EDxVerifyStatus statusToReturn = verifyRightsInner(eAutoAction,dxIntent);

		if (eAutoAction != DX_AUTO_DISABLED && statusToReturn == EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING)
		{
			if (eAutoAction == DX_AUTO_ENABLED){
				final Intent intent = new Intent("com.brivolor.drm.intent.action.DX_OBTAIN_LICENSE_INTENT");
				intent.putExtra("FileName", mDrmStream.GetFileName());
				intent.putExtra("ContentMimeType", getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE));
				intent.putExtra("DxIntent", dxIntent.swigValue());
				intent.putExtra("AutoLaunch",autoLaunch);
				intent.putExtra("DeleteAllowed", deleteAllowed);
				// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
				// that is not an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);	
			}			
			statusToReturn = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;		
		} 

		return statusToReturn;		

	}			
	//Inner function used to by the verify rights functions
	private EDxVerifyStatus verifyRightsInner( EDxAutoMode eAutoAction,EDxIntent dxIntent){
		EDxVerifyStatus statusToReturn = EDxVerifyStatus.DX_STATUS_VALID_RIGHTS;

		// A stream with no content MIME type is reported as having no rights at all.
		String mimeType = getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE);
		if (mimeType == null)
		{
			statusToReturn = EDxVerifyStatus.DX_STATUS_NO_RIGHTS;
		} else {
			// The rights bit to test is chosen from the MIME type, not from dxIntent; dxIntent is
			// used only for the soon-to-be-expired check.
			EDxIntent eDxIntent = DxDrmUtils.getIntentFromMimeType(mimeType);

			long flagToCheck=0;
			EDxDrmStatus status=DX_DRM_SUCCESS;
			long [] activeFlags = new long[1];

			// For example, "video/mp4" maps to DX_INTENT_PLAY, so bit 512 is tested; "image/png"
			// tests 1024; other types test 2048.
			switch(eDxIntent){
			case DX_INTENT_PLAY:{
				flagToCheck = 512L;			
				break;
			}
			case DX_INTENT_DISPLAY:{
				flagToCheck = 1024L;			
				break;
			}
			case DX_INTENT_EXECUTE:{
				flagToCheck = 2048L;			
				break;
			}
			// Here flagToCheck stays 0, so the AND below is always 0 and the result is rights
			// pending.
			default:
				break;
			}
			status = getFlags(flagToCheck, activeFlags);
			// Valid rights need both a successful query and the chosen bit set in the active
			// flags; otherwise the rights are treated as pending.
			if (status == DX_DRM_SUCCESS && (activeFlags[0] & (long) flagToCheck) != 0){
				// Check if Rights are Soon To Be Expired
				try {
					// Rights that are valid but close to running out are reported as pending so
					// the license flow can offer renewal.
					if (isSoonToBeExpired(dxIntent))
						statusToReturn = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING; 
				} catch(DrmGeneralFailureException e) {
					Log.e("DxDrmStream","",e);
					// Any failure while checking expiry is logged and reported as no rights, not
					// rethrown.
					return EDxVerifyStatus.DX_STATUS_NO_RIGHTS;
				}
			}
			else{
				statusToReturn = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;				
			}				
		}
		return statusToReturn;
	}	
	//Checks is the rights are Soon To Be Expired - reading thresholds from the DRM configuration
	public final boolean isSoonToBeExpired(EDxIntent mIntent) throws DrmGeneralFailureException{

		// Read "ShowSoonToBeExpired" to find if the developer requested to show soon to be expired messages
		boolean showSoonToBeExpiredConfig = false;
		// When this configuration flag is missing it defaults to false, so the check returns false
		// without touching the stream.
		showSoonToBeExpiredConfig = DxDrmCore.DxGetConfigBoolean("ShowSoonToBeExpired", false);	
		
		if (!showSoonToBeExpiredConfig) // Don't show "soon to be expired" messages
			return false;
		
		// Read counts threshold
		long countsThreshold = DxDrmCore.DxGetConfigNumber("SoonToBeExpiredCountThreshold", 2);
		
		// Read time threshold
		long timeThresholdSeconds = DxDrmCore.DxGetConfigNumber("SoonToBeExpiredTimeThreshold", 0);
		
		// Perform operation "IsSoonToBeExpired"
		boolean[] isSoonToBeExpired = new boolean[1];
		long[] retCountsLeft = new long[1];
		long[] retTimeLeft = new long[1];
		// The intent must be set on the core stream before IsSoonToBeExpired, because the query is
		// made against that intent.
		EDxDrmStatus status = SetIntent(mIntent);
		if(status != DX_DRM_SUCCESS){
			throw new DrmGeneralFailureException(status);
		}
		// Only the boolean result is returned; the remaining counts and time written to the other
		// arrays are discarded.
		status = mDrmStream.IsSoonToBeExpired(countsThreshold, timeThresholdSeconds, isSoonToBeExpired,retCountsLeft,retTimeLeft);
		if(status != DX_DRM_SUCCESS){
			throw new DrmGeneralFailureException(status);
		}else
			return isSoonToBeExpired[0];
	}


	//Gets the current maximum output protection levels
	public void getCurrentMaxProtectionLevel(long[] maxProtectionLevelA, long[] maxProtectionLevelB, long[] maxProtectionLevelC, long[] maxProtectionLevelD, long[] maxProtectionLevelE) throws DrmGeneralFailureException {
		EDxDrmStatus status = DX_DRM_SUCCESS;

		// Each of the five output arrays must be non-null; the check runs before the core call, so
		// a null argument never reaches it.
		if (maxProtectionLevelA == null)
			throw new IllegalArgumentException();
		if (maxProtectionLevelB == null)
			throw new IllegalArgumentException();
		if (maxProtectionLevelC == null)
			throw new IllegalArgumentException();
		if (maxProtectionLevelD == null)
			throw new IllegalArgumentException();
		if (maxProtectionLevelE == null)
			throw new IllegalArgumentException();

		status = mDrmStream.GetCurrentMaxProtectionLevel(maxProtectionLevelA, maxProtectionLevelB, maxProtectionLevelC, maxProtectionLevelD, maxProtectionLevelE);
		if(status != DX_DRM_SUCCESS){
			throw new DrmGeneralFailureException(status);
		}

	}

	//Starts the Asynchronous Rights Acquisition.
	public EDxDrmStatus startRightsAcquisition(IDxCoreImportStream[] dxContentStream, EDxRightsAcquisitionMethod eAcquisitionMethod){
		return mDrmStream.StartRightsAcquisition(dxContentStream, eAcquisitionMethod);
	}
	//Handle the user response to Confirmation messages through the Asynchronous Rights Acquisition process.
	public EDxDrmStatus handleUserResponse(EDxUserResponse responseVal){
		return mDrmStream.HandleUserResponse(responseVal);
	}
	public EDxDrmStatus SetIntent(EDxIntent eIntent){
		return mDrmStream.SetIntent(eIntent);
	}
	public EDxDrmStatus startSetIntent(IDxCoreImportStream[] dxContentStream, EDxIntent eIntent, EDxAutoMode eAutoAction){
		return mDrmStream.StartSetIntent(dxContentStream,eIntent,eAutoAction);
	}
	public  EDxVerifyStatus verifyRightsFromFD(Context context, EDxAutoMode eAutoAction, EDxIntent dxIntent ,Uri fileUri, boolean autoLaunch){
		//set the context for the platform utils
		DxPlatformUtils.setContext(context);

		//verify rights
		EDxVerifyStatus statusToReturn = verifyRightsInner(eAutoAction,dxIntent);

		if (eAutoAction != DX_AUTO_DISABLED && statusToReturn == EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING)
		{
			if (eAutoAction == DX_AUTO_ENABLED){
				// Set before this object is put into the intent, so a later close() here does not
				// delete the core stream the license screen receives.
				mDontDeleteDrmContent = true;
				final Intent intent = new Intent("com.brivolor.drm.intent.action.DX_OBTAIN_LICENSE_INTENT");
				// Passes this stream itself, as a Serializable, instead of a file name.
				intent.putExtra("DxDrmStream", this);
				// fileUri must be non-null on this path, or toString throws.
				intent.putExtra("FileUri", fileUri.toString());
				intent.putExtra("ContentMimeType", getTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE));
				intent.putExtra("DxIntent", dxIntent.swigValue());
				// Auto-launch is always requested and deletion is always refused here, whatever
				// the caller's settings.
				intent.putExtra("AutoLaunch",true);
				intent.putExtra("DeleteAllowed", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);	
			}			
			statusToReturn = EDxVerifyStatus.DX_STATUS_RIGHTS_PENDING;		
		} 

		return statusToReturn;		
	}
}
