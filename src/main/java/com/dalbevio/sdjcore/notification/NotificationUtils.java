package com.dalbevio.sdjcore.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.dalbevio.sdjcore.Log;

import java.util.Hashtable;
import java.util.Set;

/**
 * Exposes methods to interact with the Notification Manager in Android.
 * Provides methods for updating progress bars + more
 */

public class NotificationUtils {

	private static final int DEBUG_LEVEL = 0;
	private static final String DEBUG_TAG = NotificationUtils.class
			.getSimpleName();
	/**
	 * Single shared instance; created once by getInstance and then kept with the Context of that
	 * first call.
	 */
	private static NotificationUtils sInstance = null;

	/**
	 * Fixed notification id reserved for the not-enough-space notice.
	 */
	public static int NOT_ENOUGH_SPACE_TO_DOWNLOAD_NOTIFICATION = 9998;

	/**
	 * Fixed id of the retry notification, so showing it again replaces the previous one.
	 */
	private static int RETRY_NOTIFICATION = 9999;

	// keyed by compound id of the items we are displaying notifications for
	private Hashtable<Long, Notification> mCompoundIdNotificationTable = null;
	/**
	 * Compound id to the id passed to NotificationManager.notify, one table per notification kind,
	 * so cancelNotification can find the system id.
	 */
	private Hashtable<Long, Integer> mCompoundIdProgressNotificationIdTable = null;
	private Hashtable<Long, Integer> mCompoundIdOneshotNotificationIdTable = null;

	private Context mContext;
	private NotificationManager mNotificationManager = null;

	// fallback notification ids, continually incremented
	private static int sNextAvailableId = 0;

	// Our regular UI elements
	private int res_layout_dalbevio_util_notif_progress;
	private int res_layout_dalbevio_util_notif_one_shot;

	private int res_id_notification_progress_icon;
	private int res_id_notification_progress_title;
	private int res_id_notification_progress_desc;
	private int res_id_notification_progress_progress;


	/**
	 * Resource ids are resolved by name at runtime; getIdentifier returns 0 when a name is missing
	 * in the app package.
	 */
	private NotificationUtils(Context context) {
		mContext = context;
		mCompoundIdNotificationTable = new Hashtable<Long, Notification>();
		mCompoundIdProgressNotificationIdTable = new Hashtable<Long, Integer>();
		mCompoundIdOneshotNotificationIdTable = new Hashtable<Long, Integer>();
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Resources res = context.getResources();
		String pkg = context.getPackageName();

		// The layouts and ids must exist in the host app's own package, since pkg is the app's
		// package name.
		res_layout_dalbevio_util_notif_progress = res.getIdentifier(pkg
				+ ":layout/dalbevio_util_notif_progress", null, null);
		Log.d(this,String.format("%s:%x",
						"res_layout_dalbevio_util_notif_progress",
						res_layout_dalbevio_util_notif_progress));
		res_id_notification_progress_icon = res.getIdentifier(pkg
				+ ":id/notification_progress_icon", null, null);
		Log.d(this,String.format("%s:%x",
						"res_id_notification_progress_icon",
						res_id_notification_progress_icon));
		res_id_notification_progress_title = res.getIdentifier(pkg
				+ ":id/notification_progress_title", null, null);
		Log.d(this,String.format("%s:%x",
						"res_id_notification_progress_title",
						res_id_notification_progress_title));
		res_id_notification_progress_desc = res.getIdentifier(pkg
				+ ":id/notification_progress_desc", null, null);
		Log.d(this,String.format("%s:%x",
						"res_id_notification_progress_desc",
						res_id_notification_progress_desc));
		res_id_notification_progress_progress = res.getIdentifier(pkg
				+ ":id/notification_progress_progress", null, null);
		Log.d(this,String.format("%s:%x",
						"res_id_notification_progress_progress",
						res_id_notification_progress_progress));

		res_layout_dalbevio_util_notif_one_shot = res.getIdentifier(pkg
				+ ":layout/dalbevio_util_notif_one_shot", null, null);
		Log.d(this,String.format("%s:%x",
						"res_layout_dalbevio_util_notif_one_shot",
						res_layout_dalbevio_util_notif_one_shot));
		// remove all notifications to start with
		removeAllNotifications();
	}

	/** Returns an instance of the NotificationManager
	 * @param context
	 * @return singleton of manager
	 */
	public static synchronized NotificationUtils getInstance( Context context ) {
		// Synchronized so concurrent first calls cannot build two instances; later context
		// arguments are ignored.
		if ( sInstance == null ) {
			sInstance = new NotificationUtils( context );
		}
		return sInstance;
	}
	/** Returns an instance of the NotificationManager
	 * @param context
	 * @return singleton of manager
	 */
	public static NotificationUtils getManager( Context context ) {
		return getInstance( context );
	}

	/**
	 * Cancels all active notifications.
	 */
	public void removeAllNotifications() {
		Log.d(this, "Remove all notifications");
		mNotificationManager.cancelAll();
		mCompoundIdNotificationTable.clear();
		mCompoundIdProgressNotificationIdTable.clear();
		mCompoundIdOneshotNotificationIdTable.clear();
	}

	/**
	 * Given a list of items that are downloading cancels any progress notifications related to items not contained in the set
	 * @param downloadingItemIds
	 */
	public void cancelNotificationsNotInSet(Set<Long> downloadingItemIds) {
		// A null set leaves every notification in place.
		if ( (downloadingItemIds != null) ) {
			// Copied to an array because cancelNotification removes keys during the loop.
			Object[] progressCompoundIdObjects =  mCompoundIdProgressNotificationIdTable.keySet().toArray();
			for (Object o : progressCompoundIdObjects ) {
				if ( o instanceof Long ) {
					long compoundIdToCheck = (long) o;
					Log.d(this,"Checking compound id: 0x"+Long.toHexString(compoundIdToCheck));
					if ( !setContainsThisValue(downloadingItemIds,compoundIdToCheck) ) {
						Log.w(this,"Progress notification not found in supplied set - removing");
						cancelNotification(compoundIdToCheck);
					}
				}
			}
		}

	}

	/**
	 * Compares unboxed long values, so equality holds by numeric value.
	 */
	private boolean setContainsThisValue( Set<Long> set, Long compondId ) {
		for ( long setValue : set ) {
			if ( setValue == compondId ) return true;
		}
		return false;
	}

	/**
	 * True for both progress and one-shot notifications, since both store into
	 * mCompoundIdNotificationTable.
	 */
	public boolean isNotificationDisplaying( long compoundId ) {
		return mCompoundIdNotificationTable.containsKey(compoundId);
	}

	/**
	 * @param compoundid   Identification for the notification
	 * @param title        Title of the notification
	 * @param description  the text describing the progress item below the title
	 * @param tickerText   the text that appears on the status bar when notification is received
	 * @param progress     the current progress of the item
	 * @param icon         the icon to show at the left of the notification
	 * @param classToLaunch class that is launched when notification is clicked on
	 */
	public void displayProgressNotificationDownload(long compoundid,
													String title, String description, String tickerText, int progress,
													Bitmap icon, Intent classToLaunch) {
		displayProgressNotification(compoundid, title, description, tickerText,
				progress, icon, android.R.drawable.stat_sys_download, classToLaunch);
	}



	/**
	 * @param title        Title of the notification
	 * @param description  the text describing the progress item below the title
	 * @param tickerText   the text that appears on the status bar when notification is received
	 * @param progress     the current progress of the item
	 * @param icon         the icon to show at the left of the notification
	 * @param iconDrawable the drawable to use as an icon in the status bar
	 * @param classToLaunch class that is launched when notification is clicked on
	 */


	public void displayRedownloadByFourGNotification(
			String title, String description, String tickerText, int progress,
			Bitmap icon, int iconDrawable, Intent classToLaunch) {
		// Always logs RETRY_NOTIFICATION, not a compound id, as the item.
		Log.d(this,"Displaying progress notification for item: 0x" + Long.toHexString(RETRY_NOTIFICATION) + ", current progress = " + progress + " %");
		// Remove if one exists
		// This prevents get duplicate notifications
		cancelRedownloadByFourGNotification();

		// if no tickertext then use the title
		if (tickerText == null) {
			tickerText = title;
		}

		// Init notification and progress view

		Notification notification = new Notification(iconDrawable,
				tickerText, System.currentTimeMillis());

		// Adjust the intent so that pressing the back key from the UI doesn't
		// cause the user to see the most recent activity
		if (classToLaunch == null) {
			// A null intent becomes an empty one so the PendingIntent can still be built.
			classToLaunch = new Intent();
		}
		classToLaunch
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT means this PendingIntent shares and overwrites
		// the extras of any other request-code-0 activity intent here.
		PendingIntent pendIntt =  PendingIntent.getActivity(mContext, 0,classToLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendIntt;


		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				res_layout_dalbevio_util_notif_progress);
		contentView.setTextViewText(res_id_notification_progress_title, title);
		contentView.setTextViewText(res_id_notification_progress_desc,
				description);
		// Max is 100, so progress is a percentage from 0 to 100.
		contentView.setProgressBar(res_id_notification_progress_progress, 100,
				progress, false /* not indeterminate */);

		notification.contentView = contentView;
		// Mark the notification as an ongoing event
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		// Use the fixed retry id as the notification id
		int id = RETRY_NOTIFICATION;

		// Add our notification to the system
		try {
			// Add our notification to the system
			mNotificationManager.notify(id, notification);
		} catch (Exception e) {
			Log.e(this, "notification manager crash on notify", e);
			e.printStackTrace();
			// On failure to notify, the retry notification is removed instead of left half-shown.
			cancelRedownloadByFourGNotification();
			return;
		}


	}

	/**
	 * Exceptions are logged, never thrown, so callers can cancel unconditionally.
	 */
	public void cancelRedownloadByFourGNotification() {
		try {
			mNotificationManager.cancel(RETRY_NOTIFICATION);
		} catch (Exception e) {
			// don't allow the crash to continue.
			Log.e(this, "The Notification Manager has thrown an exception", e);
		}
	}


	/**
	 * Displays and updates a progress bar for the given item in the status bar
	 * If a classToLaunch is specified then the Intent is launched when the user
	 * taps the notification.
	 *
	 * @param compoundid   Identification for the notification
	 * @param title        Title of the notification
	 * @param description  the text describing the progress item below the title
	 * @param tickerText   the text that appears on the status bar when notification is received
	 * @param progress     the current progress of the item
	 * @param icon         the icon to show at the left of the notification
	 * @param iconDrawable the drawable to use as an icon in the status bar
	 * @param classToLaunch intent that is launched when notification is clicked on
	 */
	public void displayProgressNotification(long compoundid,
											String title, String description, String tickerText, int progress,
											Bitmap icon, int iconDrawable, Intent classToLaunch) {
		// Progress notification for one item, keyed by compound id; replaces any earlier
		// notification for the same id.
		Log.d(this,
						"Displaying progress notification for item: 0x"
								+ Long.toHexString(compoundid)
								+ ", current progress = " + progress + " %");
		// Remove if one exists for this compoundid
		// This prevents get duplicate notifications
		cancelNotification(compoundid);

		// if no tickertext then use the title
		if (tickerText == null) {
			tickerText = title;
		}

		// Init notification and progress view

		Notification notification = new Notification(iconDrawable,
				tickerText, System.currentTimeMillis());

		// Adjust the intent so that pressing the back key from the UI doesn't
		// cause the user to see the most recent activity
		if (classToLaunch == null) {
			classToLaunch = new Intent();
		}
		classToLaunch
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Use the upper 32 bits of the compound id as the notification id
		int id = (int) (compoundid >> 32);
		if ( id <= 0 ) {
			id = sNextAvailableId++;
		}
		// The notification id is also the request code, so each item keeps its own intent extras.
		PendingIntent pendIntt =  PendingIntent.getActivity(mContext, id,classToLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendIntt;


		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				res_layout_dalbevio_util_notif_progress);
		contentView.setTextViewText(res_id_notification_progress_title, title);
		contentView.setTextViewText(res_id_notification_progress_desc,
				description);
		contentView.setProgressBar(res_id_notification_progress_progress, 100,
				progress, false /* not indeterminate */);
		notification.contentView = contentView;
		// Mark the notification as an ongoing event
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		// Add our notification to the system
		try {
			// Add our notification to the system
			mNotificationManager.notify(id, notification);
		} catch (Exception e) {
			Log.e(this, "notification manager crash on notify", e);
			e.printStackTrace();
			// Drops all table entries for the item so updateProgressNotification will not touch a
			// notification never posted.
			cancelNotification(compoundid);
			return;
		}

		// Remember the notification object
		mCompoundIdNotificationTable.put(compoundid, notification);

		Integer old = mCompoundIdProgressNotificationIdTable.put(
				compoundid, id);
		// Cancel the missed notifications if not null
		if (old != null) {
			Log.e(this, "Removing missed notification");
			try {
				mNotificationManager.cancel(old);
			} catch (Exception e) {
				Log.e(this,"Notification manager crashed on cancel.",e);
			}
		}
	}

	/**
	 * Updates progress bar
	 *
	 * @param compoundid
	 * @param progress       the current progress of the item
	 * @param currentFileSize
	 * @param maxFileSize
	 */
	public void updateProgressNotification(long compoundid, int progress,
										   long currentFileSize, long maxFileSize) {
		// Redraws an existing progress notification with a new percentage and a size text; does
		// nothing for unknown ids.
		Log.d(this,
				"Updating progress notification for item: 0x"
						+ Long.toHexString(compoundid)
						+ ", current progress = " + progress + " %");
		if (!mCompoundIdNotificationTable.containsKey(compoundid)) {
			Log.e(this, "Could not update progress notification for item: 0x"
					+ Long.toHexString(compoundid)
					+ " - not found in mCompoundIdNotificationTable");
			return;
		}

		Notification notification = mCompoundIdNotificationTable.get(compoundid);
		Log.d(this, "Value of percentProgress is :" + progress
				+ " and size is :" + currentFileSize  + " maxSize = " + maxFileSize);

		// Mutates the stored RemoteViews, then notify reposts under the same id so the system
		// replaces the shown one.
		RemoteViews contentView = notification.contentView;
		contentView.setProgressBar(res_id_notification_progress_progress, 100,
				progress, false /* not indeterminate */);
		// calculate file size to show in the notification
		double fileSizeInMB = currentFileSize / (1024d * 1024);
		double maxFileSizeInMB = maxFileSize / (1024d * 1024);

		String currentSizeContent ="";
		// files are > 1GB
		if(maxFileSizeInMB > 1024){
			// if current file size is <= 1GB still show in MB
			if(fileSizeInMB > 1024) {
				currentSizeContent = String.format("%.2f GB / %.2f GB" , fileSizeInMB/1024, maxFileSizeInMB/1024);
			}else{
				currentSizeContent = String.format("%.2f MB / %.2f GB" , fileSizeInMB, maxFileSizeInMB/1024);
			}

		}else{
			currentSizeContent = String.format("%.2f MB / %.2f MB" , fileSizeInMB, maxFileSizeInMB);
		}


		contentView.setTextViewText(res_id_notification_progress_desc,
				currentSizeContent);
		try {
			// Unboxes the stored id; the containsKey check above only proves the main table has
			// the key.
			mNotificationManager.notify(
					(int) mCompoundIdProgressNotificationIdTable.get(compoundid),
					notification);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Removes/cancels any active notifications and progress bar associated
	 * with the given item
	 *
	 * @param compoundid
	 */
	public void cancelNotification(long compoundid) {
		// Cancels both kinds of notification for the item; system failures are logged and
		// swallowed.
		try {
			// Remove if one exists for this compoundid

			// Remove the progress bar
			Integer notifInt = mCompoundIdProgressNotificationIdTable
					.get(compoundid);
			if (notifInt != null) {
				mNotificationManager.cancel((int) notifInt);
			}

			// Remove the one shot
			notifInt = mCompoundIdOneshotNotificationIdTable
					.get(compoundid);
			if (notifInt != null) {
				mNotificationManager.cancel((int) notifInt);
			}
		} catch (Exception e) {
			// don't allow the crash to continue.
			Log.e(this, "The Notification Manager has thrown an exception", e);
		} finally {
			// Entries are removed even if the system call threw, so the tables never keep a stale
			// id.
			mCompoundIdNotificationTable.remove(compoundid);
			mCompoundIdProgressNotificationIdTable.remove(compoundid);
			mCompoundIdOneshotNotificationIdTable.remove(compoundid);
		}
	}

	/**
	 * One-shot notice with the system download-done icon in the status bar.
	 */
	public void oneShotNotificationDownloadComplete(long compoundId,
													String tickerText, String notificationTitle, String bodyText,
													Bitmap notificationIcon,
													Intent classAndMethodToLaunch) {

		oneShotNotification(compoundId, tickerText, notificationTitle,
				bodyText, notificationIcon, android.R.drawable.stat_sys_download_done,
				classAndMethodToLaunch);
	}


	/**
	 * Displays a single notification that is cleared when tapped, with the given
	 * information
	 *
	 * @param compoundId
	 * @param tickerText
	 * @param notificationTitle
	 * @param bodyText
	 * @param notificationIcon
	 * @param iconDrawable
	 * @param intentToCallbackOn
	 */
	public void oneShotNotification(long compoundId, String tickerText,
									String notificationTitle, String bodyText, Bitmap notificationIcon,
									int iconDrawable, Intent intentToCallbackOn) {
		// Tap-to-clear notification for one item; replaces any earlier progress or one-shot notice
		// for the same compound id.
		Log.v(this, "Displaying one-shot notification for item: 0x"
				+ Long.toHexString(compoundId));
		// Remove if one exists for this compoundid
		// This prevents get duplicate notifications
		cancelNotification(compoundId);

		// Init notification and progress view fields
		Notification notification = new Notification(iconDrawable,
				tickerText, System.currentTimeMillis());

		// request code for the pending intent
		int id = ((int) (compoundId >>> 32) & ~0);
		PendingIntent pendIntt =  PendingIntent.getActivity(mContext, id, intentToCallbackOn, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendIntt;
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				res_layout_dalbevio_util_notif_one_shot);
		contentView.setTextViewText(res_id_notification_progress_title,
				notificationTitle);
		contentView.setTextViewText(res_id_notification_progress_desc, bodyText);
		notification.contentView = contentView;
		// Setting auto_cancel will clear this notification when it is tapped
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// notification id
		int o_id = (int) (compoundId >> 32);
		if ( o_id <= 0 ) {
			o_id = sNextAvailableId++;
		}

		// Add our notification to the system
		try {
			// Add our notification to the system
			mNotificationManager.notify(o_id, notification);
		} catch (Exception e) {
			// A failed notify is not undone here, unlike the progress path, so the item stays in
			// the tables.
			e.printStackTrace();
		}

		// Remember the notification object for updating later
		mCompoundIdNotificationTable.put(compoundId, notification);

		Integer old = mCompoundIdOneshotNotificationIdTable.put(
				compoundId, o_id);
		// Cancel the missed notifications if not null
		if (old != null) {
			Log.e(this,
					"Removing missed notification oneShot");
			try {
				// Cancel the previous notification with the same compoundid
				mNotificationManager.cancel(old);
			} catch (Exception e) {
				Log.e(this,"Notification manager crashed on cancel.",e);
			}
		}
	}
}
