/*
 * Turns the numbered messages of one queue item's download thread into queue, callback and
 * notification work. Data-received messages push progress callbacks, and every fourth one may
 * start an index-table fetch and license acquisition at configured percent thresholds. A finish
 * message reports the final size and shows a completion notification, then removes the item. An
 * error message either only logs, pauses the item for lack of space, schedules a delayed retry, or
 * reports the error to the user. A static error counter is shared by every instance: each
 * scheduled retry raises it, and received data, finish, abort, a paused item or a reported error
 * reset it.
 */
package com.dalbevio.gateway.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownloadThread;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;
import com.dalbevio.gateway.downloadmanager.component.IndexTableGetter;
import com.dalbevio.gateway.downloadmanager.component.PVWmdrmLicenseGetter;
import com.dalbevio.gateway.interfaces.IDownloadService;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.notification.NotificationUtils;

import java.io.File;
import java.util.HashMap;

/**
 * handleMessage acts on message codes 0 to 6 and ignores any other value; one instance is built
 * for one queue item.
 */
public class QmDownloadHandler extends DownloadHandler {

	/**
	 * The maximum number of attempts to establish a connection.
	 */
	protected static final int MAX_LEGAL_CONNECTION_RETRIES = 3;

	/**
	 * The number of seconds between connection attempts when recoving from data
	 * transfer errors.
	 */
	protected static final int TIME_BETWEEN_CONNECTION_ATTEMPTS_IN_SECONDS = 60;
	/**
	 * Static, so retries are counted across all handler instances rather than per item; onError
	 * compares it with MAX_LEGAL_CONNECTION_RETRIES.
	 */
	private static int dataTransferErrorCounter = 0;
	private Uri mQueueItemUri = null;
	/**
	 * Item captured at construction, used for received data, progress and the size check in
	 * onFinished; the other paths look the item up again through mQueueItemUri.
	 */
	private IQueueItem mQueueItem = null;

	private Context mContext;
	private QueueManager mQueueManager;
	/**
	 * Counts data-received messages; onReceive does its file-size work only while this is a
	 * multiple of 4, that is on messages 1, 5, 9 and so on.
	 */
	private int counter = 0;
	/**
	 * Maps each percent threshold to whether license acquisition has already fired for it; it is
	 * filled once in the constructor, so each threshold fires at most once per handler.
	 */
	private HashMap<Integer, Boolean> licenseGetter;

	private IDownloadService mDownloadService;

	/**
	 * Constructor
	 * 
	 * @param qManager
	 *            The QueueManager
	 * @param context
	 *            Context
	 * @param queueItemUri
	 *            Uri
	 * @param queueItem
	 *            IQueueItem
	 * @param downloadService
	 *            IDownloadService
	 */
	public QmDownloadHandler(QueueManager qManager, Context context,
			Uri queueItemUri, IQueueItem queueItem,
			IDownloadService downloadService) {
		this.mQueueManager = qManager;
		this.mContext = context;
		licenseGetter = this.populateValuesForLicenseGetterTrigger(mContext);
		this.mQueueItemUri = queueItemUri;
		this.mQueueItem = queueItem;
		mDownloadService = downloadService;

	}

	@Override
	public void handleMessage(Message msg) {
		Log.d(this, "msg.what" + msg.what + "obj" + msg.obj);
		long id = 0;
		// The item is fetched again on every message, so the destination path comes from the
		// queue's current record.
		IQueueItem qi = mQueueManager.getQueueItem(mContext, mQueueItemUri);
		String filePath = qi.getDestinationFile();
		switch (msg.what) {
		case 0: // set length
			Log.d(this, "msg.what==DownloadHandler.MSG_SET_LENGTH");
			break;
		case 5: // license acquisition
			String laUrl;
			// The license URL is read from a file beside the download, .cmsUrl for .eny files and
			// .lau otherwise; a null result skips acquisition.
			if (filePath.endsWith(".eny")) {
				laUrl = MiscUtils.readStringFromFile(new File(filePath
						+ ".cmsUrl"));
			} else {
				laUrl = MiscUtils
						.readStringFromFile(new File(filePath + ".lau"));
			}
			Log.e(this, "For file = " + filePath + " License/CMS = " + laUrl);
			if (laUrl != null) {
				// id is still 0 here, as no branch assigns it.
				mDownloadService.startBackgroudLicenseAcquisition(qi.getDestinationFile(), laUrl, id, mContext);
			}
			break;
		case 1: // data received
			this.onReceive(mQueueItem, msg);
			break;
		case 2: // finished
			this.onFinished(mContext, msg);
			break;
		case 3: // error
			this.onError(mContext, mQueueItemUri, msg);
			break;
		case 4: // aborted
			Log.d(this, "msg.what==DownloadHandler.MSG_ABORTED");
			// An abort ends the error sequence, so the next error starts again with all retries
			// available.
			dataTransferErrorCounter = 0;
			break;
		case 6: // update notification bar
			this.onUpdateProgressBar(mQueueItem);
			break;
		}
	}

	/**
	 * Schedules one retry 60 s later (60 × 1000 = 60000 ms), but only for items in download state
	 * 2; any other state counts as paused and resets the shared counter. The counter rises when
	 * the retry is scheduled, not when it runs, so three scheduled retries use up
	 * MAX_LEGAL_CONNECTION_RETRIES.
	 */
	private void retryDownload(final Context context, final Uri queueItemUri,
			Message msg) {
		final IQueueItem itemToAddBackToQueue = mQueueManager.getQueueItem(
				context, queueItemUri);
		if (itemToAddBackToQueue == null) {
			Log.e(this,
					"NOT STARTING DOWNLOAD THREAD AS QUEUE ITEM NOT FOUND! "
							+ queueItemUri.toString()
					);
		} else {
			if (itemToAddBackToQueue.getDownloadState() == 2) {

				Log.d(
						this, "DATA TRANSFER ERROR - Initiating wait ("
								+ TIME_BETWEEN_CONNECTION_ATTEMPTS_IN_SECONDS
								+ " secs) then attempting retry "
								+ (dataTransferErrorCounter + 1) + " of "
								+ MAX_LEGAL_CONNECTION_RETRIES + " for id="
								+ itemToAddBackToQueue.getCompoundKey());
				dataTransferErrorCounter++;
				// Let it sleep for a while before trying again
				new Handler().postDelayed(new Runnable() {
							public void run() {
								// The state is checked again when the delay ends, so an item
								// paused during the wait is not restarted.
								if (itemToAddBackToQueue == null) {
									Log.e(
											this, "QueueItem is null, download item "
													+ queueItemUri.toString()
													+ " ignored. (Removed from queue?)"
											);
								} else if (itemToAddBackToQueue
										.getDownloadState() == 2) { // Don't
																	// restart
																	// download
																	// threads
																	// that
																	// user
																	// hasn't
																	// asked
																	// to.
									Log.d(
											this, "DATA TRANSFER ERROR - ADDING BACK TO QUEUE "
													+ itemToAddBackToQueue
															.getCompoundKey());
									mQueueManager.startDownloadThread(
											mContext, queueItemUri);
								} else {
									Log.d(
											this, "Download item ignored as manually paused "
													+ itemToAddBackToQueue
															.getCompoundKey());
								}

							}
						}, TIME_BETWEEN_CONNECTION_ATTEMPTS_IN_SECONDS * 1000 // milliseconds
						);

			} else {
				dataTransferErrorCounter = 0;
				Log.d(
						this, "NOT STARTING DOWNLOAD THREAD AS DOWNLOAD PAUSED "
								+ itemToAddBackToQueue.getCompoundKey());
			}
		}
	}

	/**
	 * Reads the thresholds from the config array, or uses 0, 50 and 75 when it is absent. Blank
	 * entries are skipped and duplicates collapse into one key. A non-numeric entry makes
	 * Integer.valueOf throw NumberFormatException out of the constructor.
	 */
	private HashMap<Integer, Boolean> populateValuesForLicenseGetterTrigger(
			Context context) {
		String[] values = Config.getConfig(context).getStringArray(
				IDownloadService.KEY_DM_BLA_WHEN_MAKE_RETRY);
		if (values == null) {
			values = new String[] { "0", "50", "75" };
		}
		String logVal = "";
		HashMap<Integer, Boolean> ret = new HashMap<Integer, Boolean>();
		for (String s : values) {
			logVal += s + ",";
			if (s != null && s.trim().length() > 0) {
				ret.put(Integer.valueOf(s), false);
			}
		}
		Log.i(
				this, "Getting licenses for percent of downloaded file steps: ["
						+ logVal + "]");
		return ret;
	}

	/**
	 * Waits for the download thread to release the file before reading its size. It then queues a
	 * code 4 callback with the final size followed by a code 2 callback, and cancels the progress
	 * notification.
	 */
	private void onFinished(Context context, Message msg) {
		dataTransferErrorCounter = 0;
		IQueueItem item = mQueueManager.getQueueItem(context, mQueueItemUri);
		if (item != null) {
			mQueueManager.waitTillThreadReleaseFile(item);
		} else {
			Log.e(this, "QueueItem == NULL");
		}
		File f2 = new File(mQueueItem.getDestinationFile());
		long maxSize2 = MiscUtils.getMaxFileSize(f2.toString());
		long currentFileSize2 = f2.length();
		AbstractDownloadService.CallbackData cd = new AbstractDownloadService.CallbackData(4,
				item.getCompoundKey(), currentFileSize2);
		mQueueManager.getDownloadManger().addToCallbackQueue(cd);

		Log.d(this, "msg.what==DownloadHandler.MSG_FINISHED");

		cd = new AbstractDownloadService.CallbackData(2, item.getCompoundKey());
		mQueueManager.getDownloadManger().addToCallbackQueue(cd);
		NotificationUtils.getManager(mContext).cancelNotification(
				item.getCompoundKey());
		// The completion notification is shown only when the file reached its expected maximum
		// size; in either case the item is then removed and the queues revalidated.
		if (currentFileSize2 >= maxSize2) {
			Bitmap bmp = null;
			try {
				// With no image URL, the thumbnail comes from the item's resource id; a decoding
				// exception leaves bmp null, so the notification goes out without an image.
				if (TextUtils.isEmpty(item.getImageUrl())) {
					bmp = BitmapFactory.decodeResource(
							mQueueManager.getContext().getResources(),
							(int) item.getImageResourceId());
				} else {
					bmp = BitmapFactory.decodeFile(item.getImageUrl());
				}
			} catch (Exception e) {
				Log.e(
						this, "Exception encoding thumbnail from path = "
								+ item.getImageUrl(), e);
			}
			CharSequence dc = mQueueManager.getContext().getText(
					mQueueManager.getResourceDownloadComplete());
			if (item != null) {
				NotificationUtils.getManager(mContext)
						.oneShotNotificationDownloadComplete(
								item.getCompoundKey(),
								item.getTitle() + " " + dc,
								item.getTitle(),
								dc + "",
								bmp, new Intent(item.getCompleteIntent()));
			} else { // For some reason we can't find the queue item in the
					 // queue?
				Log
						.e(
								this,
								"DOWNLOAD FINISHED BUT ITEM NOT FOUND IN QUEUE! THIS COULD CAUSE ZOMBIE DOWNLOADS IN NOTIFICATION LIST"
								);
			}
		}
		mQueueManager.processRemove(mQueueItemUri);

		mQueueManager.validateQueues(mContext);
	}

	/**
	 * The checks run in order. A missing or read-only SD card and a lost network only log and
	 * leave the item as it is. Fewer than 1024 free bytes reports not_enough_space_on_sd_card and
	 * pauses the item. Otherwise a retry is scheduled while the shared counter is below 3.
	 */
	private void onError(final Context context, final Uri queueItemUri,
			Message msg) {

		IQueueItem qi = mQueueManager.getQueueItem(context, queueItemUri);
		if (qi != null) {
			mQueueManager.waitTillThreadReleaseFile(qi);
			NotificationUtils.getManager(mContext).cancelNotification(
					qi.getCompoundKey());
		} else {
			Log.e(this, "QueueItem == NULL");
		}

		Log
				.d(
						this,
						"*********************** DownloadHandler.MSG_ERROR ***********************"
						);
		Log.d(this, "DownloadHandler.MSG_ERROR msg.what==DownloadHandler.MSG_ERROR");
		Log.d(
				this, "DownloadHandler.MSG_ERROR msg.obj=="
						+ (IDownloadThread.downloadErrorReason) msg.obj);
		if (!mDownloadService.getStorageAgent().isSdCardAvailable()
				|| mDownloadService.getStorageAgent().isSdCardReadOnly()) {
			Log.d(this, "DownloadHandler.MSG_ERROR No sdCard or sd read only.");
		} else if (mDownloadService.getStorageAgent().bytesFreeOnSdCard() < 1024L) {
			// Out of Free Space Error
			AbstractDownloadService.CallbackData cd = new AbstractDownloadService.CallbackData(
					5,
					qi.getId());
			cd.mErrorCode = IDownloadThread.downloadErrorReason.not_enough_space_on_sd_card;
			mDownloadService.addToCallbackQueue(cd);
			mQueueManager.processPause(queueItemUri, true);
			Log.d(this, "DownloadHandler.MSG_ERROR No space left on SD card.");
		} else if (!mDownloadService.canDownload()) {
			Log.d(this, "DownloadHandler.MSG_ERROR Network dissapeard.");
		} else if (dataTransferErrorCounter < MAX_LEGAL_CONNECTION_RETRIES) { // Attempt
																				// to
																				// retry
																				// after
																				// a
																				// delay.
			retryDownload(mContext, queueItemUri, msg);
		} else { // Out of retries, pass the error on to the user
			// Once retries are used up, the error is first re-sent to this handler with arg2 set
			// to 1 and a 5000 ms delay, and only that second pass reports it and pauses the item.
			// Example: after retries 1 to 3 the fourth error finds the counter at 3 and arg2 at 0,
			// so it is delayed. If data arrives meanwhile, onReceive resets the counter, and the
			// delayed message schedules a retry instead.
			if (msg.arg2 == 1) {
				AbstractDownloadService.CallbackData cd = new AbstractDownloadService.CallbackData(
						5,
						qi.getId());
				cd.mErrorCode = (IDownloadThread.downloadErrorReason) msg.obj;
				mDownloadService.addToCallbackQueue(cd);
				mQueueManager.processPause(queueItemUri, true);
				Log.d(
						this, "DownloadHandler.MSG_ERROR Unknown reason, give msg to the user.");
				dataTransferErrorCounter = 0; // Reset the retry counter.
			} else {
				this.sendMessageDelayed(
						this.obtainMessage(msg.what, msg.arg1, 1, msg.obj),
						5000);
				Log
						.d(
								this, "DownloadHandler.MSG_ERROR Unknown reason, delaying error msg by 5 sec");
			}
		}
		Log
				.d(
						this,
						"********************=== DownloadHandler.MSG_ERROR ===********************"
						);
	}

	/**
	 * Every message queues a code 4 callback carrying the Long in msg.obj. Each of the two exits
	 * increments counter and queues the callback once, so the early return keeps them from running
	 * twice.
	 */
	private void onReceive(IQueueItem queueItem, Message msg) {

		Log.d(this, "msg.what==DownloadHandler.MSG_ON_RECV");
		dataTransferErrorCounter = 0;
		AbstractDownloadService.CallbackData cd = new AbstractDownloadService.CallbackData(
				4, queueItem
						.getId(), ((Long)msg.obj).longValue());
		if (counter % 4 == 0 && queueItem.getDestinationFile() != null) {
			File f = new File(queueItem.getDestinationFile());
			long maxSize = MiscUtils.getMaxFileSize(f.toString());
			long currentFileSize = f.length();
			// Nothing starts until more than 16000 bytes are on disk. The last URL in the item's
			// range list goes to a new IndexTableGetter on each qualifying check; an exception
			// there is printed and the callback is still sent.
			if (currentFileSize > 16000 && queueItem != null) {
				try {
					int qiRSize = queueItem.getUrlRange().size();
					if (qiRSize > 0) {
						String url = queueItem.getUrlRange().get(qiRSize - 1)
								.getUrl();
						new IndexTableGetter(url, queueItem
								.getDestinationFile(), maxSize).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Steps are given in percent
				Double percentDownloaded = (double)currentFileSize
						/ (double)maxSize * 100;
				for (Integer step : licenseGetter.keySet()) {
					if ((percentDownloaded > step) && (!licenseGetter.get(step))) {
						licenseGetter.put(step, true);
						Log.i(
								this, "Starting license acq for step " + step
										+ " percent of full movie download");
						String laUrl;
						if (queueItem.getDestinationFile().endsWith(".eny")) {
							laUrl = MiscUtils.readStringFromFile(new File(
									queueItem.getDestinationFile() + ".cmsUrl"));
						} else {
							laUrl = MiscUtils.readStringFromFile(new File(
									queueItem.getDestinationFile() + ".lau"));
						}
						Log.e(
								this, "For file = "
										+ queueItem.getDestinationFile()
										+ " License/CMS = " + laUrl);
						if (laUrl != null) {
							new PVWmdrmLicenseGetter(queueItem
									.getDestinationFile(), laUrl, queueItem
									.getCompoundKey(), mContext);
						}
						break;
					}
				}
				counter++;
				mDownloadService.addToCallbackQueue(cd);
				return;
			}
		}
		counter++;
		mDownloadService.addToCallbackQueue(cd);
	}

	private void onUpdateProgressBar(IQueueItem queueItem) {
		Log.d(this, "msg.what==DownloadHandler.MSG_UPDATE_NOTIFICATION_BAR");
		Log.d(this, "Updateing notification bar");
		File f = new File(queueItem.getDestinationFile());
		long maxSize = MiscUtils.getMaxFileSize(f.toString());

		long currentFileSize = f.length();
		// The maxSize > 0 guard avoids dividing by zero. The percent is truncated for the
		// notification, so 2,999,999 of 4,000,000 bytes (74.99) shows 74.
		if (maxSize > 0) {
			double percent = (double)currentFileSize
					/ (double)maxSize * 100.0;
			Log.d(
					this, String.format(
							"Current file size = %d maxSize=%d percent=%f",
							currentFileSize, maxSize, percent));
			NotificationUtils.getManager(mContext).updateProgressNotification(
					queueItem.getCompoundKey(), (int) percent, currentFileSize,
					maxSize);
		}
	}
}
