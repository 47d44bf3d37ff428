/*
 * Coordinates download threads with the queue rows kept by two content providers. Commands such as
 * processStart, processPause, processCancel and processAddToQueue write item state through
 * setQueueItemState and then call manageQueue. manageQueue limits the running threads to the
 * configured maximum, refreshes progress notifications and takes or releases the wake lock. Every
 * state write also starts validateQueues, which checks queue paths on storage, copies remote queue
 * items into the active queue, and ends in removeDeadThreads, which realigns item states with live
 * threads. mRunningDownloads, keyed by the item URI string, is the state these steps share, and
 * results go back to the service as callback entries.
 */
package com.dalbevio.gateway.downloadmanager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.dalbevio.database.downloadmanager.DownloadManagerContentProvider;
import com.dalbevio.database.downloadmanager.DownloadQueueContentProvider;
import com.dalbevio.engine.datatypes.downloadmanager.QueueItem;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownloadThread;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.utils.WakeLockManager;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.interfaces.IDownloadService;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.notification.NotificationUtils;
import com.dalbevio.sdjcore.observer.StorageAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public  class QueueManager{


	    /*
	     * Manages the download queue state and the running download threads.
	     */
	
	private Context mContext = null;
	private String mUserName = null;
		
	private int mQueueState = 3;
	/**
	 * Set by processPause and cleared by processStart and processAddToQueue. While it is set,
	 * processResumeAll does nothing, so a resume after a user pause leaves the queue stopped until
	 * an explicit start or add.
	 */
	private boolean wasQueuePaused = false;
	
	private IDownloadService mDownloadManager;
	
    
	/**
	 * Maps an item URI string to its DownloadThread. Every put, get and remove uses
	 * aUri.toString(), so callers must pass the same URI form each time. manageQueue treats the
	 * map's size as the number of active downloads.
	 */
	private HashMap<String,DownloadThread> mRunningDownloads = new HashMap<String,DownloadThread>();

	/**
	 * Per-thread marker used by setQueueItemState. It is null when no validation is running on
	 * this thread, and TRUE while validateQueues runs, so state writes made during validation
	 * don't start another validation.
	 */
	private final ThreadLocal<Boolean> mInValidation = new ThreadLocal<Boolean>();
    
	/**
	 * Resource id of the string download_complete, looked up by name at construction.
	 * getIdentifier yields 0 when no such resource exists.
	 */
	private int res_string_download_complete = 0;
    
	private IConfiguration mConfig  ;

	/**
	 * Loads the shared configuration first and then applies the download_manager.ini asset through
	 * loadSetting. Settings from the asset are therefore read on top of what getConfiguration
	 * returned.
	 */
	public QueueManager(final Context aContext,final IDownloadService manager,String aUserName) {
		mContext = aContext;
		Resources r = getContext().getResources();
        String packageName = getContext().getPackageName();
        // The fully qualified "package:string/name" form carries both the type and the package, so
        // the other two getIdentifier arguments are null.
        res_string_download_complete  = r.getIdentifier(packageName + ":" +"string/download_complete",null,null);
		Log.d(this,String.format("%s:%x","download_complete",res_string_download_complete));
		mConfig = Configuration.getConfiguration(getContext());
		AssetManager assetManager = getContext().getAssets();
		try {
			// If the asset is missing, the error is only printed and the configuration keeps
			// whatever getConfiguration loaded.
			InputStream is = assetManager.open("download_manager.ini");
			mConfig.loadSetting(is,true,false);
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		mDownloadManager = manager;
		mUserName = aUserName;

	}
	
	
	
	public int getResourceDownloadComplete(){
		return res_string_download_complete;
	}
	
	public Context getContext() {
		return mContext;
	}

	public IDownloadService getDownloadManger(){
		return mDownloadManager;
	}
	
	/**
	 * Reads DM_MAX_SIMULTANOUS_DOWNLOADS and falls back to 1 when the key is absent. manageQueue
	 * uses the value as the first position whose threads are checked for stopping.
	 */
	private int getMaxSimultanousDownloads(){
		Integer numberOfSimultanousDownloads = mConfig.getInteger("DM_MAX_SIMULTANOUS_DOWNLOADS");
		if( numberOfSimultanousDownloads == null)
			return 1;
		return numberOfSimultanousDownloads.intValue();
	}
	
	/**
	 * Returns early when a live, unstopped thread already exists for this URI. Otherwise it loads
	 * the item from the provider, builds a handler and a thread, and records the thread in
	 * mRunningDownloads before starting it. Last, it writes the state derived for target 2, which
	 * also runs a full validation through setQueueItemState.
	 */
	public void startDownloadThread(Context aContext,Uri aUri) {
		Log.i(this,"Thread id = "+aUri);

		// A thread that is dead or stopped under the same key is replaced by the put below.
		DownloadThread dt = this.mRunningDownloads.get(aUri.toString());
		if( dt != null &&  dt.isAlive() && dt.isStopped() == false )
		{
			Log.w(this,"This thread is already working just adjusting it's state");
			return;
		}
		IQueueItem item = getQueueItem(aContext,aUri);
		DownloadHandler qMD = new QmDownloadHandler(this,getContext(),aUri,item,mDownloadManager);
		DownloadThread t = new DownloadThread(item,qMD,getContext());
		this.mRunningDownloads.put(aUri.toString(), t);
		t.start();
		setQueueItemState(getContext(),aUri,
				QueueStateEngine.getQueueItemState(item.getDownloadState(),
						2) );

	}

	/**
	 * Blocks the caller while the item's download thread reports its file as locked, checking
	 * again every 200 ms. wait releases this object's monitor, so other synchronized methods can
	 * run in the meantime. It returns at once when the item or its thread is null. Loop 300 is
	 * reached after 300 × 200 ms = 60 s, and the error is logged again at 600, 900 and so on.
	 */
	public void waitTillThreadReleaseFile(IQueueItem item){
		synchronized(this){
			int loopId=0;
			while( item != null && item.getDownloadThread() != null && item.getDownloadThread().isFileLocked() == true )
			{		
				Log.w(this,"Waiting to release file. Loop = "+loopId);
				loopId++;
				try {
					this.wait(200);
				}catch(InterruptedException eie){
					// just awake
				}
				if( loopId > 299 && loopId % 300 == 0 ){
					// every 60 seconds print error log
					Log.e(this,"Downloading thread is locked. "+item.getCompoundKey()+" " +
							item.getDownloadThread().getQueueItem().getCompoundKey());
				}
			}

		}

	}

	
	/**
	 * Does nothing for a null thread. It calls terminateThread only when the thread is a value in
	 * mRunningDownloads, and it always cancels the item's notification when there is an item. The
	 * map entry stays in place, so callers that need it gone remove it themselves, as
	 * processCancel and processCancelAll do.
	 */
	private void stopDownloadThread(Context aContext,IDownloadThread aThread) {
		IDownloadThread t = aThread;
		if( t == null)
			return;
		IQueueItem item = t.getQueueItem();

		if( item != null)
		{
			Log.i(this,"stopDownloadThread id = "+item.getCompoundKey());
			DownloadThread ddt = this.mRunningDownloads.get(item.getId());
		}
		// terminate the thread only if it is a tracked running download
		if( this.mRunningDownloads.containsValue(t))
		{
			t.terminateThread();
		}
		if( item != null)
		NotificationUtils.getManager(aContext).cancelNotification(item.getCompoundKey());

	}


	/**
	 * Compares the destination file's length with the size MiscUtils.getMaxFileSize gives for that
	 * path. A negative size counts as not complete. Example: an expected size of 1000 with a
	 * 1000-byte file gives true, and a 999-byte file gives false. A missing file has length 0, so
	 * it passes only when the expected size is 0.
	 */
	boolean isFileFullyDownloaded(IQueueItem qi)
	{
		long maxFileSize = 1;
		// file is complete when its length reached the expected size
		java.io.File file = new java.io.File( qi.getDestinationFile() );
		maxFileSize = MiscUtils.getMaxFileSize(file.toString());
		if( file != null && maxFileSize >= 0 && file.length() >= maxFileSize )
		{
			return true;

		}
		return false;
	}
	/**
	 * Reads each active item URI from column 0 and realigns the item's state. A fully downloaded
	 * file gets the state derived for target 4. An item with a live, unstopped thread gets target
	 * 2. An item without such a thread is rewritten for target 2 only when its stored state is
	 * already 2. It then calls removeFinished and lets the service check whether it can shut down.
	 * It shares the object lock with validateQueues and validateQueueItems.
	 */
	synchronized void removeDeadThreads(Context aContext) {
		Uri itemsUri = com.dalbevio.database.downloadmanager.tablebuilders.DownloadQueueDataTableBuilder.CONTENTS_URI;

		Uri activeQueue = Uri.withAppendedPath(itemsUri, "items");
		Cursor cursor = DownloadQueueContentProvider.getInstance(aContext).query(activeQueue, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String uri=cursor.getString(0);
					IQueueItem qi = getQueueItem(aContext,Uri.parse(uri));
					IDownloadThread dt = this.mRunningDownloads.get(uri);
					// Completion is tested first, so a finished file takes the completed state
					// even while its thread is still alive.
					if ( this.isFileFullyDownloaded(qi)  ) {
						setQueueItemState(getContext(), Uri.parse(uri),
								QueueStateEngine.getQueueItemState(qi.getDownloadState(),
										4));
					}
					else if (dt != null && dt.isAlive()
							&& dt.isStopped() == false) {
						setQueueItemState(getContext(), Uri.parse(uri),
								QueueStateEngine.getQueueItemState(qi.getDownloadState(),
										2));
					}
					else if (dt == null || !dt.isAlive()
							|| dt.isStopped() == true) {
						if (qi.getDownloadState() == 2) {
							setQueueItemState(
									getContext(),
									Uri.parse(uri),
									QueueStateEngine.getQueueItemState(qi
											.getDownloadState(),
											2));
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
		removeFinished();
		mDownloadManager.checkForShutdown();
	}
	
void removeFinished(){
		
	}
	/**
	 * Returns true only when the service allows downloading and the SD card has at least 50 × 1024
	 * × 1024 = 52,428,800 bytes free. When downloading is refused, it suspends all downloads and
	 * queues callback type 5. The reason is chosen in this order: no SD card, then a connected
	 * network of a type not allowed, then a connected allowed network (no_error), then no
	 * connection. Too little space queues the same callback type with not_enough_space_on_sd_card.
	 * aUri may be null, as it is when manageQueue calls this.
	 */
	private boolean canProceed(Uri aUri){
		boolean ret=false;
		if ( ! mDownloadManager.canDownload()) { // in result error message will be displayed
			processSuspendAll();
			AbstractDownloadService.CallbackData cb = new AbstractDownloadService.CallbackData(5,aUri);
			if( mDownloadManager.getStorageAgent().isSdCardAvailable() == false)
				cb.mErrorCode = IDownloadThread.downloadErrorReason.no_sdcard;
			else
			if( mDownloadManager.getNetworkAgent().isConnected()  ){
				if( mDownloadManager.getNetworkAgent().canStreamNetwork(  ) == false )
					cb.mErrorCode = IDownloadThread.downloadErrorReason.connection_type_not_alowed_for_download;
				else
					cb.mErrorCode = IDownloadThread.downloadErrorReason.no_error;

			}else{
				cb.mErrorCode = IDownloadThread.downloadErrorReason.no_connection;
			}
			mDownloadManager.addToCallbackQueue(cb);
			ret = false;
		}else
		if( mDownloadManager.getStorageAgent().bytesFreeOnSdCard() < 50L*1024*1024) // Check for sdcard available space
		{
			AbstractDownloadService.CallbackData cb = new AbstractDownloadService.CallbackData(5,aUri);
			cb.mErrorCode = IDownloadThread.downloadErrorReason.not_enough_space_on_sd_card;
			mDownloadManager.addToCallbackQueue(cb);

			ret = false;
		}
		else
			ret = true;
		
		return ret;		
	}
	
	/**
	 * Finds the key at a position in the map's value order. It copies the values into a list,
	 * takes the thread at that index, then scans the entries for the one holding that thread. An
	 * index at or past the size gives a null thread, no entry matches, and the result is null.
	 * HashMap order holds only while the map is unchanged, so an index identifies a thread only
	 * between changes.
	 */
	private String getRunningThreadKey(int index){
		String ret=null;
		IDownloadThread dt= index < mRunningDownloads.size() ? new ArrayList<DownloadThread>(mRunningDownloads.values()).get(index) : null;
		Iterator<Map.Entry<String, DownloadThread>> threads = this.mRunningDownloads.entrySet().iterator();
	    while(threads.hasNext()){
	        
	       Map.Entry pairs = threads.next();
	        	if( pairs.getValue().equals(dt) )
	        	{
	        		ret = (String)pairs.getKey();
	        		break;
	        	}

	    }
		return ret;
	}
	
	/**
	 * First realigns states with removeDeadThreads. Then, if canProceed passes, it checks the
	 * threads at positions from the configured maximum upward, refreshes notifications, and holds
	 * the wake lock while any thread is tracked or releases it when none is. Example: with a
	 * maximum of 1 and three tracked threads, positions 1 and 2 are checked and position 0 keeps
	 * running.
	 */
	private void manageQueue(Context aContext ){
		Log.d(this,"manageQueue downloadingStateCount() "+downloadingStateCount() );
		Log.d(this,"manageQueue getMaxSimultanousDownloads() "+getMaxSimultanousDownloads() );


		removeDeadThreads(aContext);

		if( canProceed(null)){

			for (int k = getMaxSimultanousDownloads(); k < mRunningDownloads.size(); k++) {
				IDownloadThread dlThread = mRunningDownloads.get(getRunningThreadKey(k));
				// A thread in state 2 is stopped and its item written back with the state derived
				// for target 0. A thread in another state that is still running is stopped with an
				// error log.
				if (dlThread.getQueueItem().getDownloadState() == 2) {
					stopDownloadThread(aContext, dlThread);
					// getRunningThreadKey(k) is called again here. Neither stopDownloadThread nor
					// the validation run by setQueueItemState changes the map, so it returns the
					// same key.
					setQueueItemState(aContext, Uri.parse(getRunningThreadKey(k)),
							QueueStateEngine.getQueueItemState(dlThread.getQueueItem().getDownloadState(), 0));

				}else if ( dlThread != null && dlThread.isAlive()
						&& dlThread.isStopped() == false) {
					Log.e(this,dlThread.getQueueItem().getCompoundKey()+" is not DOWLOADING state but it's downloading");
					stopDownloadThread(aContext, dlThread);
				}
			}
			updateNotifications();
			if( downloadingStateCount() > 0 ){
				WakeLockManager.getManager(getContext()).getWakeLock();
			}		
			else{
				WakeLockManager.getManager(getContext()).releaseWakeLock();
			}
		}
		
		
	}
	
	/**
	 * Counts every entry in mRunningDownloads, including stopped or dead threads that are still
	 * tracked, so the wake-lock decision in manageQueue counts them too.
	 */
	private int downloadingStateCount( ){
		return mRunningDownloads.size();
		 
	}
	
	/**
	 * For each tracked item in state 2 without a displayed notification, it shows a progress
	 * notification at 0 %. The thumbnail comes from the image file at getImageUrl, or from the
	 * image resource id when that path is empty. Items in any other state have their notification
	 * cancelled. Finally, notifications whose id is not the compound key of a tracked item are
	 * cancelled. A thumbnail exception is logged and the notification is shown with a null bitmap.
	 */
	private void updateNotifications( )
	{
		NotificationUtils notif = NotificationUtils.getManager(getContext());
		Set<Long> setOfIds = new HashSet<Long>();
		Iterator<String> it = mRunningDownloads.keySet().iterator();
		while( it.hasNext() )
		{
			String uri = it.next();
			IQueueItem qi = this.mRunningDownloads.get(uri).getQueueItem();
			setOfIds.add(qi.getCompoundKey() );

			if( qi.getDownloadState() == 2 )
			{
				if( notif.isNotificationDisplaying(qi.getCompoundKey()) == false )
				{
					Bitmap bmp=null;

					try{
						if( !TextUtils.isEmpty(qi.getImageUrl()) )
							bmp = BitmapFactory.decodeFile(qi.getImageUrl());
						else
							bmp = BitmapFactory.decodeResource(getContext().getResources(), (int)qi.getImageResourceId() );
						}
							catch(Exception e)
					{
						Log.e(this,"Exception encoding thumbnail from path = "+qi.getImageUrl(),e );
					}

					// Looked up by name on every call, the same way the constructor looks up
					// download_complete.
					String res_string_download_state_downloading = mContext.getString(mContext.getResources().
							getIdentifier(mContext.getPackageName() + ":" +"string/download_state_downloading",null,null));

					notif.displayProgressNotification(qi.getCompoundKey(), qi.getTitle(),
							res_string_download_state_downloading,
							res_string_download_state_downloading  + " " + qi.getTitle(),
							0/*progress 0..100*/,
							bmp, android.R.drawable.stat_sys_download,
							new android.content.Intent(qi.getProgressIntent())
							);
				}
			}else
				notif.cancelNotification(qi.getCompoundKey() );
		}
		notif.cancelNotificationsNotInSet(setOfIds);
		
	}

	public void processRemove(Uri aUri) {
	}
	
	/**
	 * Acts only on URIs already tracked in mRunningDownloads; an untracked URI is just logged.
	 * When canProceed fails, everything is suspended. A thread that is still running has a stored
	 * state other than 2 forced to target 2, and then the queue is rebalanced. Otherwise the item
	 * gets the state for target 0, the queue is rebalanced, and a type-0 callback with id -1 is
	 * queued.
	 */
	public void processStart(Context aContext, Uri aUri) {
		wasQueuePaused = false;
		IQueueItem item;
		IDownloadThread dt=null;
		if( this.mRunningDownloads.containsKey(aUri.toString()))
			dt = this.mRunningDownloads.get(aUri.toString());
		item = dt != null ? dt.getQueueItem() : null;

		if( item == null ){
			Log.w(this, "Item is not in queue id = " + aUri );
		} else if( canProceed(aUri) == false ) {
			processSuspendAll();
		} else if( dt != null && dt.isAlive() && dt.isStopped() == false )
		{
			if( item.getDownloadState() != 2 )
			{
				Log.e(this, "Item state inconsistent. Item in state DOWNLOADING should not be tried to start download id = "+item.getId() );
				setQueueItemState(getContext(), aUri, QueueStateEngine.getQueueItemState(item.getDownloadState(),2) );
			}
			Log.w(this, "Download thread is sill working id = " + item.getId() );
			manageQueue(aContext );
		}else{
			setQueueItemState(getContext(), aUri, QueueStateEngine.getQueueItemState(item.getDownloadState(),0) );
			manageQueue(aContext );
			AbstractDownloadService.CallbackData cb = new AbstractDownloadService.CallbackData(0,-1L);
			mDownloadManager.addToCallbackQueue(cb);
		}
	}
	

	
	/**
	 * Sets wasQueuePaused and reads the item from the provider. It stops the item's tracked
	 * thread, if there is one, writes the state derived for target 0, rebalances the queue, and
	 * queues a type-0 callback for the URI. The thread entry stays in mRunningDownloads.
	 */
	public void processPause(Uri aUri, boolean aIsItItemSuspended) {
		wasQueuePaused = true;
			IQueueItem item = getQueueItem(getContext(),aUri);

			if( item == null ){
				Log.w(this, "Item is not in queue id = " + aUri );
			}else
			{
				if( item.getDownloadState() != 2 )
				{
					Log.e(this, "Item state inconsistent. Item is not in state DOWNLOADING should not be tried to be paused id = "+aUri );
				}
				DownloadThread dlThread = mRunningDownloads.get(aUri.toString());
				this.stopDownloadThread(getContext(), dlThread);
				if (aIsItItemSuspended) {

					setQueueItemState(getContext(), aUri, QueueStateEngine
							.getQueueItemState(item.getDownloadState(),
									0));
				} else {
					setQueueItemState(getContext(), aUri, QueueStateEngine
							.getQueueItemState(item.getDownloadState(),
									0));
				}

				manageQueue(getContext());

				// Signal results
				AbstractDownloadService.CallbackData cb = new AbstractDownloadService.CallbackData(0,aUri);
				mDownloadManager.addToCallbackQueue(cb);
			}
	}
	
	/**
	 * Acts only on items in state 2 or 0. It stops the thread and deletes the item's files; when
	 * removeAllFiles reports success, it queues callback type 3 and clears the notification. It
	 * then writes the state for target 6, drops the map entry and rebalances the queue. Items in
	 * other states are only logged. Whenever the item exists, a type-0 callback for the URI is
	 * queued.
	 */
	public void processCancel(Uri aUri) {
			IQueueItem item = getQueueItem(getContext(),aUri);

			if( item == null ){
				Log.w(this, "Item is not in queue id = " + aUri );
			}else
			{
				if( item.getDownloadState() == 2 ||
						item.getDownloadState() == 0 
						)
				{
					DownloadThread dlThread = mRunningDownloads.get(aUri.toString());
					this.stopDownloadThread(getContext(), dlThread );

					// Delete the files
					if( item.removeAllFiles() )
					{
						AbstractDownloadService.CallbackData cb = new AbstractDownloadService.CallbackData(3,aUri);
						mDownloadManager.addToCallbackQueue(cb);
						//Clear the notification
						NotificationUtils.getManager(getContext()).cancelNotification(item.getCompoundKey());
	
					}
					// The state is written before remove, so the removeDeadThreads pass this write
					// starts still finds this thread in the map.
					setQueueItemState(getContext(), aUri, QueueStateEngine.getQueueItemState(item.getDownloadState(),6) );
					if( remove(aUri)){
						Log.i(this, aUri+" has been successfully removed.");
					}

					manageQueue(getContext());
				}
				else
				{
					Log.e(this, "Item state inconsistent. Item in state "+item.getDownloadState()+
							" should not be tried be cancelled id = "+aUri );

				}

				// Signal results
				AbstractDownloadService.CallbackData cb = new AbstractDownloadService.CallbackData(0,aUri);
				mDownloadManager.addToCallbackQueue(cb);
			}
		
	}
	
	/**
	 * The containsKey check comes first, so a key that is absent returns false without touching
	 * the map. The result is true only when a non-null thread was removed.
	 */
	private boolean remove(Uri aUri)
	{
		return (this.mRunningDownloads.containsKey(aUri.toString()) && this.mRunningDownloads.remove(aUri.toString()) != null );
	}

	/**
	 * Calls setState(0) on the passed item object instead of going through setQueueItemState.
	 * manageQueue then rebalances, and a type-0 callback with the item's compound key is queued.
	 */
	public void processAddToQueue(QueueItem aItem) {
		
		wasQueuePaused = false;
		QueueItem item = aItem;
		if( item == null){
			Log.w(this,"null Item cannot be added to the queue");
			return;
		}
		Log.e(this,"DUPA \n"+item.toString()+"\n");

		item.setState(0);
		manageQueue(getContext());
		
		AbstractDownloadService.CallbackData cb = new AbstractDownloadService.CallbackData(0,item.getCompoundKey());
		mDownloadManager.addToCallbackQueue(cb);

	}
	
	/**
	 * Stops each tracked thread whose item is in state 2 and writes the state for target 0,
	 * leaving the entries in the map. It then queues a type-0 callback with id -1 and releases the
	 * wake lock. Iterating over keySet works here because neither called method adds or removes
	 * map entries.
	 */
	public void processSuspendAll(){
		Log.d(this,"processSuspendAll");
		for (String key : this.mRunningDownloads.keySet()) {
			if( this.mRunningDownloads.get(key).getQueueItem().getDownloadState() == 2 ){
				this.stopDownloadThread(getContext(), this.mRunningDownloads.get(key) );
			    setQueueItemState(getContext(),Uri.parse(key), QueueStateEngine.getQueueItemState(this.mRunningDownloads.get(key).getQueueItem().getDownloadState(),
							0));
			}
		}
		AbstractDownloadService.CallbackData cb = new AbstractDownloadService.CallbackData(0,-1L);
		mDownloadManager.addToCallbackQueue(cb);
		WakeLockManager.getManager(getContext()).releaseWakeLock();
	
	}
	
	/**
	 * Does nothing after processPause until processStart or processAddToQueue clears the flag.
	 * Otherwise it rebalances the queue and queues a type-0 callback with id -1.
	 */
	public void processResumeAll(  ){
		if( wasQueuePaused == false){
			manageQueue(getContext() );
			AbstractDownloadService.CallbackData cb = new AbstractDownloadService.CallbackData(0,-1L);
			mDownloadManager.addToCallbackQueue(cb);
		}
		
	}
	
	/**
	 * Takes the key at position 0 each time, stops that thread, deletes its files, writes the
	 * state for target 6 and removes the entry. Removing the entry inside the loop is what shrinks
	 * the map and ends the loop. The wake lock is released afterwards.
	 */
	public void processCancelAll(){
		while( mRunningDownloads.size()> 0 ){
		String key = getRunningThreadKey(0);
		IDownloadThread dlThread = mRunningDownloads.get(key);
		stopDownloadThread(getContext(), dlThread );
		IQueueItem item = dlThread.getQueueItem();
		item.removeAllFiles();
		setQueueItemState(getContext(), Uri.parse(key), QueueStateEngine.getQueueItemState(item.getDownloadState(),6));
		mRunningDownloads.remove(key);
		}
		WakeLockManager.getManager(getContext()).releaseWakeLock();
	
	}

	/**
	 * Queries DownloadManagerContentProvider with the item URI and fills a QueueItem from the
	 * first row. It returns null when the cursor is null or empty, and the finally block closes
	 * the cursor in every case.
	 */
	public final IQueueItem getQueueItem(Context aContext, Uri aItemUri) {
		QueueItem ret=null;
		
		Cursor cursor = DownloadManagerContentProvider.getInstance(aContext).query(
				aItemUri, null, null,
				null, null);
		if (cursor != null) {
			try {
				if( cursor.moveToFirst() )
				{
					ret = new QueueItem();
					ret.loadFromCursor(cursor );
				}
			}finally{
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Builds one entry per tracked URI, each loaded fresh from the provider. A URI with no row
	 * yields a null entry.
	 */
	public final List<IQueueItem> getDownloadQueue(Context aContext) {
		List<IQueueItem> ret= new ArrayList<IQueueItem>();
		java.util.Iterator<String> it = mRunningDownloads.keySet().iterator();
		while( it.hasNext() ){
			
			ret.add( this.getQueueItem(aContext, Uri.parse(it.next())));
		}
		return ret;
	}
	/**
	 * Writes the value to the row's state column and returns whether any row changed. The chain
	 * processPause → setQueueItemState → validateQueues → validateQueueItems → removeDeadThreads →
	 * setQueueItemState ends at the inner call, because the flag is already set on this thread.
	 */
	public boolean setQueueItemState(Context aContext, Uri aItemUri, int aValue) {
		ContentValues values = new ContentValues();
		values.put("state", aValue);

		int rows = DownloadManagerContentProvider.getInstance(aContext)
				.update(aItemUri, values, null, null);
		// Every state change re-runs the whole queue validation, except changes made by that
		// validation itself on this same thread.
		if( mInValidation.get() == null ){
			mInValidation.set(Boolean.TRUE);
			try {
				validateQueues(aContext);
			} finally {
				// remove() rather than set(false), so the null check above treats the next
				// top-level call as outside validation.
				mInValidation.remove();
			}
		}
		
		return rows> 0;

	}	
	
	
	 private  void identifyIncorrectState(){
	    }
	

//---------------------------------------------------------------------------
	
	/*
	 * Removes active queue items that are no longer present in the remote queue
	 * and inserts the remote queue items into the active queue.
	 */
	public synchronized void validateQueueItems(Context ctx ) {
	    
	    Uri uri= com.dalbevio.database.downloadmanager.tablebuilders.DownloadQueueDataTableBuilder.CONTENTS_URI;
	    // Only queues that validateQueues marked with queueState 1 are synced. The active items of
	    // other queues are left as they are.
	    String selection = "queueState = 1";
	    Cursor cursor = DownloadQueueContentProvider.getInstance(ctx).query(
	            uri , null, selection,
	            null, null);
	    if (cursor != null) {
	        try {
	            while (cursor.moveToNext()) {
	                ContentValues values = null;
	                // Items
	                Uri itemsUri= Uri.withAppendedPath(com.dalbevio.database.downloadmanager.tablebuilders.DownloadQueueDataTableBuilder.CONTENTS_URI, "items");
	                // The queueUuid column supplies the remote queue's content authority and path.
	                // "ids" under it returns one row whose first column is the id list, and "s"
	                // returns the full item rows.
	                Uri contentUri = Uri.parse("content://"+cursor.getString(cursor.getColumnIndexOrThrow("queueUuid")));
	                Uri remoteQueueItems= Uri.withAppendedPath(contentUri, "ids");
	                Cursor remoteQueueItemsCursor = DownloadManagerContentProvider.getInstance(ctx).query(
	                        remoteQueueItems,
	                        null,
	                        null,
	                        null, null);
	                
	                String  notInQuerySelection = null;
	                
	                if (remoteQueueItemsCursor != null) {
	                    try {
	                        
	                        // If the ids cursor is empty, notInQuerySelection stays null and this
	                        // queue skips both the delete and the insert. Example: an id list
	                        // "4,7" gives "remoteDownloadQueueId not in (4,7)".
	                        if (remoteQueueItemsCursor.moveToFirst() ){
	                            // comma separated ids for notinquery selection 
	                            notInQuerySelection = "remoteDownloadQueueId"+  
	                                    " not in ("+ remoteQueueItemsCursor.getString(0)+")";
	                            
	                        }
	                           
	                    }finally{
	                        remoteQueueItemsCursor.close();
	                    }
	                    if (!TextUtils.isEmpty(notInQuerySelection)){
	                       // delete items that are not in the remote queue
	                        DownloadQueueContentProvider.getInstance(ctx).delete(itemsUri, notInQuerySelection, null); 
	                        //insert all other items
	                        Cursor remoteItemsCursor =  DownloadManagerContentProvider.getInstance(ctx).query(
	                                Uri.withAppendedPath(contentUri, "s"),
	                                null,
	                                null,
	                                null,
	                                null);
	                        if (remoteItemsCursor != null) {
	                            try {
	                                 values = new ContentValues();
	                                // One ContentValues object is cleared and reused for each
	                                // remote row. Each insert stores the local queue _id, the
	                                // remote item _id, its state and its updatedTimeStamp.
	                                while (remoteItemsCursor.moveToNext()){
	                                    values.clear();
	                                    //inserting into Active queue
	                                    
	                                    values.put("downloadQueueId", 
	                                            cursor.getString(cursor.getColumnIndexOrThrow("_id") ));// id of devices downloadqueue table;
	                                    values.put("remoteDownloadQueueId",
	                                            remoteItemsCursor.getLong(remoteItemsCursor.getColumnIndexOrThrow("_id") ) );
	                                    values.put("downloadState"
	                                            ,remoteItemsCursor.getInt(remoteItemsCursor.getColumnIndexOrThrow("state")));
	                                    values.put("updatedTimeStamp",
	                                            remoteItemsCursor.getLong(remoteItemsCursor.getColumnIndexOrThrow("updatedTimeStamp")));
	                                    
	                                    DownloadQueueContentProvider.getInstance(ctx).insert(itemsUri, values);
	                                }
	                            }
	                            finally{
	                                remoteItemsCursor.close();
	                                
	                            }
	                        }
	                    }       
	                }
	                
	            }
	            
	        }finally{
	            cursor.close();
	        }
	    }
	    
	    // After the sync, thread states are realigned against the refreshed active items.
	    removeDeadThreads(ctx);
	    
	    
	}
	
	/**
	 * Sets each queue row's queueState from its path. Rows already at 3 are skipped, and a missing
	 * or fully inaccessible path is set to 3. A path that is readable and writable is set to 1 and
	 * registered with addQueue. That happens in the external-storage branch when the canonical
	 * path contains the external directory's name and the SD card test passes, and in the general
	 * branch otherwise. validateQueueItems follows, so the item sync sees the states just written.
	 */
	public synchronized void validateQueues(Context ctx ) {

		Uri itemsUri= com.dalbevio.database.downloadmanager.tablebuilders.DownloadQueueDataTableBuilder.CONTENTS_URI;
		

		Cursor cursor = DownloadQueueContentProvider.getInstance(ctx).query(
				itemsUri , null, null,
				null, null);
		File external = Environment.getExternalStorageDirectory();
		if (cursor != null) {
			try {

				ContentValues values = new ContentValues();
		        while (cursor.moveToNext()) {
		        	String name = cursor.getString(cursor.getColumnIndex("name"));
		        	String queueUUID = cursor.getString(cursor.getColumnIndex("queueUuid"));
		        	int queueState = cursor.getInt(cursor.getColumnIndex("queueState"));
		        	String userName = cursor.getString(cursor.getColumnIndex("userName"));		        
		        	boolean queueValid = false;
		        	values.clear();
		        	//Now update  the values and insert them.
					Uri queueUri = ContentUris.withAppendedId(
							com.dalbevio.database.downloadmanager.tablebuilders.DownloadQueueDataTableBuilder.CONTENT_URI, cursor.getLong(cursor.getColumnIndex("_id")));

					File queueFile = null;
					if(Log.isVerboseLogLevAllowed(1)){
						Log.i(this, "Current Queue Name :" + name);
						Log.i(this, "Current Queue State :" + queueState);
					}
					if(!TextUtils.isEmpty(name))
						queueFile = new File(name);

					if( queueState == 3){
						queueValid = true;
						Log.i(this, " Queue is suspended ignoring : " + name, 2);
					}

				// queueFile is null only when name is empty. Such rows are marked valid here, and
				// every later use of queueFile first tests !queueValid, so none of them runs with
				// null.
				if( !queueValid && (queueFile == null || !queueFile.exists() ||  ((!queueFile.canWrite()) && ( !queueFile.canRead())))){
						Log.i(this, " File is invalid and can not run : " + name, 2);
						values.put("queueState", 3);
						queueValid = true;

				}
				try {
					// external.getName() is only the last segment of the external storage path, so
					// this is a substring test on that one name.
					if( !queueValid && queueFile.getCanonicalPath().contains(external.getName()) && ((StorageAgent.getAgent(ctx).isSdCardAvailable()) ||(!StorageAgent.getAgent(ctx).isSdCardReadOnly()))) {
							if (queueFile.exists() && queueFile.canWrite() && queueFile.canRead()) {
								Log.w(this, "Able to use External Storage :" + name, 2);
								values.put("queueState", 1);
								queueValid = true;
								DownloadManagerContentProvider.getInstance(ctx).addQueue(userName, name, queueUUID);
						}
					}
				} catch (IOException ioe) {
					Log.e(this, ioe.getMessage(), ioe);

				}

					// Reached for paths outside external storage, or when the external branch made
					// no change. A path that exists but is only readable or only writable passes
					// the earlier check and ends here with no state written.
					if( !queueValid && queueFile.exists() && queueFile.canWrite() && queueFile.canRead()) {
					values.put("queueState", 1);
					queueValid = true;
					Log.i(this, " Queue is Valid and can run : " + name, 2);
					DownloadManagerContentProvider.getInstance(ctx).addQueue(userName, name, queueUUID);
				}

					DownloadQueueContentProvider.getInstance(ctx).update(queueUri, values, null, null);

				}

		        
			} finally {
				cursor.close();
				
			}
		}
		
		validateQueueItems(ctx);
	}
	
}
