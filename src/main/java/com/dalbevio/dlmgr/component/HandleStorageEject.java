/*
 * A receiver that, for any intent it is given, logs and removes all notifications through the
 * NotificationUtils manager.
 */
package com.dalbevio.dlmgr.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalbevio.sdjcore.notification.NotificationUtils;

/*
* Removes all notifications when storage is ejected
*/
public class HandleStorageEject extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("DownloadManager", "Start deal StorageEject");
		// The intent's action is not checked.
		NotificationUtils.getManager(context).removeAllNotifications();
	}
}
