/*
 * Asks for a background license fetch by broadcast; constructing an instance sends the intent
 * carrying the file, URL and compound ID.
 */
package com.dalbevio.dlmgr.component;

import android.content.Context;
import android.content.Intent;

public class PVWmdrmLicenseGetter {

	static public final String ACTION = "com.dalbevio.watch.GET_LICENSE_IN_BG";

    /**
     * The whole job runs here; the object keeps no state afterward.
     */
    public PVWmdrmLicenseGetter(String file, String licenseAcqUrl, long compoundId, Context context) {
        Intent i = new Intent(ACTION);
        i.putExtra("file", file);
        i.putExtra("url", licenseAcqUrl);
        i.putExtra("compoundID", compoundId);
        context.sendBroadcast(i);
    }

}
