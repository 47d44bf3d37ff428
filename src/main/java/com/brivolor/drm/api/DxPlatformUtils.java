package com.brivolor.drm.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

import java.io.File;

/**
 * The DxPlatformUtils is a static class which provides access to settings related to the Android platform. 
 * <p> 
 * Before starting DRM operation, it should be initialized with the application Context.<P>
 * 
 */
public class DxPlatformUtils {

	private static final String TAG = "DxPlatformUtils";

	/**
	 * Null until setContext is called. Without it, isContentMimeTypeSupported and isNetworkRoaming
	 * return false, and getIMSI throws.
	 */
	private static Context gContext = null;

	/**
	 * Sets the application context. 
	 * 
	 * @param aContext - The application context
	 */
	public static void setContext(Context aContext) {
		gContext = aContext;
	}

	/**
	 * Returns the current application Context.  
	 * 
	 * @return - The application context
	 */
	public static Context getContext() {
		return gContext;
	}

	/**
	 * Sets the IMSI.
	 *  
	 * @param aIMSI - The IMSI of the subscriber.
	 * 
	 * @return The status code denoting a success or a failure. 
	 */
	public static EDxDrmStatus setIMSI(String aIMSI) {
		// Only the IMSI is passed; the other device details are left null.
		return  DxDrmCore.DxDrmCoreClient_SetDeviceDetails(aIMSI, null, null, null);
	}

	/**
	 * Checks if the specified MIME-type can be handled or is supported.
	 *
	 * @param mimeType The MIME type.
	 * 
	 * @return <code>true</code> if <code>mimeType</code> can be handled or is supported and <code>false</code> otherwise.
	 */
	public static boolean isContentMimeTypeSupported(String mimeType) {

		boolean contentTypeSupported = false;

		if (DxPlatformUtils.getContext() == null)
			return false;

		Intent mimetypeIntent = new Intent(Intent.ACTION_VIEW);
		// An empty file URI makes the lookup depend on the mime type alone.
		Uri fileuri = Uri.fromParts("file", "", null);
		mimetypeIntent.setDataAndType(fileuri, mimeType);

		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are
		// the ones an implicit VIEW intent would launch.
		ResolveInfo ri = DxPlatformUtils.getContext().getPackageManager()
		.resolveActivity(mimetypeIntent,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (ri != null) {
			contentTypeSupported = true;
		}

		return contentTypeSupported;
	}
	
	/**
	 * Returns <code>true</code> if the Telephony manager detects that 
	 * a subscriber roaming over to a new network is detected over
	 * a mobile connection, or  <code>false</code> if
	 * currently subscribed to a non-roaming network or over a wireless
	 * connection.<br>
	 *   
	 * @return <code>true</code> if roaming is detected, <code>false</code> otherwise.
	 * @throws DrmGeneralFailureException
	 */
	public static boolean isNetworkRoaming() throws DrmGeneralFailureException {
        boolean isRoaming = false;
        
        if (gContext == null) {
        	Log.e(TAG, "Couldn't get context for Roaming check");
        } else {
	        ConnectivityManager connectivity = (ConnectivityManager)
	            gContext.getSystemService(
	            	Context.CONNECTIVITY_SERVICE);
	        if (connectivity == null) {
	            Log.e(TAG, "Couldn't get connectivity manager");
	        } else {
	            NetworkInfo active = connectivity.getActiveNetworkInfo();
	            // Roaming counts only when the active network is mobile, so on Wi-Fi this is false
	            // even if telephony reports roaming.
	            if (active != null &&
	            	active.getType() == ConnectivityManager.TYPE_MOBILE &&
	                TelephonyManager.getDefault().isNetworkRoaming()) {
	                isRoaming = true;
	            }
	        }
        }
                
        return isRoaming; 
	}
	
	/**
	 * Returns the IMSI.
	 
	 * @return The subscriber ID
	 * 
	 * @throws DrmGeneralFailureException When the context or the telephony manager is unavailable 
	 */
	public static String getIMSI() throws DrmGeneralFailureException {
		if (gContext != null)
		{
			TelephonyManager TelephonyMgr = (TelephonyManager)gContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (TelephonyMgr == null) {
				throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE);
			} else {
				// May be null, for example when no SIM is present; callers must handle that.
				return TelephonyMgr.getSubscriberId();
			}
		}
		else
		{
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE);
		}
	}

	/**
	 * Returns a free space expressed in KB.
	 * 
	 * @return A free space expressed in KB.
	 */
	public static long getFreeSpaceInKB() { 

		long freeSpace = 0;

		String root = Environment.getExternalStorageDirectory().getPath();
		File dirFile = new File(root);

		// Missing or unmounted external storage reports 0 KB.
		if (!dirFile.isDirectory()) {
			// return 'free space' 0
			freeSpace = 0;
		} else { 
			StatFs stats = new StatFs(dirFile.getPath());
			// Four blocks are held back. Example: 4096-byte blocks with 1000 available give 996 *
			// 4096 / 1024 = 3984 KB.
			long availableBlocks = stats.getAvailableBlocks() - 4;
			// availableBlocks is long, so the product is computed in long and large cards do not
			// overflow int.
			freeSpace = (stats.getBlockSize() * availableBlocks) / 1024;
		}

		return freeSpace;
	}
	
	public static String getDeviceManifacturer()
	{
		return "Android Device Manifacturer";
	}
	
	public static String getDeviceModel()
	{
		return "Android Device Model";
	}
	
	public static String getDeviceRevision()
	{
		return "1";
	}
}
