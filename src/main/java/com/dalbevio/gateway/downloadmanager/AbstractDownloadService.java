/*
 * Connects network and storage state to download-queue validation and fans event callbacks out to
 * bound remote clients, as an abstract Android service that can be both started and bound.
 * onCreate loads settings from a bundled asset, gets the network and storage agents, registers a
 * handler on each and registers an account-removed receiver; onDestroy undoes those registrations.
 * Agent change messages revalidate the queues through mQueueManager whenever it is set, and a
 * storage change also queues a UI-update callback. Callbacks pass through one static list, so each
 * is broadcast to every client before the next one starts. Start commands ask for a sticky
 * restart.
 */
package com.dalbevio.gateway.downloadmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dalbevio.engine.datatypes.downloadmanager.QueueItem;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownload;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownloadCallback;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownloadThread;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.utils.WakeLockManager;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.interfaces.IDownloadService;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.notification.NotificationUtils;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.sdjcore.observer.StorageAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class AbstractDownloadService extends Service implements IDownloadService {

  /**
   * Action of the broadcast sent by startBackgroudLicenseAcquisition; receivers find the extras
   * "file", "url" and "compoundID" on it.
   */
  public static final String ACTION = "com.dalbevio.watch.GET_LICENSE_IN_BG";

  /**
   * Returned from onStartCommand; 1 is the value of Service.START_STICKY.
   */
  public static final int COMPATIBILITY_START_STICKY = 1;

  /**
   * May be null; every use in this class checks for null before validating or cancelling.
   */
  QueueManager mQueueManager = null;
  
  public NetworkAgent mNetworkAgent;
  public StorageAgent mStorageAgent;

  /**
   * Built with no Looper argument, so it runs on the thread that constructed the service, which is
   * the main thread for a Service.
   */
  Handler mNetworkChangeHandler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
      // Queues are revalidated in both branches; when downloading is impossible, the wake lock is
      // released first so the device is not held awake while nothing can download.
      if (mNetworkAgent.isConnected() && mNetworkAgent.canDownloadNetwork()
          && mStorageAgent.isSdCardAvailable()) {
        // Make validation
        if (mQueueManager != null) mQueueManager.validateQueues(getApplicationContext());
      } else {
        // Make validation
        WakeLockManager.getManager(AbstractDownloadService.this).releaseWakeLock();
        if (mQueueManager != null) mQueueManager.validateQueues(getApplicationContext());
      }
      // Returning true marks the message as handled, so the Handler's own handleMessage is
      // skipped.
      return true;
    }

  });

  Handler mStorageChangeHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // Queues are revalidated in both branches. All notifications are cleared unless arg2 is 2
      // and the network allows downloading.
      if ((msg.arg2 == 2) && mNetworkAgent.isConnected()
          && mNetworkAgent.canDownloadNetwork()) {
        if (mQueueManager != null) mQueueManager.validateQueues(getApplicationContext());
      } else {
        if (mQueueManager != null) mQueueManager.validateQueues(getApplicationContext());
        Log.i(this, "SD Card Removed - Remove all Notifications");
        NotificationUtils.getManager(getApplicationContext()).removeAllNotifications();
      }
      // Callback type 0 asks the clients to update their UI
      CallbackData cd = new CallbackData(0, -1);
      addToCallbackQueue(cd);
      // Returning false lets the plain Handler's own handleMessage run as well, and that method
      // does nothing.
      return false;
    }
  });

  /**
   * Service client binding (remote objects).
   */
  private final RemoteCallbackList<IDownloadCallback> mCallbacks = new RemoteCallbackList<IDownloadCallback>();

  /**
   * The stub for the aidl interface. This class implements the service functionality and provides
   * callable methods for clients.
   */
  private final IDownload.Stub mBinder = new IDownload.Stub() {
 

    @Override
    public void registerCallback(IDownloadCallback cb) throws RemoteException {
      Log.d(this, "registerCallback " + "IDownloadCallback=" + cb);
      // Null callbacks are ignored; RemoteCallbackList keeps a binder only once and drops it when
      // its process dies.
      if (cb != null) mCallbacks.register(cb);
    }

    @Override
    public void unregisterCallback(IDownloadCallback cb) throws RemoteException {
      Log.d(this, "unregisterCallback " + "IDownloadCallback=" + cb);
      if (cb != null) mCallbacks.unregister(cb);
    }

    @Override
    public QueueItem[] getDownloadQueue() throws RemoteException {
      getCallingPid();
      return null;
    }

    @Override
    public QueueItem getQueueItem(Uri queueItemUri) throws RemoteException {
      Log.d(this, "getQueueItem " + "id=" + queueItemUri);
      getCallingPid();
      return null;
    }

    @Override
    public void cancel(Uri queueItemUri) throws RemoteException {
      Log.d(this, "cancel " + "id=" + queueItemUri);
    }

    @Override
    public void cancelAll() throws RemoteException {
      Log.d(this, "cancelAll");
    }

    @Override
    public void pause(Uri queueItemUri) throws RemoteException {
      Log.d(this, "pause " + "id=" + queueItemUri);
    }

    @Override
    public void pauseAll() throws RemoteException {
      Log.d(this, "pauseAll");
    }

    @Override
    public void start(QueueItem downloadQueueItem) throws RemoteException {
      android.util.Log.d("Watch", "DownloadManager start download");
    }

  };
  
  /**
   * Returns the application context, which outlives this service instance.
   */
  @Override
  public Context getContext() {
    return getApplicationContext();
  }

  @Override
  public StorageAgent getStorageAgent() {
    return mStorageAgent;
  }

  @Override
  public NetworkAgent getNetworkAgent() {
    return mNetworkAgent;
  }
  
  @Override
  public void onLowMemory() {
  }

  @Override
  public void onCreate() {

    // Here is the place to read the download manager configuration file
    IConfiguration conf = Configuration.getInstance(this.getApplicationContext());
    AssetManager assets = this.getAssets();
    // A missing or unreadable asset only prints a stack trace; creation continues with whatever
    // settings conf already holds.
    try {
      InputStream is = assets.open("download_manager.ini");
      conf.loadSetting(is, true, false);
    } catch (IOException e) {
      e.printStackTrace();
    }

    android.util.Log.d("Watch", "DownloadManagerService onCreate");
    Log.d(this, "DownloadManagerService onCreate");

    android.util.Log.d("Watch", "DownloadManagerService onCreate");
    Log.d(this, "DownloadManagerService onCreate");

    /* Get an instance of the agents */
    mNetworkAgent = NetworkAgent.getAgent(getApplicationContext());
    // onDestroy unregisters this same handler instance, so the field must not be replaced while
    // the service runs.
    mNetworkAgent.registerListener(mNetworkChangeHandler);
    mNetworkAgent.startListening();

    mStorageAgent = StorageAgent.getAgent(getApplicationContext());
    mStorageAgent.registerListener(mStorageChangeHandler);
    mStorageAgent.startListening();
    
    // Register the incoming intent receiver
    Log.i(this, "DownLoadManager Removed Account Registering AcccountRemovedReceiver.");
    mAcccountRemovedReceiver = new AcccountRemovedReceiver();
    IntentFilter filter = new IntentFilter("com.dalbevio.watch.ACCOUNT_REMOVED");
    // On API 33 and later the receiver is registered as not exported, so only broadcasts from this
    // app reach it; older versions use the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(mAcccountRemovedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(mAcccountRemovedReceiver, filter);
    }
    Log.i(this, "DownLoadManager Removed Account Registered AcccountRemovedReceiver.");    
  }

  // *******************************************************************
  // Utils
  // *******************************************************************

  @Override
  public boolean canDownload() {
    // All four conditions must hold. For example, a connected, allowed network with a read-only SD
    // card still gives false.
    return (mStorageAgent.isSdCardAvailable() && mNetworkAgent.isConnected()
        && mNetworkAgent.canDownloadNetwork() && !mStorageAgent.isSdCardReadOnly());
  }

  // *******************************************************************
  // Service implementation
  // *******************************************************************

  @Override
  public void onDestroy() {

    mNetworkAgent.unregister(mNetworkChangeHandler);
    mStorageAgent.unregister(mStorageChangeHandler);
    
    // The receiver is assigned only in onCreate, so the check covers a destroy without a prior
    // create.
    if (mAcccountRemovedReceiver != null) {
      Log.i(this, "DownLoadManager Removed Account UnRegistering AcccountRemovedReceiver.");    
      unregisterReceiver(mAcccountRemovedReceiver);
      Log.i(this, "DownLoadManager Removed Account UnRegistered AcccountRemovedReceiver.");    
    }

    super.onDestroy();
  }

  /**
   * Shared by the legacy onStart and by onStartCommand, so a subclass overriding it sees every
   * start request from both paths.
   */
  public void handleStartCommand(Intent intent, int startId) {

    Log.d(this, "onStartCommand startId " + startId);
  }

  @Override
  public void onStart(Intent intent, int startId) {

    handleStartCommand(intent, startId);
    Log.d(this, "onStartCommand action = " + intent.getAction());
  }

  /**
   * @return COMPATIBILITY_START_STICKY - the service is restarted by the system after being killed.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    handleStartCommand(intent, startId);
    // A sticky restart delivers a null intent
    Log.d(this, "onStartCommand action = " + (intent != null ? intent.getAction() : null));
    return COMPATIBILITY_START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {

    Log.d(this, "onBind (mBinder==null) " + (mBinder == null));
    mAtLeastOneClientIsConnected = true;
    return mBinder;
  }

  @Override
  public boolean onUnbind(Intent originalIntent) {
    mAtLeastOneClientIsConnected = false;
    return false; // indicate that we don't want to get onRebind called, so return false.
  }

  @Override
  public void onRebind(Intent intent) {
    mAtLeastOneClientIsConnected = true;
  }

  // *******************************************************************
  // Callback or Broadcast
  // *******************************************************************

  // Queue of callbacks used by addToCallbackQueue.
  private static ArrayList<CallbackData> mCallbackList = new ArrayList<CallbackData>();

  /**
   * Adds a callback to the queue and processes it at once if the queue was empty.
   * 
   * @param cd the callback to deliver to all registered clients
   */
  @Override
  public void addToCallbackQueue(CallbackData cd) {
    // Only the add that makes the list non-empty starts processing. If A is being broadcast and B
    // is added, the size becomes 2 and B waits until A is removed, then runs from the tail of
    // processCallbackQueue.
    mCallbackList.add(cd);
    if (mCallbackList.size() == 1) {
      processCallbackQueue(cd);
    }
  }

  /**
   * Delivers the callback to all registered clients, then continues with the next queued one.
   * 
   * @param cd the callback to deliver
   */
  private void processCallbackQueue(CallbackData cd) {
    // beginBroadcast snapshots the registered clients and must be paired with finishBroadcast
    // before the next beginBroadcast; the recursion below runs only after that pairing.
    int n = mCallbacks.beginBroadcast();
    for (int i = 0; i < n; i++) {
      // A RemoteException from one client is caught per iteration, so the other clients still
      // receive the callback.
      try {
        // Depending on the type of update do the callback
        switch (cd.mCallbackType) {
          case 0:
            mCallbacks.getBroadcastItem(i).updateUi();
            break;

          case 1:
            mCallbacks.getBroadcastItem(i).updateUserLicenses();
            break;

          case 2:
            mCallbacks.getBroadcastItem(i).downloadHasFinished(cd.mFileId);
            break;

          case 3:
            mCallbacks.getBroadcastItem(i).fileWasDeleted(cd.mFileId);
            break;

          case 4:
            mCallbacks.getBroadcastItem(i).onProgress(cd.mFileId, cd.mBytesSoFar, 0);
            break;

          case 5:
            // mErrorCode defaults to no_error, so a type 5 callback whose code was never set
            // reports that name.
            mCallbacks.getBroadcastItem(i).onError(cd.mErrorCode.name());
            break;
            
          default:
        }
      } catch (RemoteException e) {
        // The RemoteCallbackList will take care of removing
        // the dead object for us.
        e.printStackTrace();
      }
    }
    mCallbacks.finishBroadcast();

    // When callback is done remove from list and process queue
    mCallbackList.remove(0);
    if (mCallbackList.size() > 0) {
      // Each queued item adds one stack frame, so a long backlog recurses that many levels deep.
      processCallbackQueue(mCallbackList.get(0));
    }
  }

  /**
   * Carries one queued event; mCallbackType selects the client call in processCallbackQueue: 0 UI
   * update, 1 licenses, 2 finished, 3 deleted, 4 progress, 5 error.
   */
  public static class CallbackData {
    public long mValidBytesSoFar;

    // used to identify the file which triggered callback
    // Often, this is the fileId
    public long mFileId;
    
    public CallbackData(int callbackType, long fileId) {
      mCallbackType = callbackType;
      mFileId = fileId;
    }
    /**
     * Leaves mFileId and mBytesSoFar at 0, and no case of processCallbackQueue reads the URI.
     */
    public CallbackData(int callbackType, Uri queueItemUri) {
      mQueueItemUri = queueItemUri;
      mCallbackType = callbackType;
    }
    public CallbackData(int callbackType, long fileId, long bytesSoFar){
      mCallbackType = callbackType;
      mFileId = fileId;
      mBytesSoFar = bytesSoFar;
    }
      
    private Uri mQueueItemUri = null;
    
    public int mCallbackType;
    public long mBytesSoFar;
    // Returned by download manager
    public IDownloadThread.downloadErrorReason mErrorCode = IDownloadThread.downloadErrorReason.no_error;
  }

  @Override
  public void startBackgroudLicenseAcquisition(String file, String licenseAcqUrl, long compoundID, Context context)
  {
    // Sent as an implicit broadcast through the caller's context, not through this service.
    Intent i = new Intent(AbstractDownloadService.ACTION);
    i.putExtra("file", file);
    i.putExtra("url", licenseAcqUrl);
    i.putExtra("compoundID", compoundID);
    context.sendBroadcast(i);
  }

  /**
   * Checks if at least one download is in progress.
   * 
   * @return always false.
   */
  private boolean atLeastOneDownloadInProgress() {
    return false;
  }

  private boolean mAtLeastOneClientIsConnected;

  /**
   * Checks if at least one client is connected.
   * 
   * @return always false.
   */
  private boolean atLeastOneClientConnected() {
    return false;
  }

  /**
   * Check if auto shutdown must be done.
   */
  @Override
  public void checkForShutdown() {

    // With both helpers returning false as shown, every call reaches stopSelf. stopSelf ends the
    // started state, and the service is destroyed once no client remains bound.
    if (atLeastOneClientConnected()) {
      Log.d(this, "At least one client is connected");
    } else if (atLeastOneDownloadInProgress()) {
      Log.d(this, "At least one download is in progress");
    } else {
      Log.v(this, "No clients connected and no downloads in progress - shutting down");
      stopSelf();
    }
  }
  
  // *******************************************************************
  // Account change receiver
  public class AcccountRemovedReceiver extends BroadcastReceiver {
    /**
     * Cancels all queued downloads only when a queue manager exists, but always clears every
     * notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.i(this, "DownLoadManager Removed Account called.");
      if(mQueueManager != null) {
        Log.i(this, "DownLoadManager Removed Account qm.processCancelAll().");
        mQueueManager.processCancelAll();
      }
      Log.i(this, "DownLoadManager Removed Account removeAllNotifications.");
      NotificationUtils.getManager(context).removeAllNotifications();
    }
  };
  /**
   * Null until onCreate assigns it; onDestroy tests it before unregistering.
   */
  private AcccountRemovedReceiver mAcccountRemovedReceiver;


}
