/*
 * Contract for a download service, plus the keys and codes exchanged with it. EXTRA_KEY_* strings
 * name the originator package, action id and queue item entries. SERVICE_ACTION_* ints pick an
 * action, KEY_DM_* strings name settings, and UI_CALLBACK_* ints tag what is reported back.
 * Implementations expose storage and network agents, a Context, a callback queue fed with
 * CallbackData, and a shutdown check.
 */
package com.dalbevio.gateway.interfaces;

import android.content.Context;

import com.dalbevio.gateway.downloadmanager.AbstractDownloadService;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.sdjcore.observer.StorageAgent;

public interface IDownloadService
{
    public static final String EXTRA_KEY_ORIGINATOR_PACKAGE_NAME = "OriginatorPackageName";
    public static final String EXTRA_KEY_SERVICE_ACTION_ID = "DownloadManagerActionId";
    public static final String EXTRA_KEY_QUEUE_ITEM_ID = "QueueItemId";
    public static final String EXTRA_KEY_QUEUE_ITEM = "QueueItem";

    /**
     * Setting keys. Where a unit matters it is spelled in the key: bytes for the speed limit and
     * notify step, milliseconds for the connection timeout and notify interval.
     */
    public static final String KEY_DM_LIMIT_DOWNLOAD_SPEED_BYTES = "DM_LIMIT_DOWNLOAD_SPEED_BYTES";

    public static final String KEY_DM_ALLOWED_NETWORK_TYPES = "DM_ALLOWED_NETWORK_TYPES";
    public static final String KEY_DM_AUTO_RESUME = "DM_AUTO_RESUME";

    public static final String KEY_DM_STORAGE_FOLDER = "DM_STORAGE_FOLDER";

    public static final String KEY_DM_MAX_SIMULTANOUS_DOWNLOADS = "DM_MAX_SIMULTANOUS_DOWNLOADS";
    public static final String KEY_DM_INDEX_FILE_GETTER = "DM_INDEX_FILE_GETTER";

    public static final String KEY_DM_DOWNLOAD_AGENT = "DM_DOWNLOAD_AGENT";
    public static final String KEY_DM_CONNECTION_TIMEOUT_MILISECONDS = "DM_CONNECTION_TIMEOUT_MILISECONDS";
    public static final String KEY_DM_NUMBER_OR_RETRYS = "DM_NUMBER_OR_RETRYS";
    public static final String KEY_DM_CACHE_FILE_PATH = "DM_CACHE_FILE_PATH";
    public static final String KEY_DM_NOTIFY_EVERY_N_BYTES = "DM_NOTIFY_EVERY_N_BYTES";
    public static final String KEY_DM_NOTIFY_EVERY_N_MILISECONDS = "DM_NOTIFY_EVERY_N_MILISECONDS";
    public static final String KEY_DM_BLA_WHEN_MAKE_RETRY = "DM_BLA_WHEN_MAKE_RETRY";

    public static final String ACCOUNT_REMOVED = "com.dalbevio.watch.ACCOUNT_REMOVED";
    public static final String SERVICE_INTERNAL_ACTION = "INTERNAL_ACTION";

    /**
     * Action codes are plain ints from 0 to 10 and are compared by value, so a new action needs a
     * number of its own.
     */
    public static final int SERVICE_ACTION_ADD_TO_QUEUE = 0;
    public static final int SERVICE_ACTION_PROCESS_QUEUE = 0;
    public static final int SERVICE_ACTION_PAUSE_DOWNLOAD = 1;
    public static final int SERVICE_ACTION_START_DOWNLOAD = 2;
    public static final int SERVICE_ACTION_CANCEL_DOWNLOAD = 3;
    public static final int SERVICE_ACTION_SUSPEND_ALL = 4;
    public static final int SERVICE_ACTION_RESUME_ALL = 5;
    public static final int SERVICE_ACTION_CANCEL_ALL = 6;
    public static final int SERVICE_ACTION_PAUSE_ALL = 7;
    public static final int SERVICE_ACTION_RESUME_FROM_MOUNT = 8;
    public static final int SERVICE_ACTION_MEDIA_UMOUNTED = 9;
    public static final int SERVICE_ACTION_MEDIA_MOUNTED_UPDATE_UI = 10;

    /**
     * Callback tags 0 to 5 are numbered separately from the action codes, so the same int means
     * different things in the two sets.
     */
    public static final int UI_CALLBACK_UPDATE_UI = 0;
    public static final int UI_CALLBACK_UPDATE_USER_LICENSES = 1;
    public static final int UI_CALLBACK_FINISHED_DOWNLOADING = 2;
    public static final int UI_CALLBACK_FILE_DELETED = 3;
    public static final int UI_CALLBACK_PROGRESS = 4;
    public static final int UI_CALLBACK_DOWNLOADING_ERROR = 5;

    public static final String DEFAULT_QUEUE_NAME = "com.dalbevio.DEFAULT_QUEUE";

    public static final String SERVICE_ACTION_NAME = "com.dalbevio.dlmgr.v2.iface.IDownload";

    public StorageAgent getStorageAgent();

    public NetworkAgent getNetworkAgent();

    public void checkForShutdown();

    /**
     * Takes the nested CallbackData type of AbstractDownloadService, which ties every
     * implementation to that class.
     */
    public void addToCallbackQueue(AbstractDownloadService.CallbackData callbackData);

    public Context getContext();

    /**
     * Takes the same four values that PVWmdrmLicenseGetter packs into its broadcast: file path,
     * license URL, compound id and a Context.
     */
    public void startBackgroudLicenseAcquisition(String mmiPathAndFileName, String licenseAcqUrl, long compoundID, Context aContext);

	/**
	 * Reports only yes or no; callers get no reason when it is false.
	 */
	public boolean canDownload();
}
