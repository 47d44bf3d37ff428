/*
 * Receives a broadcast carrying a file path, a URL and a compound id, and starts a PlayReady
 * background license acquisition for that file. Files ending in "eny" pass the URL as the third
 * constructor argument; any other file passes it as the fourth.
 */
package com.dalbevio.watch.player.DRM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbevio.sdjcore.Log;

public class BackgroundLicenseGetter extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(this, "BackgroundLicenseGetter intent = " + intent);
		// Assumes the broadcast always carries the "file" extra, since endsWith is called on it
		// with no null check.
		String file = intent.getStringExtra("file");
		String manifestUrl = (intent.getStringExtra("url"));
		// -1 is passed on to startBLA when the broadcast has no "compoundID" extra.
		long compountId = intent.getLongExtra("compoundID", -1);

		if (file.endsWith("eny")){
			new PlayReadyLicenseGetter(context, file, manifestUrl, null, null).startBLA(compountId, false);
		}
		else
		{
			Log.e(this, "Urecognized file extension. Trying playready engine");
			new PlayReadyLicenseGetter(context, file, null, manifestUrl, null).startBLA(compountId, false);
		}
	}
}
