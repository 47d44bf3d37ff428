/*
 * Base helper for the store pages. It creates the gateway on first use, starts each gateway call
 * through GatewayTask, and sends each result to the overridable hook for that kind of task. The
 * basic chain moves one step per result: the default settings and territory hooks call
 * executeTerritoryStep again, and accepting the EULA in dialog 13 finishes it. mCurrMainTask marks
 * a running basic step, and every failure path that ends the chain clears it so the chain can
 * start again. Dialogs are built once per id, cached and reused. Navigation picks a carousel
 * activity from the item's type and category.
 */
package com.dalbevio.watch.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.htc.app.HtcProgressDialog;
import com.htc.widget.ActionBarContainer;
import com.htc.widget.ActionBarExt;
import com.htc.widget.HtcAlertDialog;
import com.dalbevio.dlmgr.DownloadManagerClient;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.IEula;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.sdjcore.observer.StorageAgent;
import com.dalbevio.sdjcore.recivers.EventReceiver;
import com.dalbevio.sdjcore.utils.UUID;
import com.dalbevio.watch.R;
import com.dalbevio.watch.account.AccountLogInController;
import com.dalbevio.watch.activity.CreateHtcVidStAccountAct;
import com.dalbevio.watch.interfaces.IMediaStoreHelper;
import com.dalbevio.watch.utilities.CommonUtils;
import com.dalbevio.watch.utilities.DownloadUtil;
import com.dalbevio.watch.utilities.PreloadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the store, library, detail and account fragments: owns the gateway proxy, the managed
 * dialogs, the action bar, the network and storage agents and the gateway tasks. The basic task
 * chain (app settings, territory, EULA) runs from executeBasicTaskDivergencePoint(), which
 * mDivergencePointHandler calls once AccountLogInController.execute() signals it; when every
 * basic piece is in place the chain ends in extendExecuteTaskAfterBasicTaskDone(). Results of the
 * fetches come back through the extend... hooks that subclasses override.
 */
public class MediaStoreFgmHelper extends BaseFgmHelper implements IMediaStoreHelper {

	private static final String TAG = MediaStoreFgmHelper.class.getSimpleName();

	/** The detail pages and Main, started by class name (Main.java does the same). */
	private static final String MAIN = "com.dalbevio.watch.Main";
	private static final int MAIN_ID = 10000;
	private static final String FILM_CAROUSEL = "com.dalbevio.watch.activity.FilmCarouselAct";
	private static final String EPISODE_CAROUSEL = "com.dalbevio.watch.activity.EpisodeCarouselAct";
	private static final String SEASON_CAROUSEL = "com.dalbevio.watch.activity.SeasonCarouselAct";

	/** The store account screen (CreateHtcVidStAccountAct), opened for a result when a task finds none. */
	private static final int REQUEST_STORE_ACCOUNT = 102;

	/** The app settings are asked for again once a day, as the engine does. */
	private static final long APP_SETTINGS_CHECK_INTERVAL = 24 * 3600000L;

	/** The kinds of gateway task this helper starts; the basic chain is kept in mCurrMainTask. */
	protected enum CurrentTask {
		/**
		 * Only APP_SETTINGS, TERRITORY, EULA and CATALOG are ever stored in mCurrMainTask (see
		 * GatewayTask.run); the other kinds run beside the chain without blocking it.
		 */
		APP_SETTINGS, TERRITORY, EULA, CATALOG, GET_ULPS, GET_PRELOAD_ULPS, STORE_MAIN_GROUP, GROUPS_AND_ITEMS, ITEM_ITEMS,
		PARENTAL_CONTROL
	}

	/** One licence of an item offered for selection (LayoutUtil.getLicenseSelectorAdapter). */
	public static class LicenseSelectionObj {
		private ILicense mLicense;
		private ILicense.type mLicenseType;
		private boolean mSelected;

		public ILicense getLicense() {
			return mLicense;
		}

		public ILicense.type getLicenseType() {
			return mLicenseType;
		}

		public boolean isSelected() {
			return mSelected;
		}
	}

	/**
	 * mContext and mActivity are the same activity, set in onAttach; before that both are null, so
	 * the gateway and preference lookups need the fragment to be attached first.
	 */
	protected Context mContext = null;
	protected Activity mActivity = null;
	protected int mOrientation = 0;

	protected boolean mbLoadDataReady = false;
	protected boolean isNoResponse = false;
	/**
	 * Non-null while a basic task runs. executeBasicTaskDivergencePoint returns early while it is
	 * set, so a resume or a second signal cannot start the chain twice.
	 */
	protected CurrentTask mCurrMainTask = null;
	/**
	 * Written by the subclasses' getFile calls; GatewayTask keeps its own ids in mTaskIdMap
	 * instead.
	 */
	protected UUID mCurrentTaskUUID = null;
	protected boolean mbNeedConfirm = false;

	/**
	 * Run on every onResume when a subclass has set it; per the class description, it signals
	 * mDivergencePointHandler when its work is done.
	 */
	protected AccountLogInController mAccountLogInTask = null;
	protected NetworkAgent mNetworkAgent = null;
	protected StorageAgent mStorageAgent = null;
	protected DownloadManagerClient mDownloadManager = null;
	protected boolean mDownloadManagerConnected = false;
	protected final Object mLock = new Object();

	protected ActionBarExt m_ActionBarExt = null;
	protected ActionBarContainer m_AbContainer = null;

	/** Message 0 (sent by AccountLogInController when its work is done) runs the basic task chain. */
	protected Handler mDivergencePointHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The handler runs on the main looper and can deliver after the fragment has gone,
			// hence the attach check; onDestroy also removes any pending message 0.
			if (isAttached()) {
				executeBasicTaskDivergencePoint();
			}
			// Every message is consumed, whatever its what value, not only message 0.
			return true;
		}
	});

	/** Message 0 refreshes the page through extendUpdateUi(). */
	protected Handler notifyDataHasChangedHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (isAttached()) {
				extendUpdateUi();
			}
			return true;
		}
	});

	/**
	 * Cached by getGatewayProxy; it stays null as long as Gateway.getInstance keeps throwing.
	 */
	private IGateway mGateway = null;
	/** Gateway tasks whose results are still wanted, by task id. */
	private final Map<UUID, CurrentTask> mTaskIdMap = new HashMap<UUID, CurrentTask>();
	/**
	 * One instance per dialog id, made on first show and kept until onDestroy; later text changes
	 * reach it through setDialogMessage.
	 */
	private final Map<Integer, Dialog> mDialogs = new HashMap<Integer, Dialog>();
	/**
	 * Error dialog (2) state: the text is read when the dialog is built, and the listener and
	 * finish flag are read when its button is pressed.
	 */
	private String mErrorDialogText = null;
	private String mLoadingDialogText = null;
	private DialogInterface.OnClickListener mErrorDialogListener = null;
	private boolean mFinishAfterErrorDialog = false;
	/**
	 * The last EULA fetched; dialog 13 shows its text, and accepting the dialog stores its version
	 * url.
	 */
	private IEula mEula = null;

	/* ------------- fragment life cycle ------------- */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity;
		// Both agents are looked up with the application context rather than the activity.
		mNetworkAgent = NetworkAgent.getAgent(activity.getApplicationContext());
		mStorageAgent = StorageAgent.getAgent(activity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The action bar is set up before the parent builds the view.
		setupActionBar();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAccountLogInTask != null) {
			// Runs on every resume, so the basic chain is checked again whenever the page comes
			// back.
			mAccountLogInTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		mDivergencePointHandler.removeMessages(0);
		notifyDataHasChangedHandler.removeMessages(0);
		// With the map cleared, late results fail the remove check in GatewayTask's post-execute
		// callback and are ignored.
		mTaskIdMap.clear();
		for (Dialog dialog : mDialogs.values()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		mDialogs.clear();
		super.onDestroy();
	}

	protected boolean isAttached() {
		// Checks both that the fragment is added and that its activity is still reachable.
		return isAdded() && getActivity() != null;
	}

	/* ------------- gateway ------------- */

	/**
	 * Lazily creates the gateway once. If creation throws, the exception is printed, null is
	 * returned, and the next call tries again.
	 */
	@Override
	public IGateway getGatewayProxy() {
		if (mGateway == null) {
			try {
				mGateway = Gateway.getInstance(mContext);
			} catch (EngineAlreadyInitialisedException e) {
				e.printStackTrace();
			} catch (VariableNotAssignedException e) {
				e.printStackTrace();
			}
		}
		return mGateway;
	}

	/** Starts one gateway task; its callbacks reach this helper while the task stays in the task-id map. */
	private abstract class GatewayTask {
		abstract UUID start(UICallbackBuilder.UICallback callback) throws Exception;

		void run(final CurrentTask task) {
			// A final one-element array lets the callback read the id that start returns later.
			// Until that id is set, or if start returns null, post-execute events are ignored.
			final UUID[] taskId = new UUID[1];
			UICallbackBuilder.UICallback callback = new UICallbackBuilder()
					.withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {
						@Override
						public void dispatch(Constants.ServiceCallType serviceCallType) {
							if (isAttached()) {
								// APP_SETTINGS, TERRITORY and CATALOG show the shared progress
								// dialog (4), EULA shows its own loading dialog (36), and the
								// other kinds show no dialog at all.
								if (task == CurrentTask.APP_SETTINGS || task == CurrentTask.TERRITORY
										|| task == CurrentTask.CATALOG) {
									showMyDialog(4);
								} else if (task == CurrentTask.EULA) {
									showMyDialog(36);
								}
								extendPreExecuteCallbackEvent(serviceCallType);
							}
						}
					}).withOnProgressCallbackEvent(new UICallbackBuilder.OnProgressCallbackEvent() {
						@Override
						public void dispatch(ITaskResultSummary iTaskResultSummary) {
							if (isAttached()) {
								extendProgressExecuteCallbackEvent(iTaskResultSummary);
							}
						}
					}).withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
						@Override
						public void dispatch(ITaskResultSummary iTaskResultSummary) {
							// Results of tasks dropped from the map (removeTaskIdMap, onDestroy) are ignored.
							if (taskId[0] != null && mTaskIdMap.remove(taskId[0]) != null && isAttached()) {
								onTaskResult(task, iTaskResultSummary);
							}
						}
					}).build();
			try {
				// With no gateway, the task is simply not started, and mCurrMainTask stays as it
				// was, so a later divergence-point call can try again.
				if (getGatewayProxy() != null) {
					taskId[0] = start(callback);
					if (taskId[0] != null) {
						// The task is registered only after start returns an id, and mCurrMainTask
						// is marked only for the four basic kinds and only when they really
						// started.
						mTaskIdMap.put(taskId[0], task);
						if (task == CurrentTask.APP_SETTINGS || task == CurrentTask.TERRITORY
								|| task == CurrentTask.EULA || task == CurrentTask.CATALOG) {
							mCurrMainTask = task;
						}
					}
				}
			} catch (Exception e) {
				// A start failure is only logged; no hook or dialog reports it.
				Log.e(TAG, "cannot start " + task, e);
			}
		}
	}

	protected void removeTaskIdMap(CurrentTask task) {
		// Removes every entry of that kind, not just one, so all of their results are then
		// dropped. Removing through the iterator avoids a ConcurrentModificationException.
		for (Iterator<CurrentTask> it = mTaskIdMap.values().iterator(); it.hasNext();) {
			if (it.next() == task) {
				it.remove();
			}
		}
	}

	private void onTaskResult(CurrentTask task, ITaskResultSummary result) {
		// these two are counted or chained by the subclasses whatever the outcome
		if (task == CurrentTask.ITEM_ITEMS) {
			extendFetchItemItemsByIdTaskComplete(result);
			return;
		}
		if (task == CurrentTask.GET_PRELOAD_ULPS) {
			extendGetPreloadsUserLicensePresentationsTaskComplete(result);
			return;
		}

		// A null result counts as SYSTEM_ERROR, so its failure goes to extendTasksSystemError.
		Constants.TaskResult taskResult = result != null ? result.getTaskResult() : Constants.TaskResult.SYSTEM_ERROR;
		// Four codes count as success here. Because a null result maps to SYSTEM_ERROR, succeeded
		// being true also means result is non-null.
		boolean succeeded = taskResult == Constants.TaskResult.NO_ERROR
				|| taskResult == Constants.TaskResult.NO_ERROR_NO_DIALOG
				|| taskResult == Constants.TaskResult.CONTENT_UNCHANGED
				|| taskResult == Constants.TaskResult.FINISH_SELF;
		// getContent is read only when succeeded is true, so result is never null there. Dialog 35
		// can only finish the activity.
		if (task == CurrentTask.EULA && (!succeeded || !(result.getContent() instanceof IEula))) {
			// without the EULA text it cannot be accepted, so the store cannot be used
			mCurrMainTask = null;
			dismissMyDialog(36);
			showMyDialog(35);
			return;
		}
		if (!succeeded) {
			// The default failure hooks clear mCurrMainTask through handleTaskResultFail or the
			// no-network path; overrides must do the same, or the chain stays marked busy.
			extendTaskFailed(result);
			return;
		}

		switch (task) {
		case APP_SETTINGS:
			// Each basic case clears the marker before its hook, so the next fetch can mark itself
			// and a later divergence-point call is not turned away as busy.
			mCurrMainTask = null;
			extendApplicationRemoteSettingsTaskComplete(result);
			break;
		case TERRITORY:
			mCurrMainTask = null;
			extendFetchTerritoryTaskComplete(result);
			break;
		case EULA:
			mCurrMainTask = null;
			dismissMyDialog(36);
			mEula = (IEula) result.getContent();
			// Pushes the new text into a dialog 13 left cached by an earlier fetch; a new dialog
			// reads mEula when it is built.
			setDialogMessage(13, Html.fromHtml(mEula.getEulaText()));
			showMyDialog(13);
			break;
		case CATALOG:
			mCurrMainTask = null;
			dismissMyDialog(4);
			// a newly downloaded catalog lets the page load its data
			if (taskResult == Constants.TaskResult.NO_ERROR) {
				extendExecuteTaskAfterBasicTaskDone();
			}
			break;
		case GET_ULPS:
			extendGetUserLicensePresentationsTaskComplete(result);
			// Once the licences are in, the parental control level is always fetched next.
			fetchParentalControlLevel();
			break;
		case STORE_MAIN_GROUP:
			Cursor cursor = (Cursor) result.getContent();
			int rootGroupId = -1;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Column 1 of the ROOT group cursor is taken as the group id. An empty cursor
					// leaves -1, and the groups fetch is then skipped and only logged.
					rootGroupId = cursor.getInt(1);
				}
				// The cursor is closed here after its one row is read, so subclasses never see it.
				cursor.close();
			}
			if (rootGroupId != -1) {
				try {
					fetchGroupsAndItemsById(rootGroupId);
				} catch (Exception e) {
					Log.e(TAG, "fetchGroupsAndItemsById", e);
				}
			} else {
				Log.e(TAG, "no ROOT group in the catalog");
			}
			break;
		case GROUPS_AND_ITEMS:
			extendFetchGroupsAndItemsByIdTaskComplete(result);
			break;
		default:
			break;
		}
	}

	/** Hands a failed task's result to the hook of its kind of failure. */
	protected void extendTaskFailed(ITaskResultSummary result) {
		switch (result != null ? result.getTaskResult() : Constants.TaskResult.SYSTEM_ERROR) {
		case TASK_TIMEOUT:
			extendTasksTimeoutError(result);
			break;
		case TASK_CANCELLED:
			extendTasksCancelledError(result);
			break;
		case SYSTEM_ERROR:
			extendTasksSystemError(result);
			break;
		case NO_NETWORK_CONNECTION:
			extendNoNetworkConnectionError(result);
			break;
		case NO_ACCOUNT:
			// the signed-in user has no store account yet: it is made, then the page goes on
			mCurrMainTask = null;
			dismissMyDialog(4);
			// The result comes back in onActivityResult as REQUEST_STORE_ACCOUNT.
			startActivityForResult(new Intent(mContext, CreateHtcVidStAccountAct.class), REQUEST_STORE_ACCOUNT);
			break;
		case INVALID_TOKEN:
		case INVALID_PASS:
		case NEED_ITOKEN:
		// Token, password, sign-in and confirmation failures all share one hook.
		case NEED_LOGIN:
		case NEED_CONFIRMATION:
			extendAuthLoginConfirmTaskFailed(result);
			break;
		default:
			extendTasksFailedViaUnknownError(result);
			break;
		}
	}

	/* ------------- basic task chain ------------- */

	/**
	 * Fetches the first missing basic piece (app settings, then territory, then the accepted
	 * EULA); with all of them in place, continues with extendExecuteTaskAfterBasicTaskDone().
	 * Does nothing while a basic task is running.
	 */
	protected void executeBasicTaskDivergencePoint() {
		if (mCurrMainTask != null) {
			Log.d(TAG, "executeBasicTaskDivergencePoint, busy with " + mCurrMainTask);
			return;
		}
		// For example, with settings stored but last checked 25 hours ago, settings are fetched
		// again. With both conditions false, the chain moves on to the territory step.
		if (!isAppRemoteSettingAvailable() || needAppRemoteSettingUpdate()) {
			fetchAppSettings();
		} else {
			executeTerritoryStep();
		}
	}

	private void executeTerritoryStep() {
		if (!isTerritoryDataAvailable()) {
			fetchTerritory();
			return;
		}
		// By now no basic fetch is running, so the spinner from the earlier steps can go.
		dismissMyDialog(4);
		// EULA acceptance is read from preferences: if it is not there, the EULA is fetched; if it
		// is, the chain ends in extendExecuteTaskAfterBasicTaskDone.
		if (!PreferenceUtils.getEula(mContext)) {
			fetchEula();
		} else {
			extendExecuteTaskAfterBasicTaskDone();
		}
	}

	public boolean isAppRemoteSettingAvailable() {
		return PreferenceUtils.getRemoteSettings(mContext) != null;
	}

	public boolean isTerritoryDataAvailable() {
		return PreferenceUtils.getTerritory(mContext) != null;
	}

	protected boolean needAppRemoteSettingUpdate() {
		// The check is stale when the last check time plus 24 hours is not after now. For example,
		// last check T and now T+24h gives true because of the <=, while T+23h gives false.
		return PreferenceUtils.getLastUpdateCheckTime(mContext) + APP_SETTINGS_CHECK_INTERVAL <= System.currentTimeMillis();
	}

	/**
	 * Available only when the file name is non-empty and differs from the default "database.db";
	 * a lookup failure counts as unavailable.
	 */
	protected boolean isCatalogDBAvailable() {
		String dbName = null;
		try {
			dbName = PreferenceUtils.getCatalogDbFile(mContext.getApplicationContext());
		} catch (Exception e) {
			Log.e(TAG, "PreferenceUtils.getCatalogDbFile() have an Exception!");
		}
		// Null, an empty name or "database.db" all count as no catalog.
		return dbName != null && !dbName.isEmpty() && !dbName.equals("database.db");
	}

	private String getActiveAccountName() {
		Account account = getActiveAccount();
		return account != null ? account.name : null;
	}

	protected void fetchAppSettings() {
		// Dialog 4 is cached, so each fetch sets its own text. Settings get a custom message, and
		// territory and catalog reset it to the default, or the last text would stay.
		customizeLoadingDialog(getString(R.string.configuring_vidstore_acc));
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				return getGatewayProxy().getApplicationRemoteSettings(getActiveAccountName(),
						Configuration.getInstance(mContext), callback, mContext);
			}
		}.run(CurrentTask.APP_SETTINGS);
	}

	protected void fetchTerritory() {
		setDefaultLoadingDialogText();
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				return getGatewayProxy().getTerritory(getActiveAccountName(), callback, mContext);
			}
		}.run(CurrentTask.TERRITORY);
	}

	private void fetchEula() {
		// No loading text is set, because the EULA fetch shows dialog 36, whose message is fixed.
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				return getGatewayProxy().getEula(getActiveAccountName(), Configuration.getInstance(mContext), callback,
						mContext);
			}
		}.run(CurrentTask.EULA);
	}

	protected void fetchSQLCatalog() {
		setDefaultLoadingDialogText();
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				return getGatewayProxy().getCatalog(getActiveAccountName(), callback, mContext);
			}
		}.run(CurrentTask.CATALOG);
	}

	/** The presentations of the preloaded videos on the device. */
	protected void fetchPreloadsUserLicensePresentations() {
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				// Unlike fetchUserLicensePresentations, this call passes no account name and no
				// cache flag.
				return getGatewayProxy().getUserDataGateway().getUserLicensePresentations(callback, mContext);
			}
		}.run(CurrentTask.GET_PRELOAD_ULPS);
	}

	protected void fetchUserLicensePresentations(final boolean checkCacheOnly) {
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				// checkCacheOnly is passed straight to the gateway, along with a null argument in
				// the third position.
				return getGatewayProxy().getUserDataGateway().getUserLicensePresentations(getActiveAccountName(),
						checkCacheOnly, null, callback, mContext);
			}
		}.run(CurrentTask.GET_ULPS);
	}

	/** The account's parental control level, which the gateway keeps for the catalog and the parental gate. */
	protected void fetchParentalControlLevel() {
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				return getGatewayProxy().getParentalControlLevel(getActiveAccountName(), callback, mContext);
			}
		}.run(CurrentTask.PARENTAL_CONTROL);
	}

	/** Looks up the catalog's ROOT group and fetches its groups and items. */
	protected void fetchStoreMainGroup() throws EngineAlreadyInitialisedException, EngineNotInitializedException,
			VariableNotAssignedException {
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				return getGatewayProxy().getContentGateway().getCursorGroupsForType(Constants.HTCGroups.TYPE_ROOT,
						null, null, null, callback, mContext);
			}
		}.run(CurrentTask.STORE_MAIN_GROUP);
	}

	/** The result content is a list of cursors whose first one merges the group's groups and items. */
	protected void fetchGroupsAndItemsById(final int groupId) throws EngineNotInitializedException,
			EngineAlreadyInitialisedException, VariableNotAssignedException {
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				return getGatewayProxy().getContentGateway().getCursorGroupsAndItemsForGroupId(groupId,
						Constants.ImageGeometry.MEDIUM.getGeometry(), null, null, callback, mContext);
			}
		}.run(CurrentTask.GROUPS_AND_ITEMS);
	}

	/** The result content is a cursor over the child items of the item. */
	protected void fetchItemItemsById(final int parentId) {
		new GatewayTask() {
			@Override
			UUID start(UICallbackBuilder.UICallback callback) throws Exception {
				return getGatewayProxy().getContentGateway().getCursorItemsForId(parentId,
						Constants.ImageGeometry.MEDIUM.getGeometry(), null, callback, mContext);
			}
		}.run(CurrentTask.ITEM_ITEMS);
	}

	/* ------------- hooks for the subclasses ------------- */

	protected void extendExecuteTaskAfterBasicTaskDone() {
	}

	/**
	 * Runs when notifyDataHasChangedHandler gets a message while the fragment is attached.
	 */
	protected void extendUpdateUi() {
	}

	protected void extendPreExecuteCallbackEvent(Constants.ServiceCallType serviceCallType) {
	}

	protected void extendProgressExecuteCallbackEvent(ITaskResultSummary iTaskResultSummary) {
	}

	protected void extendApplicationRemoteSettingsTaskComplete(ITaskResultSummary iTaskResultSummary) {
		// The default moves the chain forward; an override must call super, because
		// executeTerritoryStep is private and the chain would otherwise stop here.
		executeTerritoryStep();
	}

	protected void extendFetchTerritoryTaskComplete(ITaskResultSummary iTaskResultSummary) {
		// Calls the territory step again, which now finds the territory and goes on to the EULA
		// check; overrides must keep this by calling super.
		executeTerritoryStep();
	}

	protected void extendGetPreloadsUserLicensePresentationsTaskComplete(ITaskResultSummary iTaskResultSummary) {
	}

	protected void extendGetUserLicensePresentationsTaskComplete(ITaskResultSummary iTaskResultSummary) {
	}

	protected void extendFetchGroupsAndItemsByIdTaskComplete(ITaskResultSummary iTaskResultSummary) {
	}

	protected void extendFetchItemItemsByIdTaskComplete(ITaskResultSummary iTaskResultSummary) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK continues. Cancelling the account screen ends things here, with
		// mCurrMainTask already cleared and the spinner already dismissed.
		if (requestCode == REQUEST_STORE_ACCOUNT && resultCode == Activity.RESULT_OK) {
			extendStoreAccountCreated();
		}
	}

	/** The store account a task found missing has been made: the page goes on with that task. */
	protected void extendStoreAccountCreated() {
	}

	protected void extendAuthLoginConfirmTaskFailed(ITaskResultSummary iTaskResultSummary) {
		// Each default failure hook uses handleTaskResultFail, which shows the generic
		// loading-error dialog (28).
		handleTaskResultFail(iTaskResultSummary);
	}

	protected void extendTasksSystemError(ITaskResultSummary iTaskResultSummary) {
		handleTaskResultFail(iTaskResultSummary);
	}

	protected void extendTasksTimeoutError(ITaskResultSummary iTaskResultSummary) {
		handleTaskResultFail(iTaskResultSummary);
	}

	protected void extendTasksCancelledError(ITaskResultSummary iTaskResultSummary) {
		handleTaskResultFail(iTaskResultSummary);
	}

	protected void extendTasksFailedViaUnknownError(ITaskResultSummary iTaskResultSummary) {
		handleTaskResultFail(iTaskResultSummary);
	}

	protected void extendNoNetworkConnectionError(ITaskResultSummary iTaskResultSummary) {
		// Clears the busy marker so the chain can run again after the network returns, then swaps
		// the spinner for the no-network dialog (3).
		mCurrMainTask = null;
		dismissMyDialog(4);
		showMyDialog(3);
	}

	/** The user left the no-network dialog without opening the network settings. */
	protected void extendCancelSetNetWork() {
	}

	/** The user confirmed the delete dialog (25). */
	protected void extendRemoveCancelFile() {
	}

	protected void handleTaskResultFail(ITaskResultSummary iTaskResultSummary) {
		// Clears the busy marker and replaces the spinner with the loading-error dialog (28).
		mCurrMainTask = null;
		dismissMyDialog(4);
		showMyDialog(28);
	}

	/* ------------- managed dialogs ------------- */

	protected void showMyDialog(int id) {
		// Skipped when detached, because building a dialog needs getActivity().
		if (!isAttached()) {
			return;
		}
		Dialog dialog = mDialogs.get(id);
		if (dialog == null) {
			// Built only on the first show of each id; onPrepareDialog then runs before every
			// show, including the first.
			dialog = onCreateDialog(id);
			if (dialog == null) {
				Log.e(TAG, "No dialog " + id);
				return;
			}
			// Caching the instance means a second showMyDialog for the same id shows the same
			// dialog again instead of stacking a new one.
			mDialogs.put(id, dialog);
		}
		onPrepareDialog(id, dialog);
		dialog.show();
	}

	public void dismissMyDialog(int id) {
		// Only hides the dialog; the instance stays cached for the next showMyDialog.
		Dialog dialog = mDialogs.get(id);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected boolean isDialogActive(int id) {
		Dialog dialog = mDialogs.get(id);
		return dialog != null && dialog.isShowing();
	}

	protected Dialog onCreateDialog(int id) {
		HtcProgressDialog progressDialog;
		switch (id) {
		case 2:
			return new HtcAlertDialog.Builder(getActivity())
					.setTitle(R.string.error)
					.setMessage(mErrorDialogText != null ? mErrorDialogText : getDefaultErrorDialogText())
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mErrorDialogListener != null) {
								mErrorDialogListener.onClick(dialog, which);
							}
							// The caller's listener runs first, then the activity finishes if
							// showApropriateDialog asked for that.
							if (mFinishAfterErrorDialog && getActivity() != null) {
								getActivity().finish();
							}
						}
					}).create();
		case 3:
			return new HtcAlertDialog.Builder(getActivity())
					.setTitle(R.string.error_no_network_title)
					.setMessage(R.string.dialog_no_network)
					.setPositiveButton(R.string.setting_button_label, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system wireless settings; the cancel button instead lets
							// the page react through extendCancelSetNetWork.
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							extendCancelSetNetWork();
						}
					}).create();
		case 4:
			progressDialog = new HtcProgressDialog(getActivity());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			// Uses the last customized text, or the default text if none has been set.
			progressDialog.setMessage(mLoadingDialogText != null ? mLoadingDialogText : getString(R.string.default_please_wait));
			return progressDialog;
		case 13:
			// the store is usable only once the user accepts the EULA
			return new HtcAlertDialog.Builder(getActivity())
					.setTitle(R.string.eula_title)
					.setMessage(mEula != null ? Html.fromHtml(mEula.getEulaText()) : "")
					.setCancelable(false)
					.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stores the accepted EULA's version url, broadcasts EULA_ACCEPTED,
							// then ends the basic chain as executeTerritoryStep would.
							PreferenceUtils.setEula(mContext, mEula.getEulaVersionUrl());
							EventReceiver.sendBroadcast(mContext, EventReceiver.Action.EULA_ACCEPTED, null);
							extendExecuteTaskAfterBasicTaskDone();
						}
					})
					.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Refusing the EULA closes the activity, since the dialog cannot be
							// cancelled.
							getActivity().finish();
						}
					}).create();
		case 25:
			return new HtcAlertDialog.Builder(getActivity())
					.setTitle(R.string.dialog_delete_file_title)
					.setMessage(R.string.dialog_delete_file_text)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							extendRemoveCancelFile();
						}
					})
					.setNegativeButton(R.string.cancel, null).create();
		case 28:
			return new HtcAlertDialog.Builder(getActivity())
					.setTitle(R.string.error_loading_title)
					.setMessage(R.string.error_loading_message)
					.setPositiveButton(R.string.ok, null).create();
		case 35:
			return new HtcAlertDialog.Builder(getActivity())
					.setTitle(R.string.eula_title)
					.setMessage(R.string.eula_on_no_network)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					}).create();
		case 36:
			progressDialog = new HtcProgressDialog(getActivity());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.loading_eula));
			return progressDialog;
		default:
			// An unknown id gives null, which showMyDialog logs and then shows nothing.
			return null;
		}
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	private void setDialogMessage(int id, CharSequence message) {
		Dialog dialog = mDialogs.get(id);
		// Dialogs not built yet are skipped; their text comes from the stored fields once they are
		// built.
		if (dialog instanceof AlertDialog) {
			((AlertDialog) dialog).setMessage(message);
		}
	}

	protected String getDefaultErrorDialogText() {
		return getString(R.string.dialog_general_error);
	}

	protected void setDefaultErrorDialogText() {
		customizeErrorDialogText(getDefaultErrorDialogText());
	}

	protected void customizeErrorDialogText(String text) {
		mErrorDialogText = text;
		// Setting a new text also clears the listener and the finish flag, so an old caller's
		// action cannot run on a later error.
		mErrorDialogListener = null;
		mFinishAfterErrorDialog = false;
		setDialogMessage(2, text);
	}

	/** Shows the error dialog (2) with the given text. */
	protected void customizeErrorDialog(String text) {
		customizeErrorDialogText(text);
		showMyDialog(2);
	}

	protected void showErrorDialog(String text) {
		customizeErrorDialog(text != null ? text : getDefaultErrorDialogText());
	}

	protected void setDefaultLoadingDialogText() {
		customizeLoadingDialog(getString(R.string.default_please_wait));
	}

	protected void customizeLoadingDialog(String text) {
		mLoadingDialogText = text;
		setDialogMessage(4, text);
	}

	protected void showApropriateDialog(Constants.TaskResult taskResult, boolean finishAfterDialog,
			DialogInterface.OnClickListener listener) {
		showApropriateDialog(taskResult, null, finishAfterDialog, listener);
	}

	/**
	 * No network and timeouts get their own dialogs (3, 28); anything else the error dialog (2)
	 * with the message, which runs the listener and, if asked, finishes the activity when closed.
	 */
	protected void showApropriateDialog(Constants.TaskResult taskResult, String message, boolean finishAfterDialog,
			DialogInterface.OnClickListener listener) {
		if (taskResult == Constants.TaskResult.NO_NETWORK_CONNECTION) {
			showMyDialog(3);
		} else if (taskResult == Constants.TaskResult.TASK_TIMEOUT) {
			showMyDialog(28);
		} else {
			customizeErrorDialogText(message != null ? message : getDefaultErrorDialogText());
			// These are set after customizeErrorDialogText, because that call resets both of them.
			mErrorDialogListener = listener;
			mFinishAfterErrorDialog = finishAfterDialog;
			showMyDialog(2);
		}
	}

	/** Why a download could not start: no (suitable) network gets dialog 3, anything else the error dialog. */
	protected void showDownloadError(DownloadUtil.ErrCode code) {
		// For example, ERR_NO_ENOUGH_STORAGE shows the error dialog with the not-enough-space
		// text, and any code not listed gets the general error text.
		if (code == DownloadUtil.ErrCode.ERR_NO_NETWORK || code == DownloadUtil.ErrCode.ERR_NO_APPROPRIATE_NETWORK) {
			showMyDialog(3);
		} else if (code == DownloadUtil.ErrCode.ERR_NO_SDCARD) {
			customizeErrorDialog(getString(R.string.dialog_error_usb_mode));
		} else if (code == DownloadUtil.ErrCode.ERR_NO_ENOUGH_STORAGE) {
			customizeErrorDialog(getString(R.string.dlmgr_not_enough_space_on_sd_card));
		} else {
			customizeErrorDialog(getString(R.string.dialog_general_error));
		}
	}

	protected void showMultipleDeleteFileSuccessToast() {
		Toast.makeText(mContext, R.string.multiple_delete_file_success_msg, Toast.LENGTH_SHORT).show();
	}

	/* ------------- action bar ------------- */

	/** Puts the vendor action bar container into the activity's action bar. */
	protected void setupActionBar() {
		// With no activity or no action bar, both fields stay null, so code that uses them must
		// check for that.
		ActionBar actionBar = getActivity() != null ? getActivity().getActionBar() : null;
		if (actionBar != null) {
			m_ActionBarExt = new ActionBarExt(getActivity(), actionBar);
			m_AbContainer = m_ActionBarExt.getCustomContainer();
		}
	}

	/* ------------- account ------------- */

	protected Account getActiveAccount() {
		return CommonUtils.getActiveAccount(mContext);
	}

	protected String getVerifyUserID() {
		return AccountPreferenceUtils.getUserId(mContext);
	}

	protected boolean isVerifyUserIDAvailable() {
		String userID = getVerifyUserID();
		return userID != null && !userID.isEmpty();
	}

	/** The accounts of this app on the device, and the last signed-in user, for the sign-in suggestions. */
	protected ArrayList<String> getAccountHistoryList(Activity activity) {
		ArrayList<String> names = new ArrayList<String>();
		// For example, accounts "a" and "b" plus a stored user "c" give [a, b, c]; a stored user
		// "a" adds nothing.
		for (Account account : AccountManager.get(activity).getAccountsByType("com.dalbevio.watch.auth")) {
			names.add(account.name);
		}
		String userId = AccountPreferenceUtils.getUserId(activity);
		if (userId != null && !userId.isEmpty() && !names.contains(userId)) {
			names.add(userId);
		}
		return names;
	}

	/* ------------- navigation ------------- */

	/**
	 * The title of an item; preloaded files carry "<item id>_<name>" titles, which are shown as
	 * the name with spaces.
	 */
	public static String normalizePreloadItemsTitle(IItem item) {
		String title = item.getTitle();
		if (title != null && PreloadUtils.isPreloadItem(item)) {
			// Removes the leading digits and underscore, then turns the other underscores into
			// spaces; for example, "12_My_Film" becomes "My Film".
			title = title.replaceFirst("^\\d+_", "").replace('_', ' ');
		}
		return title;
	}

	public void postGeneralItemDetail(IItem item, Bundle extraBundle) {
		postGeneralItemDetail(item.getId(), item, item.getType(), item.getCategory(), null, false, item.getTitle(),
				extraBundle);
	}

	public void postGeneralItemDetail(IUserLicensePresentation ulp, Bundle extraBundle) {
		postGeneralItemDetail(ulp, false, extraBundle);
	}

	public void postGeneralItemDetail(IUserLicensePresentation ulp, boolean isAutoPlay, Bundle extraBundle) {
		IItem item = ulp.getItem();
		// The ulp may carry no item; type and category are then null, so the page opens in the
		// film carousel.
		postGeneralItemDetail(ulp.getItemId(), item, item != null ? item.getType() : null,
				item != null ? item.getCategory() : null, ulp, isAutoPlay, ulp.getTitle(), extraBundle);
	}

	public void postGeneralItemDetail(int itemId, IItem item, String itemType, String itemCategory,
			IUserLicensePresentation ulp, String title, Bundle extraBundle) {
		postGeneralItemDetail(itemId, item, itemType, itemCategory, ulp, false, title, extraBundle);
	}

	/**
	 * Opens the detail page of an item: episodes and seasons of tv, films, tv shows (as GateDispatcher
	 * opens them) and items without a category in the film carousel.
	 */
	public void postGeneralItemDetail(int itemId, IItem item, String itemType, String itemCategory,
			IUserLicensePresentation ulp, boolean isAutoPlay, String title, Bundle extraBundle) {
		// With no id, no item and no ulp there is nothing to open.
		if (itemId == -1 && item == null && ulp == null) {
			return;
		}
		// A given extraBundle is filled in place, so the caller's bundle gets these keys too.
		Bundle bundle = extraBundle == null ? new Bundle() : extraBundle;
		if (itemId != -1) {
			bundle.putInt("KEY_ITEM_ID", itemId);
		}
		if (item != null) {
			bundle.putSerializable("KEY_BUNDLE_ITEM", (Serializable) item);
		}
		if (ulp != null) {
			bundle.putSerializable("KEY_ULP_ITEM", (Serializable) ulp);
		}
		if (title != null) {
			bundle.putString("KEY_ITEM_TITLE", title);
		}

		String category = itemCategory;
		// An empty category (not null) is worked out from the type, except for preload items. For
		// example, type "tv_season" with category "" becomes "tv" and opens the season carousel.
		if (category != null && category.isEmpty() && !PreloadUtils.isPreloadItem(item)) {
			if ("tv_season".equalsIgnoreCase(itemType) || "tv_show".equalsIgnoreCase(itemType)) {
				category = "tv";
			} else if ("video".equalsIgnoreCase(itemType)) {
				category = "film";
			}
		}

		String className = null;
		// tv: "video" opens episodes, "tv_season" opens seasons, "tv_show" opens the film
		// carousel. film: only "video" opens. Any other category, or a type that does not match,
		// starts nothing.
		if ("tv".equalsIgnoreCase(category)) {
			if ("video".equalsIgnoreCase(itemType)) {
				className = EPISODE_CAROUSEL;
			} else if ("tv_season".equalsIgnoreCase(itemType)) {
				className = SEASON_CAROUSEL;
			} else if ("tv_show".equalsIgnoreCase(itemType)) {
				className = FILM_CAROUSEL;
			}
		} else if ("film".equalsIgnoreCase(category)) {
			if ("video".equalsIgnoreCase(itemType)) {
				className = FILM_CAROUSEL;
			}
		} else if (category == null) {
			className = FILM_CAROUSEL;
		}

		if (isAutoPlay) {
			bundle.putBoolean("KEY_AUTO_PLAY", true);
		}
		if (className != null) {
			switchFragment(className, bundle, MAIN_ID);
		}
	}

	/** Starts the activity of the given class with the bundle as extras. */
	public void switchFragment(String className, Bundle bundle, int position) {
		Intent intent = new Intent();
		intent.setClassName(mContext.getApplicationContext(), className);
		intent.putExtras(bundle);
		// Main and the season and episode carousels clear the activities above an earlier copy of
		// themselves, unless that class is the current activity.
		if (className.equals(MAIN)
				|| className.equals(SEASON_CAROUSEL)
				|| className.equals(EPISODE_CAROUSEL)) {
			if (!className.equals(getActivity().getClass().getName())) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
		startActivity(intent);
	}
}
