/*
 * Adds download support to the store helper. onCreate connects a DownloadManagerClient, and
 * mDownloadManagerConnected turns true only once the service reports back; onDestroy disconnects
 * it. DownloadUtil reports its checks to mProcResultListener. There, onGetFile saves a Runnable
 * that repeats the same request, then starts getFile with uiCallback. The callback's post-execute
 * event sends NO_ERROR to extendGetFileTaskComplete and everything else through the inherited
 * extendTaskFailed. When that failure is NO_ACCOUNT, the parent opens the store account screen,
 * and a RESULT_OK from it lands in extendStoreAccountCreated, which replays the saved request.
 */
package com.dalbevio.watch.model;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.dlmgr.queue.QueueItem;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.activity.AuthenticatorAccountOptionsAct;
import com.dalbevio.watch.utilities.DownloadUtil;

/**
 * Base of the library pages (search, the download after a payment): holds the item's licence and
 * compound id, a connection to the download manager, the download listener that asks the gateway
 * for the file, and uiCallback, whose events reach the extend... hooks.
 */
public class LibraryFgmHelper extends MediaStoreFgmHelper {

	private static final String TAG = LibraryFgmHelper.class.getSimpleName();
	/**
	 * Differs from the parent's store account code (102), so onActivityResult can tell the sign-in
	 * screen's result from the account screen's.
	 */
	private static final int REQUEST_LOGIN = 101;

	/** The download's id (MiscUtils.getCompoundID of the item and its user licence). */
	protected long mCompoundId = -1;
	protected IUserLicensePresentation mCurrentUlp = null;
	/** The last get-file request, made again by extendStoreAccountCreated(). */
	private Runnable mGetFileAgain = null;

	/**
	 * For gateway calls made by the subclasses: pre and progress events go to their hooks, a file
	 * to extendGetFileTaskComplete(), failures to the error hooks.
	 */
	protected final UICallbackBuilder.UICallback uiCallback = new UICallbackBuilder()
			.withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {
				@Override
				public void dispatch(Constants.ServiceCallType serviceCallType) {
					if (isAttached()) {
						extendPreExecuteCallbackEvent(serviceCallType);
					}
				}
			}).withOnProgressCallbackEvent(new UICallbackBuilder.OnProgressCallbackEvent() {
				@Override
				public void dispatch(ITaskResultSummary iTaskResultSummary) {
					extendProgressExecuteCallbackEvent(iTaskResultSummary);
				}
			}).withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
				@Override
				public void dispatch(ITaskResultSummary result) {
					// A null result is dropped here, so onCallbackResult can read getTaskResult
					// without a check. Calls made with this callback are not tracked in the
					// parent's task-id map, so every result of every call that used it arrives
					// here.
					if (isAttached() && result != null) {
						onCallbackResult(result);
					}
				}
			}).build();

	/** Download checks of DownloadUtil: a file to fetch, or why the download cannot start. */
	protected DownloadUtil.ProcResultListener mProcResultListener = new DownloadUtil.ProcResultListener() {
		@Override
		public void onGetFile(final int itemID, final int userLicenseID, final Integer fileID) {
			// Saved before the call, so a request that throws or comes back NO_ACCOUNT can still
			// be repeated with the same ids. Each new onGetFile replaces the previous Runnable,
			// and running it calls onGetFile again, which saves it anew.
			mGetFileAgain = new Runnable() {
				@Override
				public void run() {
					onGetFile(itemID, userLicenseID, fileID);
				}
			};
			try {
				// The returned id overwrites mCurrentTaskUUID. Any exception is only logged,
				// including the one a null gateway from getGatewayProxy would cause, so the user
				// sees no dialog in that case.
				mCurrentTaskUUID = getGatewayProxy().getUserDataGateway().getFile(getVerifyUserID(), itemID,
						userLicenseID, fileID, uiCallback, mContext);
			} catch (Exception e) {
				Log.e(TAG, "getFile " + itemID, e);
			}
		}

		@Override
		public void onError(DownloadUtil.ErrCode code) {
			if (!isAttached()) {
				return;
			}
			// Removes the progress dialog (4) before the reason is shown, so the spinner does not
			// stay up under the error.
			dismissMyDialog(4);
			showDownloadError(code);
		}

		@Override
		public void onShowVZWDownloadDlg(DownloadUtil.ProcessDecisionListener aListner, QueueItem qi, int itemID,
				int userLicenseID, DownloadUtil.ProcResultListener listener) {
			// the 4G question belongs to the carrier builds (DownloadUtil asks it only there)
		}

		@Override
		public void onLaunchWIFISetting() {
			// Opens the system Wi-Fi settings screen through its public intent action string.
			startActivity(new Intent("android.settings.WIFI_SETTINGS"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new client is made on every onCreate. mDownloadManagerConnected stays false until
		// onServiceConnected runs, so code that uses mDownloadManager must check that flag first.
		mDownloadManager = new DownloadManagerClient();
		mDownloadManager.connect(mContext, new DownloadManagerClient.ConnCallback() {
			@Override
			public void onServiceConnected() {
				mDownloadManagerConnected = true;
			}
		}, null, "com.dalbevio.dlmgr.iface.IDownload", getActivity().getPackageName());
	}

	@Override
	public void onDestroy() {
		// The client is disconnected and the flag cleared before the parent's cleanup runs.
		mDownloadManager.dissconnect(mContext);
		mDownloadManagerConnected = false;
		super.onDestroy();
	}

	private void onCallbackResult(ITaskResultSummary result) {
		// Only NO_ERROR counts as success here. NO_ERROR_NO_DIALOG or CONTENT_UNCHANGED go to
		// extendTaskFailed, whose switch hands them to extendTasksFailedViaUnknownError.
		if (result.getTaskResult() == Constants.TaskResult.NO_ERROR) {
			extendGetFileTaskComplete(result);
		} else {
			extendTaskFailed(result);
		}
	}

	/** get-file asked again once the store account it lacked is made. */
	@Override
	protected void extendStoreAccountCreated() {
		// Null until onGetFile has run at least once; in that case a newly made store account
		// triggers nothing here.
		if (mGetFileAgain != null) {
			mGetFileAgain.run();
		}
	}

	/** A successful result of a call made with uiCallback; the file of getFile is its content. */
	protected void extendGetFileTaskComplete(ITaskResultSummary resultSummary) {
	}

	/** Asks the user to sign in again (updatePwd: the password of the known user). */
	protected void showConfirmationScreen(boolean updatePwd) {
		Intent intent = new Intent(mContext, AuthenticatorAccountOptionsAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The same user id goes under the standard "authAccount" key and under the app's username
		// key.
		intent.putExtra("authAccount", getVerifyUserID());
		intent.putExtra("com.dalbevio.watch.auth.ACCOUNT_USERNAME", getVerifyUserID());
		intent.putExtra("com.dalbevio.watch.auth.PARAM_UPDATECREDENTIALS", false);
		// True only when a user id is stored and updatePwd was asked for; for example, updatePwd
		// true with no stored id still sends false.
		intent.putExtra("com.dalbevio.watch.auth.PARAM_CONFIRMUSER", isVerifyUserIDAvailable() && updatePwd);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	/** Opens the detail page of the item in the cursor's current row (a search result row). */
	public void postGeneralItemDetail(Cursor cursor, IUserLicensePresentation ulp, Bundle extraBundle) {
		// Reads the cursor's columns by position: 1 item id, 2 type, 3 category, 4 title. No IItem
		// is passed, and the page opens without autoplay.
		postGeneralItemDetail(cursor.getInt(1), null, cursor.getString(2), cursor.getString(3), ulp,
				cursor.getString(4), extraBundle);
	}
}
