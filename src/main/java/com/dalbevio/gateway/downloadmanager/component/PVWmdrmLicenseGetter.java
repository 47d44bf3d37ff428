package com.dalbevio.gateway.downloadmanager.component;

import android.content.Context;
import android.content.Intent;

/**
 * Wraps one fire-and-forget broadcast; the work happens in the constructor, so an instance holds
 * no state.
 */
public class PVWmdrmLicenseGetter {
	
	// Broadcast action that triggers license acquisition in the background
	public static final String ACTION = "com.dalbevio.watch.GET_LICENSE_IN_BG";
	
	/**
	 * Broadcasts a background license acquisition request.
	 * 
	 * @param mmiPathAndFileName path of the downloaded file
	 * @param licenseAcqUrl license acquisition URL
	 * @param compoundID compound id of the item
	 * @param aContext context used to send the broadcast
	 */
	public PVWmdrmLicenseGetter(String mmiPathAndFileName, String licenseAcqUrl, long compoundID, Context aContext) {
		// Receivers read the extras under the keys "file", "url" and "compoundID", so those
		// strings must match on both sides.
		Intent alarmIntent = new Intent(ACTION);
		alarmIntent.putExtra("file", mmiPathAndFileName);
		alarmIntent.putExtra("url", licenseAcqUrl);
		// Stored as a long extra, so a receiver must read it with a long getter to get the value
		// back.
		alarmIntent.putExtra("compoundID", compoundID);
		aContext.sendBroadcast(alarmIntent);
	}

}
