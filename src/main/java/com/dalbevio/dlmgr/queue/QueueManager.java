/*
 * Keeps one application's queue of QueueItems and turns commands (add, start, pause, cancel,
 * resume, flush) into state changes, thread starts and stops, a stored queue file and callbacks
 * queued on the DownloadManager. Every command ends the same way: manageQueue() fills free
 * download slots, storeQueue() writes the file and updateUi() queues a UI update. Each started
 * DownloadThread reports to its own ItemHandler on the main looper, which records progress,
 * finishes, retries or suspends the item and then runs the same steps. The QueueManager monitor
 * guards mQueue, and the handlers and retry runnables lock it too.
 */
package com.dalbevio.dlmgr.queue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.dlmgr.DownloadManager.CallbackData;
import com.dalbevio.dlmgr.DownloadManager.downloadErrorReason;
import com.dalbevio.dlmgr.WakeLockManager;
import com.dalbevio.dlmgr.component.DownloadHandler;
import com.dalbevio.dlmgr.component.DownloadThread;
import com.dalbevio.dlmgr.component.PVWmdrmLicenseGetter;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.interfaces.IConfig;
import com.dalbevio.sdjcore.notification.NotificationUtils;
import com.dalbevio.sdjcore.observer.StorageAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The download queue of one application (queue name = package name) inside the DownloadManager
 * service.
 * States: QUEUED items wait for one of the DM_MAX_SIMULTANOUS_DOWNLOADS slots, DOWNLOADING items
 * have a DownloadThread, SUSPENDED items wait for the user, PAUSED items wait for the network or
 * storage to come back (processResumeAll). Finished and cancelled items leave the queue.
 * The queue is written to getQueueStoreFile() (QueueItem's serial form) after every change; on
 * loading, items that were DOWNLOADING become PAUSED and, with DM_AUTO_RESUME, are listed in
 * recoverDownloadingSet for the service to start again.
 * The methods are meant to run on the main thread, where the download reports are handled too.
 */
public class QueueManager {

	/** Wait before a failed download is tried again. */
	private static final long RETRY_DELAY_MS = 60 * 1000;

	private final Context mContext;
	private final DownloadManager mDownloadManager;
	private final String mQueueName;
	/**
	 * Items in insertion order; that order decides which QUEUED items get free slots first.
	 */
	private final List<QueueItem> mQueue = new ArrayList<QueueItem>();

	/** Ids of the items that were downloading when the queue was stored. */
	public Set<Long> recoverDownloadingSet = new LinkedHashSet<Long>();

	public QueueManager(Context context, DownloadManager manager, String queueName) {
		mContext = context;
		mDownloadManager = manager;
		mQueueName = queueName;
		// The stored queue is loaded at construction, so items from a previous run exist before
		// any command arrives.
		reloadQueue();
	}

	// ------------------------------------------------------------------ queries

	public synchronized QueueItem[] getDownloadQueue() {
		// The array holds the live items, not copies, so callers in this process see the queue's
		// own objects.
		return mQueue.toArray(new QueueItem[mQueue.size()]);
	}

	public synchronized QueueItem getQueueItem(long id) {
		for (QueueItem qi : mQueue) {
			if (qi.mId == id) {
				return qi;
			}
		}
		return null;
	}

	public synchronized int downloadingStateCount() {
		int n = 0;
		for (QueueItem qi : mQueue) {
			if (qi.getState() == QueueItem.State.DOWNLOADING) {
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ commands

	public synchronized void processAddToQueue(QueueItem item, boolean needCheckFreeSpace) {
		if (item == null) {
			Log.w(this, "null item cannot be added to the queue");
			return;
		}
		// A duplicate id is not added again; the item already in the queue is started instead, and
		// the passed object is dropped.
		if (getQueueItem(item.mId) == null) {
			item.setState(QueueItem.State.QUEUED);
			mQueue.add(item);
		}
		processStart(item.mId, needCheckFreeSpace);
	}

	public synchronized void processStart(long id) {
		QueueItem qi = getQueueItem(id);
		// An unknown id gives false here, and processStart then only logs it.
		processStart(id, qi != null && qi.needCheckFreeSpace());
	}

	public synchronized void processStart(long id, boolean needCheckFreeSpace) {
		QueueItem qi = getQueueItem(id);
		if (qi == null) {
			Log.w(this, "item is not in queue id = " + id);
			return;
		}
		qi.setNeedCheckFreeSpace(needCheckFreeSpace);
		DownloadThread t = qi.mDownloadThread;
		// A live, unstopped thread means there is nothing to do; a stopped or dead thread is
		// discarded and the item is queued again.
		if (t != null && t.isAlive() && !t.isStopped()) {
			Log.d(this, "item is downloading already id = " + id);
			return;
		}
		qi.setThread(null);
		// With no usable network or storage the item becomes PAUSED, so processResumeAll picks it
		// up later, and clients get the reason as an error callback.
		if (!mDownloadManager.canDownload()) {
			qi.setState(QueueItem.State.PAUSED);
			CallbackData cd = new CallbackData(DownloadManager.UI_CALLBACK_DOWNLOADING_ERROR, id);
			cd.mErrorCode = cannotDownloadReason();
			mDownloadManager.addToCallbackQueue(cd);
		} else {
			qi.setState(QueueItem.State.QUEUED);
			manageQueue();
		}
		storeQueue();
		updateUi();
	}

	/** Stops the item: suspended by the system it is PAUSED and started again by processResumeAll; paused by the user it is SUSPENDED and waits for the user. */
	public synchronized void processPause(long id, boolean suspend) {
		QueueItem qi = getQueueItem(id);
		if (qi == null) {
			Log.w(this, "item is not in queue id = " + id);
			return;
		}
		stopThread(qi);
		qi.setState(suspend ? QueueItem.State.PAUSED : QueueItem.State.SUSPENDED);
		// Freeing the slot lets the next QUEUED item start.
		manageQueue();
		storeQueue();
		updateUi();
	}

	public synchronized void processCancel(long id) {
		processCancel(id, true);
	}

	/** Stops the item and takes it out of the queue, deleting its files if asked. */
	public synchronized void processCancel(long id, boolean deleteFiles) {
		QueueItem qi = getQueueItem(id);
		if (qi == null) {
			Log.w(this, "item is not in queue id = " + id);
			return;
		}
		cancel(qi, deleteFiles);
		manageQueue();
		storeQueue();
		updateUi();
	}

	public synchronized void processCancelAll() {
		// Iterates over a copy because cancel() removes items from mQueue.
		for (QueueItem qi : new ArrayList<QueueItem>(mQueue)) {
			cancel(qi, true);
		}
		manageQueue();
		storeQueue();
		updateUi();
	}

	/** Downloading becomes impossible: running downloads are stopped as PAUSED. */
	public synchronized void processSuspendAll() {
		for (QueueItem qi : mQueue) {
			if (qi.getState() == QueueItem.State.DOWNLOADING) {
				stopThread(qi);
				qi.setState(QueueItem.State.PAUSED);
			}
		}
		// Every DOWNLOADING item has just been stopped, so the wake lock is released directly,
		// without manageQueue.
		WakeLockManager.getManager(mContext).releaseWakeLock();
		storeQueue();
		updateUi();
	}

	public synchronized void processResumeAll() {
		// While downloading is still impossible, PAUSED items stay as they are.
		if (!mDownloadManager.canDownload()) {
			return;
		}
		for (QueueItem qi : mQueue) {
			if (qi.getState() == QueueItem.State.PAUSED) {
				qi.setState(QueueItem.State.QUEUED);
			}
		}
		manageQueue();
		storeQueue();
		updateUi();
	}

	/** Takes over the data of a changed copy of a queued item (its state stays) and stores it. */
	public synchronized void processFlushQueueItem(QueueItem item) {
		QueueItem qi = item != null ? getQueueItem(item.mId) : null;
		if (qi == null) {
			Log.w(this, "item to flush is not in queue " + item);
			return;
		}
		// When the caller passed the queue's own object, nothing needs copying.
		if (qi != item) {
			QueueItem.State state = qi.getState();
			// The state read before the copy is put back afterwards, so a flush never starts or
			// stops a download.
			qi.copy(item);
			qi.setState(state);
		}
		storeQueue();
		updateUi();
	}

	// ------------------------------------------------------------------ persistence

	/** DM_CACHE_FILE_PATH is the folder of the queue files (default: the app's files folder). */
	public String getQueueStoreFile() {
		String dir = config().getString(DownloadManager.KEY_DM_CACHE_FILE_PATH);
		// An empty setting means the app's files folder, e.g. the queue name "app" gives app.queue
		// there.
		File folder = TextUtils.isEmpty(dir) ? mContext.getFilesDir() : new File(dir);
		return new File(folder, mQueueName + ".queue").getPath();
	}

	/** Drops the queue from memory (running downloads are stopped), the stored file is kept. */
	public synchronized void clearQueueWithoutStoringToCacheFile() {
		for (QueueItem qi : mQueue) {
			stopThread(qi);
		}
		mQueue.clear();
		recoverDownloadingSet.clear();
	}

	@SuppressWarnings("unchecked")
	public synchronized void reloadQueue() {
		// Running threads are stopped first, so no thread keeps writing for an item that the
		// loaded copy replaces.
		clearQueueWithoutStoringToCacheFile();
		File file = new File(getQueueStoreFile());
		if (!file.exists()) {
			return;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// A read error is only logged, so a damaged file gives an empty queue, which the next
			// store overwrites.
			mQueue.addAll((List<QueueItem>) in.readObject());
		} catch (Exception e) {
			Log.e(this, "cannot read queue file " + file, e);
		} finally {
			close(in);
		}
		Boolean autoResume = config().getBoolean(DownloadManager.KEY_DM_AUTO_RESUME);
		for (QueueItem qi : mQueue) {
			if (qi.getState() == QueueItem.State.DOWNLOADING) {
				// No thread survives a reload, so these items are no longer downloading; PAUSED
				// lets processResumeAll restart them even without auto resume.
				qi.setState(QueueItem.State.PAUSED);
				// An unset DM_AUTO_RESUME counts as on.
				if (autoResume == null || autoResume) {
					recoverDownloadingSet.add(qi.mId);
				}
			}
		}
		Log.d(this, "loaded " + mQueue.size() + " queue items from " + file);
	}

	private synchronized void storeQueue() {
		File file = new File(getQueueStoreFile());
		// Writing a temporary file and then renaming it means a failed write leaves the previous
		// queue file in place instead of a half-written one.
		File tmp = new File(file.getPath() + ".tmp");
		ObjectOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(tmp));
			out.writeObject(new ArrayList<QueueItem>(mQueue));
			out.close();
			// Set to null after closing, so finally does not close it a second time.
			out = null;
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot rename " + tmp);
			}
		} catch (IOException e) {
			Log.e(this, "cannot store queue file " + file, e);
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	// ------------------------------------------------------------------ scheduling

	/** Starts QUEUED items, in queue order, while slots are free; holds the wake lock meanwhile. */
	private void manageQueue() {
		// DOWNLOADING items count as busy slots, including those waiting for a retry whose thread
		// has already ended.
		int running = downloadingStateCount();
		if (mDownloadManager.canDownload()) {
			// E.g. with a max of 2 and one download running, only the first QUEUED item in queue
			// order is started.
			int max = configInt(DownloadManager.KEY_DM_MAX_SIMULTANOUS_DOWNLOADS, 1);
			for (QueueItem qi : mQueue) {
				if (running >= max) {
					break;
				}
				if (qi.getState() == QueueItem.State.QUEUED) {
					startThread(qi, new ItemHandler(qi));
					running++;
				}
			}
		}
		// The wake lock is held while any item is DOWNLOADING, even when downloading is currently
		// impossible.
		if (running > 0) {
			WakeLockManager.getManager(mContext).getWakeLock();
		} else {
			WakeLockManager.getManager(mContext).releaseWakeLock();
		}
	}

	private void startThread(QueueItem qi, ItemHandler handler) {
		// Ranges are sorted before the thread copies them, because DownloadThread takes them in
		// list order.
		qi.sortRange();
		DownloadThread t = new DownloadThread(qi, handler,
				configInt(DownloadManager.KEY_DM_CONNECTION_TIMEOUT_MILISECONDS, DownloadThread.DEFAULT_TIMEOUT_MS));
		// Set before start(), so the thread's very first report already matches the check in
		// handleMessage.
		handler.mThread = t;
		qi.setThread(t);
		qi.setState(QueueItem.State.DOWNLOADING);
		t.start();
		String text = getString("download_state_downloading");
		NotificationUtils.getManager(mContext).displayProgressNotificationDownload(qi.mId, qi.mTitle,
				text, text + " " + qi.mTitle, percent(qi), null,
				qi.mProgressIntent != null ? new Intent(qi.mProgressIntent) : null);
	}

	/** Detaches the item from its thread and stops it; returns the thread (or null). */
	private DownloadThread stopThread(QueueItem qi) {
		DownloadThread t = qi.mDownloadThread;
		// Detaching first makes ItemHandler drop any report this thread still sends.
		qi.setThread(null);
		if (t != null) {
			t.terminateThread();
		}
		NotificationUtils.getManager(mContext).cancelNotification(qi.mId);
		return t;
	}

	private void cancel(QueueItem qi, boolean deleteFiles) {
		DownloadThread t = stopThread(qi);
		if (deleteFiles) {
			if (t != null) {
				try {
					// Waits at most 5 s; after that the files are removed even if the thread is
					// still running.
					t.join(5000); // let it close the file first
				} catch (InterruptedException e) {
				}
			}
			qi.removeAllFiles();
			mDownloadManager.addToCallbackQueue(new CallbackData(DownloadManager.UI_CALLBACK_FILE_DELETED, qi.mId));
		}
		qi.setState(QueueItem.State.CANCELED);
		mQueue.remove(qi);
		// Removing the id keeps a cancelled item out of the recovered downloads.
		recoverDownloadingSet.remove(qi.mId);
	}

	private downloadErrorReason cannotDownloadReason() {
		// Storage problems come first; a connected network that still cannot be used means the
		// connection type is not allowed.
		if (!mDownloadManager.mStorageAgent.isSdCardAvailable() || mDownloadManager.mStorageAgent.isSdCardReadOnly()) {
			return downloadErrorReason.no_sdcard;
		}
		return mDownloadManager.mNetworkAgent.isConnected()
				? downloadErrorReason.connection_type_not_alowed_for_download
				: downloadErrorReason.no_connection;
	}

	private void updateUi() {
		mDownloadManager.addToCallbackQueue(new CallbackData(DownloadManager.UI_CALLBACK_UPDATE_UI, -1));
	}

	private IConfig config() {
		return Config.getConfig(mContext);
	}

	private int configInt(String key, int def) {
		Integer value = config().getInteger(key);
		// An unset value gives the default.
		return value != null ? value : def;
	}

	private String getString(String name) {
		int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
		// The string is looked up by name in the app's resources; a missing one gives an empty
		// text.
		return id != 0 ? mContext.getString(id) : "";
	}

	private static int percent(QueueItem qi) {
		long max = MiscUtils.getMaxFileSize(qi.mFileName);
		// Percentage of the stored full size already on disk, e.g. 250 of 1000 bytes gives 25;
		// with no stored size it is 0.
		return max > 0 ? (int) (new File(qi.mFileName).length() * 100 / max) : 0;
	}

	// ------------------------------------------------------------------ download reports

	/**
	 * Gets the reports of one item's download thread on the main thread. Reports of a thread the
	 * item no longer runs (paused, cancelled) are dropped.
	 */
	private class ItemHandler extends DownloadHandler {
		private final QueueItem mItem;
		/**
		 * The thread this handler serves right now; startThread replaces it on each retry.
		 */
		private DownloadThread mThread;
		/**
		 * Consecutive failed attempts, reset whenever data arrives, so the retry limit counts
		 * failures without progress.
		 */
		private int mRetries = 0;
		/**
		 * Makes sure the licence is requested at most once per handler.
		 */
		private boolean mLicenseRequested = false;

		ItemHandler(QueueItem item) {
			super(Looper.getMainLooper());
			mItem = item;
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (QueueManager.this) {
				// Reports from a replaced thread, or for an item that left the queue, are ignored;
				// stopThread detaches a paused item's thread, so its late reports change nothing.
				if (mItem.mDownloadThread != mThread || !mQueue.contains(mItem)) {
					return;
				}
				switch (msg.what) {
				case MSG_ON_RECV:
					mRetries = 0;
					// The received count is the file length so far, including bytes from earlier
					// runs.
					mItem.mValidatedDataCount = (Long) msg.obj;
					mDownloadManager.addToCallbackQueue(new CallbackData(DownloadManager.UI_CALLBACK_PROGRESS,
							mItem.mId, mItem.mValidatedDataCount));
					requestLicense();
					break;
				case MSG_UPDATE_NOTIFICATION_BAR:
					long max = MiscUtils.getMaxFileSize(mItem.mFileName);
					NotificationUtils.getManager(mContext).updateProgressNotification(mItem.mId, percent(mItem),
							new File(mItem.mFileName).length(), max);
					break;
				case MSG_FINISHED:
					onFinished();
					break;
				case MSG_ERROR:
					onError((downloadErrorReason) msg.obj);
					break;
				}
			}
		}

		/** Once the file has data, the licence is fetched in the background (BackgroundLicenseGetter). */
		private void requestLicense() {
			// No request is made until the file holds more than 16000 bytes.
			if (mLicenseRequested || new File(mItem.mFileName).length() <= 16000) {
				return;
			}
			// The licence URL is read from a side file next to the download, chosen by the file
			// extension; without it nothing is requested, and the next report tries again.
			String laUrl = MiscUtils.readStringFromFile(
					new File(mItem.mFileName + (mItem.mFileName.endsWith(".eny") ? ".cmsUrl" : ".lau")));
			if (laUrl != null) {
				mLicenseRequested = true;
				// Only the constructor is called here, and no reference to the getter is kept.
				new PVWmdrmLicenseGetter(mItem.mFileName, laUrl, mItem.mId, mContext);
			}
		}

		private void onFinished() {
			long size = new File(mItem.mFileName).length();
			// Detached before the item leaves the queue, so later reports from this thread are
			// dropped.
			mItem.setThread(null);
			mItem.setState(QueueItem.State.FINISHED);
			mItem.mValidatedDataCount = size;
			mQueue.remove(mItem);
			NotificationUtils.getManager(mContext).cancelNotification(mItem.mId);
			String done = getString("download_complete");
			NotificationUtils.getManager(mContext).oneShotNotificationDownloadComplete(mItem.mId,
					mItem.mTitle + " " + done, mItem.mTitle, done, null,
					mItem.mCompleteIntent != null ? new Intent(mItem.mCompleteIntent) : new Intent());
			// A last progress callback with the final size comes before the finished callback.
			mDownloadManager.addToCallbackQueue(new CallbackData(DownloadManager.UI_CALLBACK_PROGRESS, mItem.mId, size));
			mDownloadManager.addToCallbackQueue(new CallbackData(DownloadManager.UI_CALLBACK_FINISHED_DOWNLOADING, mItem.mId));
			downloadEnded();
		}

		/**
		 * Transfer errors are retried DM_NUMBER_OR_RETRYS times, RETRY_DELAY_MS apart; a lost
		 * network or storage suspends the item; other errors pause it and go to the clients.
		 */
		private void onError(downloadErrorReason reason) {
			// Kept so that, when the retry is due, it can be checked that no other start replaced
			// this thread in the meantime.
			final DownloadThread failed = mThread;
			boolean transferError = reason == downloadErrorReason.http_get_exception
					|| reason == downloadErrorReason.http_read_stream_exception
					|| reason == downloadErrorReason.no_connection;
			// A lost network or storage pauses the item without using up a retry, and
			// processResumeAll restarts it.
			if (!mDownloadManager.canDownload()) {
				stopThread(mItem);
				mItem.setState(QueueItem.State.PAUSED);
			} else if (transferError && mRetries < configInt(DownloadManager.KEY_DM_NUMBER_OR_RETRYS, 3)) {
				mRetries++;
				Log.d(this, "retry " + mRetries + " of item " + mItem.mId + " in " + RETRY_DELAY_MS + " ms");
				postDelayed(new Runnable() {
					public void run() {
						synchronized (QueueManager.this) {
							// The retry is skipped if the item was paused, cancelled or started
							// again in the meantime.
							if (mItem.mDownloadThread == failed && mQueue.contains(mItem)) {
								startThread(mItem, ItemHandler.this);
							}
						}
					}
				}, RETRY_DELAY_MS);
				return; // stays DOWNLOADING meanwhile
			} else {
				// With under 1024 free bytes, the reason becomes not_enough_space_on_sd_card
				// whatever the original error was.
				if (StorageAgent.bytesFreeOnSdCard() < 1024L) {
					reason = downloadErrorReason.not_enough_space_on_sd_card;
				} else if (reason == downloadErrorReason.not_enough_space_to_download) {
					// the notification opens LowStorageAct, which can start the item without the check
					String text = getString("dialog_phone_storage_low");
					NotificationUtils.getManager(mContext).oneShotNotification(
							NotificationUtils.NOT_ENOUGH_SPACE_TO_DOWNLOAD_NOTIFICATION, text, text, mItem.mTitle, null,
							android.R.drawable.stat_sys_warning, new Intent().setClassName(mContext,
									"com.dalbevio.watch.activity.LowStorageAct").putExtra("QUEUE_ITEM_ID", mItem.mId));
				}
				stopThread(mItem);
				// SUSPENDED items are not restarted by processResumeAll; they need processStart.
				mItem.setState(QueueItem.State.SUSPENDED);
				CallbackData cd = new CallbackData(DownloadManager.UI_CALLBACK_DOWNLOADING_ERROR, mItem.mId);
				cd.mErrorCode = reason;
				mDownloadManager.addToCallbackQueue(cd);
			}
			downloadEnded();
		}

		private void downloadEnded() {
			manageQueue();
			storeQueue();
			updateUi();
			// The service is asked to check for shutdown only when no item is DOWNLOADING,
			// including items waiting for a retry.
			if (downloadingStateCount() == 0) {
				mDownloadManager.checkForShutdown();
			}
		}
	}
}
