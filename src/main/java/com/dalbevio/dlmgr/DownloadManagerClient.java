package com.dalbevio.dlmgr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.dalbevio.dlmgr.iface.IDownload;
import com.dalbevio.dlmgr.iface.IDownloadCallback;
import com.dalbevio.dlmgr.queue.QueueItem;

/**
 *	Wrapper class for the Flyer Manager remote service. Allows for 
 *	easy method calls to download and content managements, and provides
 *	a callback structure for future.
 */
public class DownloadManagerClient {

    /**
     * Callbacks forwarded from the remote service. Each call arrives on a binder thread, not the
     * main thread, so implementations must hop to the UI thread themselves.
     */
    public interface ServiceCallbacks {
        public void onEvent(int EventType);
        public void downloadHasFinished(long itemID);
        public void fileWasDeleted(long itemID);
        public void onDownloadFinish(long itemID);
        public void onError(String errmsg, long itemID);
        public void updateUi();
        public void updateUserLicenses();
        public void onProgress(long itemID, long datasetVolume, long downloadedDataVolume);
    };
    private ServiceCallbacks mListener;
    
    /**
     * Notified once per successful bind, on the thread that created this client (via
     * mConnectionHandler).
     */
    public interface ConnCallback {
        public void onServiceConnected();
    }
    private ConnCallback mParent;
    private Boolean mServiceBound;
    IDownload mService;

    /**
     * Set by dissconnect() before unbinding. A late onServiceConnected checks it under lock and
     * then does nothing, so a torn-down client never re-registers its callback.
     */
    private volatile boolean isDisconnected;
    private Object lock = new Object();
    
    /**
     * The constructor. The client starts out unbound; call connect() to
     * bind to the service.
     */
    public DownloadManagerClient() {
        mServiceBound = false;
        mService = null;
        isDisconnected = false;
        // Reassigns the field initializer's object. Both happen before any other method can
        // synchronize on it.
        lock = new Object();
    }
    
    /**
     *	Call this method to create a connection between a client reference and 
     *	the actual service itself. Client must supply a reference to itself (its
     *	context) and a class which extends the ConnCallback.
     *	
     *	@see ConnCallback
     *	@param context the context reference of the client
     *	@param parent the class reference that will be notified when this client
     *	establishes a conneciton with the service manager
     *	@param listener the class reference that will be notified of service callbacks
     */
    public void connect(Context context, ConnCallback parent, ServiceCallbacks listener) {
        String action = com.dalbevio.dlmgr.iface.IDownload.class.getCanonicalName();
        String packageName = "com.dalbevio.watch.flyer";
        connect(context, parent, listener, action, packageName) ;
    }
    
    /**
     * The same Intent is used to start and to bind. The explicit start keeps the service running
     * after unbind; the bind gives the IDownload binder. BIND_AUTO_CREATE would create it anyway.
     */
    public void connect(Context context, ConnCallback parent, ServiceCallbacks listener, String action, String packageName) {
        mParent = parent;
        mListener = listener;
        // Cleared so that a reconnect after dissconnect() is accepted by onServiceConnected.
        isDisconnected = false;

        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName()); // service intents must be explicit (Android 5+)
        intent.putExtra(DownloadManager.EXTRA_KEY_ORIGINATOR_PACKAGE_NAME, packageName);

        ComponentName cn = context.startService(intent);
        com.dalbevio.sdjcore.Log.d(DownloadManagerClient.this, "DownloadManager startService = " + cn);

        boolean bindResult = context.bindService( intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        com.dalbevio.sdjcore.Log.d(DownloadManagerClient.this, "DownloadManager bindResult " + bindResult);
    }

    /**
     * Order matters. The flag is set under lock first so a pending onServiceConnected backs off.
     * Unbinding a connection that was never bound throws IllegalArgumentException, which is
     * swallowed, so calling this twice is tolerated.
     */
    public void dissconnect(Context context) {
        synchronized (lock) {
            isDisconnected = true;
            try {
                context.unbindService(mServiceConnection);
                com.dalbevio.sdjcore.Log.d(DownloadManagerClient.this, "DownloadManager dissconnect service");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (mService != null) {
                try {
                    mService.unregisterCallback(mDownloadCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mService = null;
            }
        }
        // Cleared outside the lock, so a callback already running on a binder thread may still see
        // the old listener once.
        mListener = null;
        mParent = null;
    }
    
    /**
     * Created on the constructing thread's Looper, so the constructor must run on a thread with a
     * Looper. It defers mParent.onServiceConnected() onto that thread.
     */
    Handler mConnectionHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            
            if (null != mParent) {
                mParent.onServiceConnected();
            }
            return false;
        }
    });
    
    
    /**
     * Service connection used when binding to the download service
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock)
            {
                // prevent from being disconnected during the load process
                if(!isDisconnected)
                {
                    // Registration and the connected notice happen only while the lock is held and
                    // the client is not disconnected.
                    mService = IDownload.Stub.asInterface(service);
                    Log.d("Watch", "DownloadManagerClient  onServiceConnected");
                    mServiceBound = true;
                    
                    try {
                        mService.registerCallback(mDownloadCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }    
                    // The parent is told about the connection even if registerCallback threw, so
                    // events may never arrive despite the notice.
                    mConnectionHandler.sendEmptyMessage(0);
                    
                }
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("Watch", "DownloadManagerClient  onServiceDisconnected");
            // The system reports a crashed service here. mService is cleared without the lock, and
            // the callback was not unregistered because the remote side is gone.
            mServiceBound = false;
            mService = null;
        }
    };
    
    /**
     * Callback stub registered with the service; forwards every event
     * to the current listener, if any.
     */
    IDownloadCallback.Stub mDownloadCallback = new IDownloadCallback.Stub() {
        
        @Override
        public void updateUserLicenses() throws RemoteException {
            // The listener is read without synchronization and may be nulled by dissconnect() at
            // any time. Each event is dropped while no listener is set.
            if (mListener != null) {
                mListener.updateUserLicenses();
            }
        }
        
        @Override
        public void updateUi() throws RemoteException {
            if (mListener != null) {
                mListener.updateUi();
            }
        }

        @Override
        public void onEvent(int EventType) throws RemoteException {
            if (mListener != null) {
                mListener.onEvent(EventType);
            }
        }

        @Override
        public void downloadHasFinished(long itemID) throws RemoteException {
            if (mListener != null) {
                mListener.downloadHasFinished(itemID);
            }
        }

        @Override
        public void fileWasDeleted(long itemID) throws RemoteException {
            if (mListener != null) {
                mListener.fileWasDeleted(itemID);
            }
            
        }

        public void onError(String errmsg, long itemID) throws RemoteException {
            if (mListener != null) {
                mListener.onError( errmsg, itemID );
            }
        }

        @Override
		public void onProgress(long itemID, long datasetVolume, long downloadedDataVolume) throws RemoteException {
			if (mListener != null) {
				mListener.onProgress(itemID, datasetVolume, downloadedDataVolume);
			}
		}
        
        @Override
        public void onDownloadFinish(long itemID) throws RemoteException {
            if (mListener != null) {
                mListener.onDownloadFinish(itemID);
            }
        }
    };
    
    public boolean flushQueueItem(QueueItem queueItem)
    {
        // With no service this logs and returns false.
        if (mService == null)
        {
            com.dalbevio.sdjcore.Log.e(DownloadManagerClient.this, "flushQueueItem() called before service connection was made!!!");
            return false;
        }
        try
        {
            mService.flushQueueItem(queueItem);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * This method initiates a download, checking free space first.
     */    
    public boolean startDownload(QueueItem downloadQueueItem) {
        return startDownload(downloadQueueItem, true);
    }
    
    public boolean startDownload(QueueItem downloadQueueItem, boolean needCheckFreeSpace) {
        // Only logs. The NullPointerException that follows is caught and false is returned.
        if (mService == null)
        {
            com.dalbevio.sdjcore.Log.e(DownloadManagerClient.this, "startDownload() called before service connection was made!!!");
        }
        try {
            mService.start(downloadQueueItem, needCheckFreeSpace);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
        	e.printStackTrace();
		}

        return false;
    }
    
    /**
     * This method instructs the remote service to pause a download. 
     *
     * return true if successful, otherwise, it is not obvious whether it was
     * successful
     */
    public boolean pauseDownload(long itemID) {
        // With a null mService this logs and returns false.
        if (mService == null)
        {
            com.dalbevio.sdjcore.Log.e(DownloadManagerClient.this, "pauseDownload() called before service connection was made!!!");
            return false;
        }
        try {
            mService.pause(itemID);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This method instructs the remote service to cancel a download.
     *
     * return true if successful, otherwise, it is not obvious whether it was
     * successful
     */
    public boolean cancelDownload(long itemID) {
        // With a null mService this logs and returns false.
        if (mService == null)
        {
            com.dalbevio.sdjcore.Log.e(DownloadManagerClient.this, "cancelDownload() called before service connection was made!!!");
            return false;
        }
        try {
            mService.cancel(itemID);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Same as cancelDownload() but calls cancelWithoutDelete on the service. The log text repeats
     * the cancelDownload name.
     */
    public boolean cancelWithoutDelete(long itemID) {
        if (mService == null)
        {
            com.dalbevio.sdjcore.Log.e(DownloadManagerClient.this, "cancelDownload() called before service connection was made!!!");
            return false;
        }
        try {
            mService.cancelWithoutDelete(itemID);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Calling this returns the metadata for a single queue item
     * @param itemID
     * @return the queue item desired
     */
	public QueueItem getQueueItem(long itemID) {
		// Returns null both before connection and on a RemoteException, so callers cannot tell the
		// two apart.
		if (mService == null) {
			com.dalbevio.sdjcore.Log.e(DownloadManagerClient.this,
					"getQueueItem() called before service connection was made!!!");
		} else {
			try {
				return mService.getQueueItem(itemID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
     * Get the current state of download queue. Used for UI mainly.
     * @return current state of download queue
     */
	public QueueItem[] getDownloadQueue() {
		// Returns null, not an empty array, when unconnected or on a RemoteException.
		if (mService == null) {
			com.dalbevio.sdjcore.Log.e(DownloadManagerClient.this,
					"getQueueItem() called before service connection was made!!!");
		} else {
			try {
				return mService.getDownloadQueue();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Return true if service bound. 
	 *  
	 * @return service binding state.
	 */
    public boolean isConnected() {
        // Auto-unboxes the Boolean. It goes false only after onServiceDisconnected; dissconnect()
        // does not reset it.
        return mServiceBound;
    }
    

    
}
