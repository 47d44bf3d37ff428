/*
 * Decides whether a download may start, starts or resumes it through DownloadManagerClient, and
 * also holds delete, button-image and network-check helpers. tryStartDownload checks network and
 * storage, then prepareGetFile looks up an existing queue item by compound ID; on builds whose
 * project flag is 168, checkDLCondition may first ask the ProcResultListener to show a dialog or
 * open Wi-Fi settings before ProcessDecisionListener.onProcessDecision runs. An existing item is
 * restarted or flushed, while a missing one leads to onGetFile, after which startDownload builds a
 * new QueueItem from the file's URL ranges. The static mQState carries the chosen show-me state
 * from the decision callback (or setQState) to the next startDownload call, which reads it and
 * resets it to NONE, so the decision has to come before startDownload.
 */
package com.dalbevio.watch.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.widget.HtcRimImageButton;
import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.dlmgr.queue.QueueItem.ShowMeFlagState;
import com.dalbevio.dlmgr.queue.QueueItem.State;
import com.dalbevio.dlmgr.queue.UrlRange;
import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;
import com.dalbevio.engine.interfaces.datatypes.IFile;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.sdjcore.observer.NetworkAgent.NetworkType;
import com.dalbevio.sdjcore.observer.StorageAgent;
import com.dalbevio.sdjcore.recivers.EventReceiver;
import com.dalbevio.watch.activity.CurDownloadingAct;
import com.dalbevio.watch.dispatcher.GateDispatcher;
import com.dalbevio.watch.player.Utils;

import java.io.File;
import java.util.ArrayList;

public class DownloadUtil {

	private static final String LOG_TAG = DownloadUtil.class.getSimpleName();
	/**
	 * Package used as the target of both notification intents built in startDownload.
	 */
	public static final String packageName = "com.dalbevio.watch";

	// Show-me flag state handed over to the next queue item created by startDownload
	private static ShowMeFlagState mQState = ShowMeFlagState.NONE;
	
	/**
	 * Reported through ProcResultListener.onError; the failure branches choose the first matching
	 * cause in a fixed order.
	 */
	public static enum ErrCode {
		ERR_NO_NETWORK,
		ERR_NO_APPROPRIATE_NETWORK,
		ERR_NO_SDCARD,
		ERR_NO_ENOUGH_STORAGE,
		ERR_CANNOT_INITIALIZE_DOWNLOAD,
		ERR_DEFAULT
	}
	
	/**
	 * prepareGetFile supplies an anonymous implementation; checkDLCondition either calls it
	 * directly or hands it to onShowVZWDownloadDlg so the dialog can call back with the user's
	 * choice.
	 */
	public interface ProcessDecisionListener {
		public void onProcessDecision(ShowMeFlagState qItemState, QueueItem qi, 
				int itemID, int userLicenseID, ProcResultListener listener, NetworkAgent netAgent, 
				StorageAgent stoAgent, DownloadManagerClient mDownloadManager);
	}
	
	/**
	 * onGetFile is called only when no queue item exists for the compound ID; fileId is passed
	 * through unchanged and is null when coming from tryStartDownload.
	 */
	public interface ProcResultListener {
		public void onGetFile(int itemID, int userLicenseID, Integer fileID);
		public void onError(ErrCode code);
		public void onShowVZWDownloadDlg(ProcessDecisionListener aListner, 
				QueueItem qi, int itemID, int userLicenseID, ProcResultListener listener);
		public void onLaunchWIFISetting();
	}
	
	/**
	 * Returns false when the agent is null, so callers treat an unknown network as not 4G.
	 */
	public static boolean is4G(NetworkAgent aNetworkAgent) {
		boolean result = false;
		if (aNetworkAgent != null) {
			NetworkType ntype = aNetworkAgent.getNetworkType();
			if (ntype == NetworkType.NETWORK_TYPE_4G)
				result = true;
		}
		return result;
	}

	/**
	 * True for any of the three 3G variants; false on a null agent.
	 */
	public static boolean is3G(NetworkAgent aNetworkAgent) {
		boolean result = false;
		if (aNetworkAgent != null) {
			NetworkType ntype = aNetworkAgent.getNetworkType();
			if (ntype == NetworkType.NETWORK_TYPE_3G
					|| ntype == NetworkType.NETWORK_TYPE_35G
					|| ntype == NetworkType.NETWORK_TYPE_39G)
				result = true;
		}
		return result;
	}

	/**
	 * Presets the state that the next startDownload call consumes and then resets.
	 */
	public static void setQState(ShowMeFlagState tQstate) {
		mQState = tQstate;
	}

	public static void tryStartDownload(IUserLicensePresentation ulp, 
			ProcResultListener listener, NetworkAgent aNetworkAgent, 
			StorageAgent aStorageAgent, DownloadManagerClient dlMgr, Context ctx) {
		tryStartDownload(ulp.getItemId(), ulp.getUserLicenseId(), listener, 
				aNetworkAgent, aStorageAgent, dlMgr, ctx);
	}

	/**
	 * Both agents must be non-null when canDownload fails, because the diagnosis calls them
	 * directly. Causes are tested in order, so a disconnected device reports ERR_NO_NETWORK even
	 * if the SD card is also missing.
	 */
	public static void tryStartDownload(int itemID, int userLicenseID, 
			ProcResultListener listener, NetworkAgent aNetworkAgent, 
			StorageAgent aStorageAgent, DownloadManagerClient dlMgr, 
			Context ctx) {
		Log.d(LOG_TAG,
				String.format("tryStartDownload itemID: %d, userLicenseId: %d",
						itemID, userLicenseID));
		if (!canDownload(aNetworkAgent, aStorageAgent)) {
			if (!aNetworkAgent.isConnected()) {
				if (listener != null)
					listener.onError(ErrCode.ERR_NO_NETWORK);

			} else if (aNetworkAgent.isConnected()
					&& !aNetworkAgent.canDownloadNetwork()) {
				if (listener != null)
					listener.onError(ErrCode.ERR_NO_APPROPRIATE_NETWORK);

			} else if (!aStorageAgent.isSdCardAvailable()) {
				if (listener != null)
					listener.onError(ErrCode.ERR_NO_SDCARD);

			} else if (StorageAgent.bytesFreeOnSdCard() <= 52428800L) {
				if (listener != null)
					listener.onError(ErrCode.ERR_NO_ENOUGH_STORAGE);

			} else {
				if (listener != null)
					listener.onError(ErrCode.ERR_DEFAULT);

			}
		} else {
			prepareGetFile(itemID, userLicenseID, null, listener, aNetworkAgent,
					aStorageAgent, dlMgr, ctx);
		}
	}

	public static void prepareGetFile(int itemId, int userLicenseId,
			Integer fileId, ProcResultListener listener,
			NetworkAgent aNetworkAgent, final StorageAgent aStorageAgent, 
			final DownloadManagerClient dlMgr,
			final Context ctx) {
        // Compute the ID of download item according to the user license id and item id
        long id = MiscUtils.getCompoundID(itemId, userLicenseId);

        // Inquire QueueItem()
        final QueueItem qi = dlMgr.getQueueItem(id);
        Log.d(LOG_TAG, "QueueItem: " + qi);
        // With project flag 168 the choice goes through checkDLCondition and the callback below;
        // otherwise an existing item is simply restarted and a missing one triggers onGetFile.
        if (168 == HtcBuildFlag.Htc_PROJECT_flag) {
	        checkDLCondition(new ProcessDecisionListener() {
				@Override
				public void onProcessDecision(ShowMeFlagState qItemState, QueueItem qi, 
						int itemID, int userLicenseID, ProcResultListener listener, 
						NetworkAgent aNetworkAgent, StorageAgent aStorageAgent, DownloadManagerClient dlMgr) {
					Log.d(LOG_TAG, String.format("onProcessDecision state: %s, itemID: %d, userLicenseID: %d, Q: %s", 
								qItemState, itemID, userLicenseID, qi));
					// Repeats the checks of tryStartDownload, because prepareGetFile is public and
					// this callback can also be invoked from the dialog path.
					if (!canDownload(aNetworkAgent, aStorageAgent)) {
						if (!aNetworkAgent.isConnected()) {
							if (listener != null)
								listener.onError(ErrCode.ERR_NO_NETWORK);
						} else if (aNetworkAgent.isConnected()
								&& !aNetworkAgent.canDownloadNetwork()) {
							if (listener != null)
								listener.onError(ErrCode.ERR_NO_APPROPRIATE_NETWORK);
						} else if (!aStorageAgent.isSdCardAvailable()) {
							if (listener != null)
								listener.onError(ErrCode.ERR_NO_SDCARD);
						} else if (StorageAgent.bytesFreeOnSdCard() <= 52428800L) {
							if (listener != null)
								listener.onError(ErrCode.ERR_NO_ENOUGH_STORAGE);
						} else {
							if (listener != null)
								listener.onError(ErrCode.ERR_DEFAULT);
						}
					} else if (qi != null) {
						// On 4G the chosen state is stored on the item, and either decline state
						// flushes the item instead of starting it; on other networks the item is
						// started unchanged.
						if (is4G(aNetworkAgent)) {
							Log.d(LOG_TAG, "set qItem: " + qItemState);
							qi.setShowMeFlag(qItemState);
							if (qItemState == ShowMeFlagState.DECLINE_SHOW 
									|| qItemState == ShowMeFlagState.DECLINE_NEVERSHOW)
								dlMgr.flushQueueItem(qi);
							else
								dlMgr.startDownload(qi);
						} else
								dlMgr.startDownload(qi);
					} else {
						// No queue item yet, so the state is parked in mQState for the
						// startDownload call that follows. The outer itemId, userLicenseId and
						// fileId are used; they are the same values passed to checkDLCondition.
						mQState = qItemState;
						if (listener != null) {
							listener.onGetFile(itemId, userLicenseId, fileId);
						}
					}
				}
			}, qi, itemId, userLicenseId, aNetworkAgent, aStorageAgent, listener, dlMgr);
        } else if (qi != null) {
			dlMgr.startDownload(qi);
		} else {
			if (listener != null) {
				listener.onGetFile(itemId, userLicenseId, fileId);
			}
		}
	}
	
	/**
	 * Routes to a dialog, Wi-Fi settings or the decision callback. For an existing item on 4G,
	 * ACCEPT_SHOW or DECLINE_SHOW shows the dialog, and DECLINE_NEVERSHOW opens Wi-Fi settings
	 * without any decision; other states, or any non-4G network, go straight to the callback with
	 * the item's stored state.
	 */
	public static void checkDLCondition(ProcessDecisionListener listner, 
			QueueItem qi, int itemID, int userLicenseID, 
			NetworkAgent aNetworkAgent, StorageAgent aStorageAgent, 
			ProcResultListener procResultListener, DownloadManagerClient dlMgr) {
		Log.d(LOG_TAG, String.format("checkDLCondition itemID: %d, userLicenseID: %d, qi: %s", 
				itemID, userLicenseID, qi));
		if (qi != null) {
			ShowMeFlagState qState = qi.getShowMeFlag();
			Log.d(LOG_TAG, "qItemState: " + qState);
			if (is4G(aNetworkAgent)) {
				if (qState == ShowMeFlagState.ACCEPT_SHOW 
						|| qState == ShowMeFlagState.DECLINE_SHOW) {
					procResultListener.onShowVZWDownloadDlg(listner, qi, itemID, userLicenseID, procResultListener);
				} else if (qState == ShowMeFlagState.DECLINE_NEVERSHOW) {
					procResultListener.onLaunchWIFISetting();
				} else {
					listner.onProcessDecision(qState, qi, itemID, userLicenseID, procResultListener, aNetworkAgent, aStorageAgent, dlMgr);
				}
			} else
				listner.onProcessDecision(qState, qi, itemID, userLicenseID, procResultListener, aNetworkAgent, aStorageAgent, dlMgr);
		} else {
			// For a new item on 4G, the dialog (with a null queue item) is shown only when nothing
			// else is downloading; otherwise it falls through to the default decision.
			if (is4G(aNetworkAgent)) {
				boolean bIsFileDownloading = isFileDownloading(dlMgr);
				if (!bIsFileDownloading) {
					procResultListener.onShowVZWDownloadDlg(listner, qi, itemID, userLicenseID, procResultListener);
					return;
				} 
			}
			// Example: a new item on 3G reaches here with DECLINE_SHOW, so the callback takes its
			// null-item branch and stores DECLINE_SHOW in mQState.
			listner.onProcessDecision(ShowMeFlagState.DECLINE_SHOW, qi, 
					itemID, userLicenseID, procResultListener, aNetworkAgent, 
					aStorageAgent, dlMgr);
		}
		
	}

	/**
	 * Returns true only after the manager accepts the queue item; returns false for a null item or
	 * file, a malformed or non-numeric range, a disconnected manager or a refused start.
	 */
	public static boolean startDownload(DownloadManagerClient mDownloadManager,
			Context ctx, IItem item, IUserLicensePresentation ulp, IFile file,
			long id, String thumbnail, ProcResultListener listener) {
		boolean bRet = false;

		if (item == null || file == null) {
			StringBuilder log = new StringBuilder();
			log.append(item).append("\n").append(file);
			Log.w(LOG_TAG, "NULL check failed. \n" + log);
			return bRet;
		}

		Log.d(LOG_TAG, String.format("startDownload title: %s, ID: %d",
				item.getTitle(), id));
		// Read-then-reset makes a preset state apply to exactly one queue item.
		ShowMeFlagState eQState = mQState;
		mQState = ShowMeFlagState.NONE;

		if (mDownloadManager.isConnected()) {
			ArrayList<UrlRange> list = new ArrayList<UrlRange>();

			// Each range becomes one UrlRange, with from and to left at -1 when the range string
			// is null or empty.
			for (IFile.IRange r : file.getRanges()) {
				long from = -1;
				long to = -1;

				if (r.getRange() != null && r.getRange().length() > 0) {
					// Examples: "0-1048575" gives from 0 and to 1048575; "500-" splits to ["500"]
					// because String.split drops trailing empty strings, so to stays -1; "-"
					// splits to an empty array and "1-2-3" to three parts, both rejected as
					// malformed.
					String[] range = r.getRange().split("-");

					if (range.length == 0 || range.length > 2) {
						Log.w(LOG_TAG,
								"Malformed file range received from server");
						if (listener != null)
							listener.onError(ErrCode.ERR_CANNOT_INITIALIZE_DOWNLOAD);
						return bRet;
					}

					try {
						from = Long.valueOf(range[0]);

						if (range.length >= 2 && range[1].length() > 0) {
							to = Long.valueOf(range[1]);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return bRet;
					}
				}

				UrlRange ur = new UrlRange(r.getFileUrl(), from, to);
				list.add(ur);
			}

			// construct notification intents
			
			// complete downloading
			Intent completeDownloadNotification = new Intent();
			// Completion intent opens GateDispatcher carrying the item's ID, title, category,
			// type, certificate and output path, plus the fromNotificationToPlay flag.
			completeDownloadNotification.putExtra(
					"fromNotificationToPlay", true);
			completeDownloadNotification.putExtra(
					"KEY_ITEM_ID", item.getId());
			completeDownloadNotification.putExtra(
					"KEY_ITEM_TITLE", item.getTitle());
			completeDownloadNotification.putExtra(
					"KEY_ITEM_CATEGORY", item.getCategory());
			completeDownloadNotification.putExtra(
					"item_type", item.getType());
			completeDownloadNotification.putExtra(
					"KEY_ITEM_CERTIFICATE", item.getCertificate());
			completeDownloadNotification.putExtra(
					"KEY_OUTPUT_PATH", file.getFilePath());
			completeDownloadNotification.setClassName(packageName,
					GateDispatcher.class.getName());
			
			// progress downloading
			Intent progressDownloadNotification = new Intent();
			// Progress intent opens CurDownloadingAct with the downloading tab selected.
			progressDownloadNotification.putExtra(
					"KEY_START_TAB_ID", "fromAnyToDownloading");
			progressDownloadNotification.setClassName(packageName,
					CurDownloadingAct.class.getName());

			String filePath = file.getFilePath();
			QueueItem qi = new QueueItem(id, filePath, item.getTitle(),
					thumbnail, completeDownloadNotification,
					progressDownloadNotification, list,
					false);

			// Resets the stored playback position for this path to 0 before the new download is
			// queued.
			Utils.writeLastPositionToSharePref(ctx, 0, filePath);
			
			Log.d(LOG_TAG, "clear playback position:" + filePath);
			if (168 == HtcBuildFlag.Htc_PROJECT_flag) {
				Log.d(LOG_TAG, "state: " + eQState + 
						"set qItem: " + qi);
				qi.setShowMeFlag(eQState);
			} else {
				// mQState was already reset at the top, so on these builds the item always gets
				// NONE.
				Log.d(LOG_TAG, "state: " + mQState +
						"set qItem: " + qi);
				qi.setShowMeFlag(mQState);
			}
			boolean status = mDownloadManager.startDownload(qi);

			// A refused start reports ERR_CANNOT_INITIALIZE_DOWNLOAD and leaves bRet false.
			if (!status) {
				Log.w(LOG_TAG, "Cannot initialize download.");
				if (listener != null)
					listener.onError(ErrCode.ERR_CANNOT_INITIALIZE_DOWNLOAD);
			} else {
				bRet = true;
			}

			mDownloadManager.getQueueItem(id);

		} else {
			Log.w(LOG_TAG, "DownloadManager is not connected.");
			if (listener != null)
				listener.onError(ErrCode.ERR_CANNOT_INITIALIZE_DOWNLOAD);
		}

		return bRet;
	}

	/**
	 * A null or non-wrapper downloadInfo gets the same image as the paused, queued and suspended
	 * states.
	 */
	public static void setDownloadButtonImage(IQueueItem downloadInfo, HtcRimImageButton downloadButton) {

		if (downloadInfo != null && downloadInfo instanceof IQueueItemWrapper) {
			switch (((IQueueItemWrapper) downloadInfo).getState()) {
				case DOWNLOADING:
					downloadButton.setImageResource(34078903);
					break;
				case PAUSED:
				case QUEUED:
				case SUSPENDED:
					downloadButton.setImageResource(34078870);
					break;
				case FINISHED:
				case CANCELED:
					// Finished or canceled downloads hide the button instead of changing its
					// image.
					downloadButton.setVisibility(View.GONE);
					break;
				default:
					Log.w(LOG_TAG, "inflateDownloadingItemView - Invalid download state");
					break;
			}
		} else {
			downloadButton.setImageResource(34078870);
		}
	}
	
	/**
	 * @return true if delete something
	 */
	public static boolean deleteCopiesOrRemoveFromDownload(Context mContext, IUserLicensePresentation iulp, 
			boolean isPreload, DownloadManagerClient tDownloadManager, Activity activity) {
		// When something was deleted or canceled, a DOWNLOAD_COMPLETED broadcast is sent so
		// receivers see the change; the result is returned unchanged.
		boolean isDelete;

		isDelete = DownloadUtil.performDeleteDownloadCopies(iulp,
				isPreload, tDownloadManager, activity);

		// Notify downloaded videos have been changed
		if (isDelete) {
			Log.d(LOG_TAG, "Send broadcast to notify downloaded videos have been changed");
			Intent logOutIntent = new Intent(
					EventReceiver.Action.DOWNLOAD_COMPLETED);
			mContext.sendBroadcast(logOutIntent);
		}
		return isDelete;
	}
	
	/**
	 * Returns false when activity or iulp is null. In preload mode it deletes the item's preload
	 * file; otherwise an existing queue item is canceled, and only when none exists is the stored
	 * file deleted.
	 */
	private static boolean performDeleteDownloadCopies(IUserLicensePresentation iulp, boolean isPreload,
			DownloadManagerClient tDownloadManager, Activity activity) {
		
		boolean result = false;
		int userlicenseID = 0;
		int itemID = 0;
		boolean isDeleted = false;
		if (activity != null && iulp != null) {
			File f;
			// Preload mode with a null item falls through to the download path below.
			if (isPreload && iulp.getItem() != null) {
				f = new File(iulp.getItem().getPreloadFile());
				result = f.delete();
			} else {
				// If the license or item is missing, both IDs stay 0 and the lookup uses
				// getCompoundID(0, 0).
				if (iulp.getUserLicense() != null) {
					if (iulp.getItem() != null) {
						userlicenseID = iulp.getUserLicense().getId();
						itemID = iulp.getItem().getId();
					}
				}

				if (tDownloadManager != null) {
					long compundid = MiscUtils.getCompoundID(itemID, userlicenseID);
					QueueItem downloadinfo = tDownloadManager.getQueueItem(compundid);
					if (downloadinfo != null) {// case downloading downloading item
						isDeleted = tDownloadManager.cancelDownload(compundid);
						Log.i(LOG_TAG, "cancel downloading downloading item");
						// Returning here skips deleting the file, so a queued item is only
						// canceled.
						return isDeleted;
					}
				}

				f = MiscUtils.getFile(activity, itemID, userlicenseID, 
						Configuration.getConfiguration(activity.getApplicationContext()));
				if (f != null) {
					isDeleted = f.delete();
					Log.i(LOG_TAG, "delete");
					result = isDeleted;
				} else {
					Log.i(LOG_TAG, "not delete or cancel");
				}
			}
		}
		return result;
	}
	
	/**
	 * Stops at the first DOWNLOADING item; an empty queue or a null manager gives false.
	 */
	public static boolean isFileDownloading(DownloadManagerClient dlMgr) {
		boolean result = false;
		if (dlMgr != null) {
			QueueItem[] items = dlMgr.getDownloadQueue();
			for (QueueItem item : items) {
				if (item.getState() == State.DOWNLOADING) {
					Log.d(LOG_TAG, item.getFileName() + " is downloading");
					return true;
				}
			}
			Log.d(LOG_TAG, "No files downloading");
		} else {
			Log.d(LOG_TAG, "mDownloadManager is null");
		}
		return result;
	}
	
	public static boolean canDownload(NetworkAgent aNetworkAgent, StorageAgent aStorageAgent) {
			// All conditions must hold: both agents non-null, at least 52428800 free bytes, card
			// available, connected and on a network allowed for downloading. The null checks come
			// first so the agent calls never see null.
			return (aNetworkAgent != null
					&& aStorageAgent != null
					&& StorageAgent.bytesFreeOnSdCard() >= 52428800L 
					&& aStorageAgent.isSdCardAvailable() 
					&& aNetworkAgent.isConnected()
					&& aNetworkAgent.canDownloadNetwork());
	}
		
	public static boolean canStream(NetworkAgent aNetworkAgent, StorageAgent aStorageAgent) {
			// Unlike canDownload there is no free-space threshold, and the network is tested with
			// canStreamNetwork.
			return (aNetworkAgent != null
					&& aStorageAgent != null
					&& aStorageAgent.isSdCardAvailable() 
					&& aNetworkAgent.isConnected()
					&& aNetworkAgent.canStreamNetwork());
	}
}
