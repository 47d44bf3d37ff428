/*
 * Runs downloads as an Android service that clients drive in two ways: start intents carrying an
 * action code plus a queue item or item id, and the bound IDownload interface. Both paths hand the
 * work to a QueueManager taken from a name-keyed map, which in practice always holds the entry for
 * this package. Network and storage agents post messages to two handlers that suspend or resume
 * every queue, and an account-removed broadcast cancels everything and deletes the stored queues.
 * Events go back to clients through a callback queue that sends one broadcast at a time. The
 * service stops itself once no client is bound and nothing is downloading.
 */
package com.dalbevio.dlmgr;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dalbevio.dlmgr.iface.IDownload;
import com.dalbevio.dlmgr.iface.IDownloadCallback;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.dlmgr.queue.QueueManager;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.interfaces.IConfig;
import com.dalbevio.sdjcore.notification.NotificationUtils;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.sdjcore.observer.StorageAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DownloadManager extends Service {


	/**
	 * Intent action that the account-removed receiver is registered for in onCreate.
	 */
	public static final String ACCOUNT_REMOVED = "com.dalbevio.watch.ACCOUNT_REMOVED";
	public static final String KEY_DM_BLA_WHEN_MAKE_RETRY="DM_BLA_WHEN_MAKE_RETRY";
	public static final String KEY_DM_NUMBER_OR_RETRYS="DM_NUMBER_OR_RETRYS";
	public static final String KEY_DM_CONNECTION_TIMEOUT_MILISECONDS="DM_CONNECTION_TIMEOUT_MILISECONDS";
	public static final String KEY_DM_AUTO_RESUME="DM_AUTO_RESUME";
	public static final String KEY_DM_ALLOWED_NETWORK_TYPES="DM_ALLOWED_NETWORK_TYPES";
	public static final String KEY_DM_MAX_SIMULTANOUS_DOWNLOADS="DM_MAX_SIMULTANOUS_DOWNLOADS";
	public static final String KEY_DM_STORAGE_FOLDER="DM_STORAGE_FOLDER";								//storage folder
	public static final String KEY_DM_CACHE_FILE_PATH="DM_CACHE_FILE_PATH";								//cache file path
	public static final String KEY_DM_INDEX_FILE_GETTER="DM_INDEX_FILE_GETTER";							//index file name
	public static final String KEY_DM_NOTIFY_EVERY_N_MILISECONDS="DM_NOTIFY_EVERY_N_MILISECONDS";		//notification interval for downloads in miliseconds
	public static final String KEY_DM_NOTIFY_EVERY_N_BYTES="DM_NOTIFY_EVERY_N_BYTES";					//notification interval for downloads n bytes
	public static final String KEY_DM_DLNA_BROADCAST_EVERY_N_BYTES="DM_DLNA_BROADCAST_EVERY_N_BYTES";	//broadcast interval for downloads n bytes for DLNA
	public static final String KEY_DM_LIMIT_DOWNLOAD_SPEED_BYTES="DM_LIMIT_DOWNLOAD_SPEED_BYTES";		//limit download speed
	public static final String KEY_DM_DOWNLOAD_AGENT="DM_DOWNLOAD_AGENT";								//download agent
	
	
	/**
	 * Extra keys read by onStartCommand; the action id picks the switch case and the item or id is
	 * its operand.
	 */
	public static final String EXTRA_KEY_SERVICE_ACTION_ID = "DownloadManagerActionId";
	public static final String EXTRA_KEY_ORIGINATOR_PACKAGE_NAME = "OriginatorPackageName";
	public static final String EXTRA_KEY_QUEUE_ITEM = "QueueItem";
	public static final String EXTRA_KEY_QUEUE_ITEM_ID = "QueueItemId";
	/**
	 * Carries a serializable ArrayList of Long ids; during the parental-control cancel, every
	 * queued item not in this list is cancelled.
	 */
	public static final String EXTRA_KEY_UI_CID="compound_ids";
	/**
	 * Optional boolean; when the extra is absent the one-argument processStart is used instead of
	 * passing a value.
	 */
	public static final String EXTRA_KEY_NEED_CHECK_FREE_SPACE="NEED_CHECK_FREE_SPACE";

	// constants for the actions requested by an intent
	public static final int SERVICE_ACTION_ADD_TO_QUEUE = 0;
	public static final int SERVICE_ACTION_PAUSE_DOWNLOAD = 1;
	public static final int SERVICE_ACTION_START_DOWNLOAD = 2;
	public static final int SERVICE_ACTION_CANCEL_DOWNLOAD = 3;
	/**
	 * Codes are matched only by value in the onStartCommand switch, so this one sits out of
	 * numeric order and any new code needs an unused number.
	 */
	public static final int SERVICE_ACTION_CANCEL_DOWNLOAD_WITHOUT_DELETE = 12;
	public static final int SERVICE_ACTION_SUSPEND_ALL = 4;
	public static final int SERVICE_ACTION_RESUME_ALL = 5;
	public static final int SERVICE_ACTION_CANCEL_ALL = 6;
	public static final int SERVICE_ACTION_PAUSE_ALL = 7;
	public static final int SERVICE_ACTION_RESUME_FROM_MOUNT = 8;
	public static final int SERVICE_ACTION_MEDIA_UMOUNTED = 9;
	public static final int SERVICE_ACTION_MEDIA_MOUNTED_UPDATE_UI = 10;
	
	public static final int SERVICE_ACTION_CANCEL_PARENTAL_CONTROL_ITEM = 11;
	public static final int SERVICE_ACTION_CANCEL_NOT_ENOUGH_SPACE_NOTIFICATION = 13;
	// constants for the types of callbacks requested by the service to the
	// components that invoked it
	public static final int UI_CALLBACK_UPDATE_UI = 0;
	public static final int UI_CALLBACK_UPDATE_USER_LICENSES = 1;
	public static final int UI_CALLBACK_FINISHED_DOWNLOADING = 2;
	public static final int UI_CALLBACK_FILE_DELETED = 3;
	/**
	 * Delivered to clients as onProgress with the bytes so far and a zero third argument.
	 */
	public static final int UI_CALLBACK_PROGRESS = 4;
	public static final int UI_CALLBACK_DOWNLOADING_ERROR = 5;
	
	
	/**
	 * FIFO of pending client events; the head is the event being broadcast right now. It is
	 * static, so every instance in the process shares it.
	 */
	private static ArrayList<CallbackData> mCallbackList = new ArrayList<CallbackData>();

	/**
	 * One pending client event. The constructors fill only the type, file id and bytes; for error
	 * events mErrorCode has to be set after construction or clients receive no_error.
	 */
	public static class CallbackData {
		public int mCallbackType;
		public long mFileId;
		public long mBytesSoFar;
		public long mValidBytesSoFar;
		public downloadErrorReason mErrorCode=downloadErrorReason.no_error;
		
		public CallbackData(int callbackType, long fileId) {
			mCallbackType=callbackType;
			mFileId=fileId;
		}

		public CallbackData(int callbackType, long fileId, long bytesSoFar) {
			mCallbackType=callbackType;
			mFileId=fileId;
			mBytesSoFar=bytesSoFar;
		}
	}
	
	
	/**
	 * The constant's name() is the string passed to a client's onError.
	 */
	public static enum downloadErrorReason {
		no_error,
		no_connection,
		connection_type_not_alowed_for_download,
		no_sdcard,
		cannot_create_file,
		invalid_downloading_range,
		http_get_exception,
		http_read_stream_exception,
		not_enough_space_on_sd_card,
		not_enough_space_to_download
	}


	public NetworkAgent mNetworkAgent;
	public StorageAgent mStorageAgent;



	private AcccountRemovedReceiver mAcccountRemovedReceiver;

	/**
	 * Clears every queue when the account goes away: each manager cancels all downloads, drops its
	 * in-memory queue, and has its queue store file deleted. The clear comes before the delete, so
	 * the later reload finds no file. All notifications are removed at the end.
	 */
	public class AcccountRemovedReceiver extends BroadcastReceiver  {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(this, "DownLoadManager Removed Account called.");
			//Retrieve the hash map that contain the set of queue managers for the currently available packages.
			for (String key : mQManagerMap.keySet()) {
				QueueManager qm=mQManagerMap.get(key);
				if (qm!=null){
					Log.i(this, "DownLoadManager Removed Account qm.processCancelAll().");
					qm.processCancelAll();
					qm.clearQueueWithoutStoringToCacheFile();
					
					File queueStoreFile = new File(qm.getQueueStoreFile());
					if(queueStoreFile.exists()){
						queueStoreFile.delete();
					}
				}
			}
			Log.i(this, "DownLoadManager Removed Account removeAllNotifications.");
			NotificationUtils.getManager(context).removeAllNotifications();
			
		}
		
	} 


	/**
	 * Receives network change messages from mNetworkAgent; the message content is ignored and the
	 * current state is re-read from the agents.
	 */
	Handler mNetworkChangeHandler = new Handler ( new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Any one failure suspends: for example, connected on a network type that
			// canDownloadNetwork rejects still takes the suspend branch. Only the full set of
			// conditions resumes the queues.
			if (!mNetworkAgent.isConnected() || !mNetworkAgent.canDownloadNetwork() || !mStorageAgent.isSdCardAvailable()){
				// downloading is no longer possible - release the wake lock and suspend everything
				WakeLockManager.getManager(DownloadManager.this).releaseWakeLock();
				for (String key : mQManagerMap.keySet()) {
					QueueManager qm=mQManagerMap.get(key);
					if (qm!=null)
						qm.processSuspendAll();
				}
			}
			else {
				for (String key : mQManagerMap.keySet()) {
					QueueManager qm=mQManagerMap.get(key);
					if (qm!=null)
						qm.processResumeAll();
				}
			}
			// Returning true tells the Handler the message was consumed.
			return true;
		}

	});





	Handler mStorageChangeHandler = new Handler ( new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any arg2 value other than 2, or a missing or disallowed network, suspends. Unlike
			// the network handler, this branch also drops the in-memory queues and all
			// notifications. That is why the resume branch must reload each queue before calling
			// processResumeAll.
			if (msg.arg2!=2 || !mNetworkAgent.isConnected() || !mNetworkAgent.canDownloadNetwork()){
				// iterate the queue managers and suspend all
				for (String key : mQManagerMap.keySet()) {
					mQManagerMap.get(key).processSuspendAll();
					mQManagerMap.get(key).clearQueueWithoutStoringToCacheFile();
				}
				Log.i(this, "SD Card Removed - Remove all Notifications");
				NotificationUtils.getManager(DownloadManager.this).removeAllNotifications();
			} else {
				// iterate the queue managers and load the queues and then resume all
				for (String key : mQManagerMap.keySet()) {
					mQManagerMap.get(key).reloadQueue();
					mQManagerMap.get(key).processResumeAll();
				}
			}
			//Call the callback to update the UI.
			CallbackData cd=new CallbackData(DownloadManager.UI_CALLBACK_UPDATE_UI, -1);
			addToCallbackQueue(cd);
			return false;  
		}

	});


	// keep the hash map with associations between unique application names and
	// their queue managers
	private final Hashtable<String, QueueManager> mQManagerMap = new Hashtable<String, QueueManager>();
	private Hashtable<Integer, String> mPidMap = new Hashtable<Integer, String>();
	private String mOriginator = null;

	// assume that we have no other client (application) that binds to the server
	private boolean mAtLeastOneClientIsConnected;
	
	/**
	 * Order matters here: shared preferences and the configuration from the bundled ini asset are
	 * loaded first, then the agents are attached to the two handlers and start listening, and
	 * finally the account receiver is registered.
	 */
	@Override
	public void onCreate() {
		
    	MiscUtils.initSharedParameterPref(getApplicationContext());
		
		//download manager configuration
    	IConfig conf = Config.getConfig(getApplicationContext());
        AssetManager assetManager = this.getAssets();
		InputStream input;
		try {
			input = assetManager.open("download_manager.ini");
			conf.loadSetting(input,true,false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		
		android.util.Log.d("Watch", "DownloadManagerService onCreate " + super.toString() );
		Log.d(this,"DownloadManagerService onCreate");
		mNetworkAgent = NetworkAgent.getAgent(getApplicationContext());
		mNetworkAgent.registerListener(mNetworkChangeHandler);
		mNetworkAgent.startListening();

		mStorageAgent = StorageAgent.getAgent(getApplicationContext());
		mStorageAgent.registerListener(mStorageChangeHandler);
		mStorageAgent.startListening();

		//Register for the account removed intent.
		Log.i(this, "DownLoadManager Removed Account Registering AcccountRemovedReceiver.");
		mAcccountRemovedReceiver = new AcccountRemovedReceiver();
		IntentFilter intentFilter = new IntentFilter(ACCOUNT_REMOVED);
		// From TIRAMISU on, the receiver is registered as not exported, so other apps cannot
		// deliver this action to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mAcccountRemovedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mAcccountRemovedReceiver, intentFilter);
		}
		Log.i(this, "DownLoadManager Removed Account Registered AcccountRemovedReceiver.");
		
		
		
		mAtLeastOneClientIsConnected = false;
	}

	@Override
	public void onDestroy() {
		
		mNetworkAgent.unregister(mNetworkChangeHandler);
		mStorageAgent.unregister(mStorageChangeHandler);
		if (mAcccountRemovedReceiver!=null) {
			Log.i(this, "DownLoadManager Removed Account UnRegistering AcccountRemovedReceiver.");
			unregisterReceiver(mAcccountRemovedReceiver);
			Log.i(this, "DownLoadManager Removed Account UnRegistered AcccountRemovedReceiver.");
			
		}
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// new client - just, assume that we need it and keep the connection true
		Log.d(this,"onBind (mBinder==null) " + (mBinder==null));
		// Every client gets the same binder; binding only marks the service as in use.
		mAtLeastOneClientIsConnected = true;
		return (mBinder);
	}

	@Override
	public boolean onUnbind(final Intent originalIntent) {
		Log.d(this,"onUnbind");
		mAtLeastOneClientIsConnected = false;
		// Returning true makes the system call onRebind instead of onBind for later binds. The
		// shutdown check runs now because this unbind may have been the last reason to stay alive.
		checkForShutdown();
		return (true);
	}

	@Override
	public void onRebind(final Intent intent) {
		Log.d(this,"onRebind");
		// we had another client and are now allowed to stop this service when no 
		// clients are connected anymore, so assume that we really need it 
		mAtLeastOneClientIsConnected = true;
	}

	/**
	 * True as soon as any manager reports a downloading count above zero.
	 */
	private boolean atLeastOneDownloadInProgress() {
		// if there is still at least one download in progress and not finished we
		// should not terminate this service
		for (QueueManager qm : mQManagerMap.values())
			if(qm.downloadingStateCount()>0)
				return true;
		return false;
	}

	/**
	 * Checks two conditions in order: a bound client keeps the service, then a running download
	 * keeps it. Only when both fail does the service suspend and stop.
	 */
	public void checkForShutdown() {
		// when there are no more clients and no more downloads in progress we
		// release ourselves
		if (mAtLeastOneClientIsConnected) {
			Log.d(this,"At least one client is connected");
			return;
		}
		else if(atLeastOneDownloadInProgress()){
			Log.d(this,"At least one download is in progress");
			return;
		} else {
			Log.v(this,"No clients connected and no downloads in progress - shutting down");
			
			// The pid is not used by getManagerByPid, so this always suspends this package's
			// queue, creating its manager if it is missing.
			QueueManager queueManager = getManagerByPid(android.os.Process.myPid());
			if (queueManager!=null){
				Log.v(this,"downloadManager will stopSelf, suspendAll downloading(double check)");
				queueManager.processSuspendAll();
			}
			
			stopSelf();
			return;
		}
	}
	

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		Log.d(this,"onStartCommand flags " + flags + " startId " + startId + " obj: " + super.toString());
		
		//When the process is killed, the system will restart the service in the same process
		//Thus, the queueManager should be created with application package name even though there is no intent received
		if (intent == null) {
			// restart case, restart downloading
			QueueManager queueManager = getManagerByName(getPackageName());
			
			// Only the first id the set's iterator yields is started, and then the whole set is
			// cleared. For example, with {7, 9} only one item restarts and the other stays
			// unstarted.
			if(!queueManager.recoverDownloadingSet.isEmpty()){
				Log.d(this, "Dana, Resume the downloading of queueItem automatically, start QueueItem id =  " + String.valueOf( queueManager.recoverDownloadingSet.iterator().next() ));
				queueManager.processStart(queueManager.recoverDownloadingSet.iterator().next());
				queueManager.recoverDownloadingSet.clear();
			}
			
			Log.e(this,"onStartCommand intent==null");
		} else {
			// Without extras nothing is done, not even the recovery step below.
			if (intent.getExtras() == null) {
				Log.e(this,"onStartCommand intent.getExtras()==null");
				return START_STICKY;
			}
			// Null for every action except add, which is the only case that reads it.
			final QueueItem qi = (QueueItem) intent.getExtras().getParcelable(EXTRA_KEY_QUEUE_ITEM);
			// get the queue id which is delivered instead of the full queue item
			final long id = intent.getExtras().getLong(EXTRA_KEY_QUEUE_ITEM_ID);
			// The default -1 matches no case, so such an intent only triggers the recovery step.
			final int action = intent.getExtras().getInt(EXTRA_KEY_SERVICE_ACTION_ID, -1);
			Log.d(this,"onStartCommand action " + action);
			mOriginator = intent.getExtras().getString(EXTRA_KEY_ORIGINATOR_PACKAGE_NAME);
			
			
			
			// The manager is always the one keyed by this package name, never the one named by the
			// originator extra.
			final QueueManager queueManager = getManagerByName(getPackageName());
			// Recovery runs before the requested action, so a recovered item is already started
			// when, for example, a pause for it arrives in the same intent.
			if(!queueManager.recoverDownloadingSet.isEmpty()){
				Log.d(this, "Dana, Resume the downloading of queueItem by launch Watch, start QueueItem id =  " + String.valueOf( queueManager.recoverDownloadingSet.iterator().next() ));
				queueManager.processStart(queueManager.recoverDownloadingSet.iterator().next());
				queueManager.recoverDownloadingSet.clear();
			}
						
			switch (action) {
				case SERVICE_ACTION_ADD_TO_QUEUE:
					queueManager.processAddToQueue(qi,true);
					break;
					
				case SERVICE_ACTION_CANCEL_NOT_ENOUGH_SPACE_NOTIFICATION:
					NotificationUtils.getManager(this).cancelNotification(NotificationUtils.NOT_ENOUGH_SPACE_TO_DOWNLOAD_NOTIFICATION);
					checkForShutdown();
					break;	
					
				// Cancels every queued item whose id is not in the list. For example, list [3, 5]
				// with queue ids 3, 4 and 5 cancels only item 4.
				case SERVICE_ACTION_CANCEL_PARENTAL_CONTROL_ITEM:{
					// cancel every queued item that is not among the allowed ids
					android.util.Log.d("CANCEL_PARENTAL","SERVICE_ACTION_CANCEL_PARENTAL_CONTROL_ITEM");
					final ArrayList<Long> cids = (ArrayList<Long>) intent.getSerializableExtra(EXTRA_KEY_UI_CID);
					
					// A missing or empty list is treated as no instruction, not as a request to
					// cancel everything.
					if (cids==null || cids.size()==0){
						android.util.Log.e("CANCEL_PARENTAL","intent.getLongArrayExtra(EXTRA_KEY_UI_CID)==null or 0");
						break;
					}
					
					int cidsSize=cids.size();
					
					if (cidsSize!=0){
						QueueItem[] queueItems=queueManager.getDownloadQueue();
						
						if (queueItems!=null && queueItems.length!=0){
							Set<Long> ids = new HashSet<Long>(cidsSize);
							
							for (long cid : cids) {
								android.util.Log.d("CANCEL_PARENTAL","cid:"+cid);
								ids.add(cid);
							}
							
							//for each item in the queue						
							for (QueueItem queueItem : queueItems) {
								android.util.Log.d("CANCEL_PARENTAL","try item:"+queueItem.getId());
								//an item missing from the allowed ids gets cancelled
								if (!ids.contains(queueItem.getId())){
									android.util.Log.d("CANCEL_PARENTAL","cancel:"+queueItem.getId());
									queueManager.processCancel(queueItem.getId());
								}
							}
						}
						break;
					}
					break;
				}	
				
				case SERVICE_ACTION_START_DOWNLOAD:{
					// containsKey separates a false flag from an absent one, which selects the
					// one-argument overload.
					if(intent.getExtras().containsKey(EXTRA_KEY_NEED_CHECK_FREE_SPACE)){
						queueManager.processStart(id,intent.getExtras().getBoolean(EXTRA_KEY_NEED_CHECK_FREE_SPACE));
					}else{
						queueManager.processStart(id);
					}
					break;
				}
				
				case SERVICE_ACTION_PAUSE_DOWNLOAD:
					queueManager.processPause(id,false);
					break;
				case SERVICE_ACTION_CANCEL_DOWNLOAD:
					queueManager.processCancel(id);
					break;
				case SERVICE_ACTION_CANCEL_DOWNLOAD_WITHOUT_DELETE:
					queueManager.processCancel(id,false);
					break;
				case SERVICE_ACTION_SUSPEND_ALL:
					queueManager.processSuspendAll();
					break;
				case SERVICE_ACTION_RESUME_ALL:
					queueManager.processResumeAll();
					break;
				case SERVICE_ACTION_CANCEL_ALL:
					queueManager.processCancelAll();
					// stopSelf ends only the started state; bound clients keep the service alive
					// until they unbind.
					stopSelf();
					break;
			}
		}
		// Sticky restart is what leads to the null-intent branch at the top of this method.
		return START_STICKY;
	}

	// this is the implementation of the remote interface via AIDL
	private final IDownload.Stub mBinder = new IDownload.Stub() {

		// Null callbacks are ignored. RemoteCallbackList also drops a client on its own when that
		// client's process dies.
		@Override
		public void registerCallback(final IDownloadCallback cb)
				throws RemoteException {
			Log.d(this,"registerCallback IDownloadCallback=" + cb);
			if (cb != null)
				mCallbacks.register(cb);
		}

		@Override
		public void unregisterCallback(final IDownloadCallback cb)
				throws RemoteException {
			Log.d(this,"unregisterCallback IDownloadCallback=" + cb);
			if (cb != null)
				mCallbacks.unregister(cb);
		}

		@Override
		public QueueItem[] getDownloadQueue() throws RemoteException {
			// The calling pid is passed along, but the lookup ignores it, so every caller sees
			// this package's queue.
			final int pid = getCallingPid();
			final QueueManager queueManager = getManagerByPid(pid);
			if (queueManager != null) {
				return queueManager.getDownloadQueue();
			}
			return null;
		}

		@Override
		public QueueItem getQueueItem(long id) throws RemoteException {
			Log.d(this,"getQueueItem id=" + id);
			final int pid = getCallingPid();
			final QueueManager queueManager = getManagerByPid(pid);
			if (queueManager != null) {
				return queueManager.getQueueItem(id);
			}
			return null;
		}

		@Override
		public void cancel(final long id) throws RemoteException {
			Log.d(this,"cancel id=" + id);
			final int pid = getCallingPid();
			final QueueManager qm = getManagerByPid(pid);
			if (qm != null) {
				qm.processCancel(id);
			}
		}
		
		@Override
		public void cancelWithoutDelete(final long id) throws RemoteException {
			Log.d(this, "cancel id=" + id);
			final int pid = getCallingPid();
			final QueueManager qm = getManagerByPid(pid);
			if (qm != null) {
				qm.processCancel(id, false);
			}
		}

		@Override
		public void cancelAll() throws RemoteException {
			Log.d(this,"cancelAll");
			final int pid = getCallingPid();
			final QueueManager qm = getManagerByPid(pid);
			if (qm != null) {
				qm.processCancelAll();
			}
		}

		@Override
		public void pause(long id) throws RemoteException {
			Log.d(this,"pause id=" + id);
			final int pid = getCallingPid();
			final QueueManager qm = getManagerByPid(pid);
			if (qm != null) {
				qm.processPause(id,false);
			}

		}

		@Override
		public void pauseAll() throws RemoteException {
			Log.d(this,"pauseAll");
		}

		// Updates a known item and restarts it, or else queues the new item. Any failure to get a
		// manager reaches the caller as a RemoteException.
		@Override
		public void start(final QueueItem queueItem,boolean needCheckFreeSpace)	throws RemoteException {			
			android.util.Log.d("Watch", "DownloadManager start download");
			final int pid = getCallingPid();
			final QueueManager qm = getManagerByPid(pid);
			if (qm == null){
				throw new RemoteException();
			}
			// When the id is already queued, the caller's item is handed to copy on the stored
			// instance, and then the download is started by id.
			final QueueItem downloadingQueueItem=qm.getQueueItem(queueItem.getId());
			if (downloadingQueueItem!=null){
				downloadingQueueItem.copy(queueItem);
				qm.processStart(queueItem.getId(),needCheckFreeSpace);
			} else
				qm.processAddToQueue(queueItem,needCheckFreeSpace);
		}
		
		// Passes the item to processFlushQueueItem on the package's queue manager.
		@Override
		public void flushQueueItem(QueueItem queueItem)	throws RemoteException {			
			android.util.Log.d("Watch", "flushQueueItem:" + queueItem);
			final int pid = getCallingPid();
			final QueueManager qm = getManagerByPid(pid);
			if (qm == null){
				throw new RemoteException();
			}
			qm.processFlushQueueItem(queueItem);
		}
	
	};

	/**
	 * Ignores pid and always resolves through this service's own package name.
	 */
	private QueueManager getManagerByPid(int pid) {
		return getManagerByName(getPackageName());
	}

	/**
	 * Synchronized on the map because binder calls come in on binder threads while intents and
	 * handler messages run on the main thread. Without the lock, two threads could each create a
	 * manager for the same name.
	 */
	private QueueManager getManagerByName(String name) {

		synchronized (mQManagerMap) {

			QueueManager qm = mQManagerMap.get(name);
			if (qm == null) {
				qm = new QueueManager(getApplicationContext(),this,name);
				Log.d(this,"getManagerByName -- Cannot find QueueManager, create new QueueManager: " + qm.toString());
				mQManagerMap.put(name, qm);
			}
			Log.d(this,"getManagerByName -- key: " + name + "  QueueManager: " + qm);
			return qm;
		}
	}



	/**
	 * Builds a readable dump of up to 100 running services. Any failure from the system call is
	 * written into the text instead of being thrown, and a restarting value of 0 is described as
	 * not scheduled.
	 */
	StringBuffer getRunningServices(final ActivityManager am) {
		StringBuffer buf = new StringBuffer();

		buf.append("\n\nRunning Services:");

		List<ActivityManager.RunningServiceInfo> procs;
		try {
			procs = am
					.getRunningServices(100);
		} catch (Throwable ex) {
			buf.append("\n " + ex);
			return buf;
		}

		if (procs.isEmpty()) {
			buf.append(" None listed.");
			return buf;
		}

		int procCount = 1;

		for (ActivityManager.RunningServiceInfo proc : procs) {
			buf.append("\n [" + procCount++ + "] pid {" + proc.pid + "}:");
			buf.append("\n  foreground {" + proc.foreground + "}");
			buf.append("\n  client count {" + proc.clientCount + "}");
			buf.append("\n  crash count {" + proc.crashCount + "}");
			buf.append("\n  service class {" + proc.service.getClassName() + "}");
			buf.append("\n  process {" + proc.process + "}");
			if (proc.restarting == 0) {
				buf.append("\n  restarting at {" + proc.restarting
						+ "} zero means not scheduled to restart");
			} else {
				buf.append("\n  restarting at {" + proc.restarting + "} millis = "
						+ proc.restarting);
			}
			buf.append("\n  started {" + proc.started + "}");
		}
		return buf;

	}

	/**
	 * Tries running services first, returning the service's package for a matching pid. It then
	 * tries running app processes, where the process name is returned instead. Null means neither
	 * list had the pid.
	 */
	private String getPackageNameFromPid(int pid) {

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(200);

		// iterate running services and return if there is our pid
		for (Iterator<ActivityManager.RunningServiceInfo> i = l.iterator(); i.hasNext();) {
			ActivityManager.RunningServiceInfo info = i.next();
			if (info.pid == pid) {
					Log.d(this,"Returning package name from firs loop = "
							+ info.service.getPackageName());
					return info.service.getPackageName();
			}
		}

		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		// iterate running processes and return if there is our pid
		for (Iterator<ActivityManager.RunningAppProcessInfo> i = processes
				.iterator(); i.hasNext();) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			if (info.pid == pid) {
					Log.d(this,"Returning package name from second loop = "
							+ info.processName);

					return info.processName;
			}
		}
		return null;
	}
	
	
	
	
	/**
	 * All clients are kept into this list so we can notify each in turn when an event such as download finished occurs
	 */
	private final RemoteCallbackList<IDownloadCallback> mCallbacks = new RemoteCallbackList<IDownloadCallback>();

	/**
	 * Starts a drain only when the added event is the only one in the list. Otherwise the drain
	 * already running picks it up. For example, if a client callback during event A adds B, the
	 * size becomes 2, so B waits and is sent after A is removed.
	 */
	public void addToCallbackQueue(CallbackData cd){
		mCallbackList.add(cd);
		if (mCallbackList.size()==1)
			processCallbackQueue(cd);
	}
	
	private void processCallbackQueue(CallbackData cd){


		// all indexes
		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				switch(cd.mCallbackType){
					case DownloadManager.UI_CALLBACK_UPDATE_UI:
						// notify each interface that the app selected items have changed
						// so that the client can call getDownloadQueue to get the new
						// list during the remote callback
						mCallbacks.getBroadcastItem(i).updateUi();
						break;
					case DownloadManager.UI_CALLBACK_UPDATE_USER_LICENSES:
						// notify each interface that the user licenses have to be updated
						mCallbacks.getBroadcastItem(i).updateUserLicenses();
						break;
					case DownloadManager.UI_CALLBACK_FINISHED_DOWNLOADING:
						// notify each interface that this queue item has finished
						// downloading
						mCallbacks.getBroadcastItem(i).downloadHasFinished(cd.mFileId);
						break;
					case DownloadManager.UI_CALLBACK_DOWNLOADING_ERROR:
						// notify each interface that this queue item has failed
						// downloading
						mCallbacks.getBroadcastItem(i).onError(cd.mErrorCode.name(), cd.mFileId);
						break;
					case DownloadManager.UI_CALLBACK_FILE_DELETED:
						// notify each interface that a certain file has been deleted
						mCallbacks.getBroadcastItem(i).fileWasDeleted(cd.mFileId);
						break;
					case DownloadManager.UI_CALLBACK_PROGRESS:
						mCallbacks.getBroadcastItem(i).onProgress(cd.mFileId, cd.mBytesSoFar, 0L);
						break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}
		mCallbacks.finishBroadcast();
		// Removes the head, which is the event just delivered.
		mCallbackList.remove(0);
		if (mCallbackList.size()>0){
			CallbackData n_cd=mCallbackList.get(0);
			// Each pending event adds one level of recursion until the list is empty.
			processCallbackQueue(n_cd);
		}
	}

	/**
	 * True only when the card is present and writable and a connected network of an allowed type
	 * is available.
	 */
	public boolean canDownload() {
		return (mStorageAgent.isSdCardAvailable() 
				&& mNetworkAgent.isConnected() && mNetworkAgent.canDownloadNetwork() && !mStorageAgent.isSdCardReadOnly());
	}      
	
}
