/*
 * Runs the account log-in sequence against the gateway and reports back to a Handler supplied by
 * the caller. Each fetch method records the running task and passes the shared mUICallback. Its
 * pre-execute event shows a blocking progress dialog for each service call type. Its post-execute
 * event dismisses those dialogs and picks the next step: app settings lead to a territory fetch,
 * and a territory result leads either to license presentations or to a switch-territory dialog.
 * When the chain ends or fails, message 0 is posted to the handler after 100 ms. Status and the
 * current task are static, so every instance reads and writes the same values.
 */
package com.dalbevio.watch.account;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.htc.app.HtcProgressDialog;
import com.htc.widget.HtcAlertDialog;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineAlreadyInitialisedException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettings;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;
import com.dalbevio.engine.utils.Constants.ServiceCallType;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.UICallbackBuilder.OnPostExecuteCallbackEvent;
import com.dalbevio.gateway.UICallbackBuilder.OnPreExecuteCallbackEvent;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.exceptions.GatewayException;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.sdjcore.utils.UUID;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.WatchApp;
import com.dalbevio.watch.utilities.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * AccountLogInController		This class handles the AccountLogIn task. It checks the territory
 * 								and the user license presentations, then continues with the caller handler. 
 */

@SuppressWarnings("unused")
public final class AccountLogInController {

	private static final String TAG = AccountLogInController.class
			.getSimpleName();

	private IGateway mGateway = null;
	/**
	 * UUID returned by the gateway for the request in flight; cleared once its post-execute event
	 * is handled.
	 */
	private UUID mCurrentTaskUUID;
	/**
	 * Static, so it is shared by all instances of this controller; set by each fetch method and
	 * reset to null after a handled post-execute event.
	 */
	private static CurrentTask mCurrentTask = null;
	/**
	 * Static account state shared across instances; checkAccStatus sets the account values and
	 * forceChangeRegion sets STATUS_SWITCH_TERRITORY, which the license-presentation result reads.
	 */
	private static Status mStatus = Status.STATUS_NONE;

	private Context mContext;
	private Activity mActivity;

	/*
	 * declare handler for AccountLoginTask which have to sync with the caller
	 * task.
	 */
	private Handler mHandler = null;
	/**
	 * Dialog ids, used as keys in registryDialog and as cases in createDialog.
	 */
	private static final int DIALOG_APPSETTING = 0;
	private static final int DIALOG_TERRITORY = 1;
	private static final int DIALOG_SWITCH_TERRITORY = 2;
	private static final int DIALOG_ULP = 3;

	/**
	 * Territory carried by the latest territory result; read for the switch dialog text and for
	 * logging.
	 */
	private ITerritory mNewTerritory;
	/**
	 * Compared with mNewTerritory: null or equal lets the chain go on to license presentations,
	 * and anything else shows the switch dialog.
	 */
	private ITerritory mCurrentTerritory;

	/**
	 * Status is computed at construction already, so a later execute() can detect a change from no
	 * account to an account.
	 */
	public AccountLogInController(Context context, Activity activity) {

		mContext = context;
		mActivity = activity;

		checkAccStatus();
	}

	/**
	 * The handler receives an empty message with what 0, delayed 100 ms, when the chain ends or
	 * fails, and also from execute().
	 */
	public void setHandlerTaskAfterAccountLogInTaskDone(Handler handler) {
		mHandler = handler;
	}

	public boolean registerHandlerSuccess() {
		return (mHandler == null) ? false : true;
	}

	/**
	 * Does nothing once the activity is gone or finishing; otherwise it refreshes the status and,
	 * if a handler is set, notifies it after 100 ms. The log prints the fixed text not ready
	 * whatever the state.
	 */
	public void execute() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}

		checkAccStatus();

		CommonUtils.Log.d(
				TAG,
				String.format(
						"2 AccountPreferenceUtils's flag: %s, Status: %s ",
						"not ready",
						mStatus.toString()));
		if (mHandler != null)
			mHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Derives the account state from whether CommonUtils reports an active account. Example: a
	 * previous status of NOACC and an account now present gives NOACC_TO_HAVEACC; a further call
	 * then sees NOACC_TO_HAVEACC as previous and sets plain HAVEACC. Any earlier
	 * STATUS_SWITCH_TERRITORY is overwritten here.
	 */
	private void checkAccStatus() {
		Status tPrevStatus = mStatus;
		if (CommonUtils.getActiveAccount(mContext) == null) {

			mStatus = Status.STATUS_NOACC;

		} else {

			mStatus = Status.STATUS_HAVEACC;

		}

		if (tPrevStatus == Status.STATUS_NOACC
				&& mStatus == Status.STATUS_HAVEACC) {

			mStatus = Status.STATUS_NOACC_TO_HAVEACC;

		}
		CommonUtils.Log.d(TAG, String.format(
				"previous status %s and current status %s ",
				tPrevStatus.toString(), mStatus.toString()));
	}

	/**
	 * Returns an empty string and logs an error when no new territory is known, so the dialog text
	 * and log get empty text rather than dereferencing null.
	 */
	private String getNewTerritoryName() {
		String tTerritoryName = "";

		if (mNewTerritory == null) {
			CommonUtils.Log.e(TAG, "mNewTerritory == null");
		} else {
			tTerritoryName = mNewTerritory.getName();
		}

		return tTerritoryName;

	}

	/**
	 * Same empty-string fallback as getNewTerritoryName, applied to the current territory.
	 */
	private String getLastTerritoryName() {
		String tTerritoryName = "";

		if (mCurrentTerritory == null) {
			CommonUtils.Log.e(TAG, "mCurrentTerritory == null");

		} else {
			tTerritoryName = mCurrentTerritory.getName();
		}

		return tTerritoryName;

	}

	/**
	 * Called from the switch-territory dialog's button and keys. It resets the stored EULA,
	 * catalog date, catalog database file and last license update time, marks the status as
	 * switching, then requests license presentations with checkCacheOnly false.
	 */
	private void forceChangeRegion() {
		CommonUtils.Log.w(TAG, "forceChangeRegion()");
		if (mActivity == null || mContext == null) {
			CommonUtils.Log.e(TAG, " mActivity == null || mContext == null ");
			return;
		}

		PreferenceUtils.setEula(mContext, null);
		PreferenceUtils.setCatalogDate(mContext, 0);
		PreferenceUtils.setCatalogDbFile(mContext, null);
		PreferenceUtils.setLastLicenseUpdateTime(mContext, 0);

		// Must be set before the fetch, so that the license-presentation result can tell that a
		// territory switch is in progress.
		mStatus = Status.STATUS_SWITCH_TERRITORY;

		fetchUserLicensePresentations(false);
	}

	private boolean getIsChangingRegin() {
		return (mStatus == Status.STATUS_SWITCH_TERRITORY) ? true : false;
	}

	/**
	 * Clears the cached remote settings and turns on the forced territory recheck preference.
	 */
	private void setForceCheckParms() {

		CommonUtils.Log.d(TAG, "setForceCheckParms");

		PreferenceUtils.setRemoteSettings(mContext, null);
		PreferenceUtils.setForceRecheckTerritory(mContext, true);
	}

	/**
	 * Each fetch method does nothing while the activity is missing or finishing. It swallows every
	 * exception after printing its stack trace, so a request that throws while starting leaves
	 * mCurrentTask set and sends nothing to the handler from here.
	 */
	private void fetchAppSettings() {
		if (mActivity == null || mActivity.isFinishing())
			return;
		mCurrentTask = CurrentTask.GET_APP_SETTINGS;
		CommonUtils.Log.d(TAG, "fetchAppSettings");

		// A missing account is passed to the gateway as a null account name.
		Account tAccount = CommonUtils.getActiveAccount(mContext);
		try {
			if (getGatewayProxy() != null) {
				mCurrentTaskUUID = getGatewayProxy()
						.getApplicationRemoteSettings(
								tAccount != null ? tAccount.name : null,
								Configuration.getInstance(mContext),
								mUICallback, mContext);
			}
		} catch (EngineNotInitializedException e) {
			e.printStackTrace();
		} catch (EngineException e) {
			e.printStackTrace();
		} catch (GatewayException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Started from the post-execute event once app settings succeed.
	 */
	private void fetchTerritory() {
		if (mActivity == null || mActivity.isFinishing())
			return;
		mCurrentTask = CurrentTask.GET_TERRITORY;

		CommonUtils.Log.d(TAG, "fetchTerritory");
		Account tAccount = CommonUtils.getActiveAccount(mContext);
		try {
			if (getGatewayProxy() != null) {
				mCurrentTaskUUID = getGatewayProxy().getTerritory(
						tAccount != null ? tAccount.name : null, mUICallback,
						mContext);
			}
		} catch (EngineNotInitializedException e) {
			e.printStackTrace();
		} catch (EngineException e) {
			e.printStackTrace();
		} catch (GatewayException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * checkCacheOnly is passed straight to the gateway; both callers in this class pass false.
	 */
	private void fetchUserLicensePresentations(boolean checkCacheOnly) {
		if (mActivity == null || mActivity.isFinishing())
			return;
		mCurrentTask = CurrentTask.GET_ULPS;

		CommonUtils.Log.d(TAG, "fetchUserLicensePresentations");
		Account tAccount = CommonUtils.getActiveAccount(mContext);
		try {
			// Needs both the gateway and its user data gateway; if either is null, no request is
			// made.
			if (getGatewayProxy() != null
					&& getGatewayProxy().getUserDataGateway() != null) {
				mCurrentTaskUUID = getGatewayProxy().getUserDataGateway()
						.getUserLicensePresentations(
								tAccount != null ? tAccount.name : null,
								checkCacheOnly, null, mUICallback, mContext);
			}

		} catch (LoginRequiredException e) {
			e.printStackTrace();
		} catch (CredentialConfirmationException e) {
			e.printStackTrace();
		} catch (EngineNotInitializedException e) {
			e.printStackTrace();
		} catch (EngineException e) {
			e.printStackTrace();
		} catch (GatewayException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the gateway lazily; if getInstance throws, the field stays null and the next call
	 * retries.
	 */
	public IGateway getGatewayProxy() {
		if (this.mGateway == null) {
			try {
				this.mGateway = Gateway.getInstance(mContext);
			} catch (EngineAlreadyInitialisedException e) {
				e.printStackTrace();
			} catch (VariableNotAssignedException e) {
				e.printStackTrace();
			}
		}
		return this.mGateway;
	}

	/**
	 * Shared by all three fetch methods, so the post-execute event tells results apart by content
	 * type or by service call type.
	 */
	final UICallback mUICallback = new UICallbackBuilder()
			.withOnPreExecuteCallbackEvent(new OnPreExecuteCallbackEvent() {
				@Override
				public void dispatch(ServiceCallType aServiceCallType) {
					// Shows the progress dialog that matches the call type; other call types show
					// nothing.
					if (mActivity != null && !mActivity.isFinishing()) {

						if (aServiceCallType == ServiceCallType.GET_REMOTE_APPLICATION_SETTINGS) {
							showDialog(DIALOG_APPSETTING);

						} else if (aServiceCallType == ServiceCallType.AUTO_TERITORY_CHECK) {
							showDialog(DIALOG_TERRITORY);

						} else if (aServiceCallType == ServiceCallType.GET_USER_LICENSE_PRESENTATIONS) {
							showDialog(DIALOG_ULP);
						}
					}

				}
			}).withOnPostExecuteCallbackEvent(new OnPostExecuteCallbackEvent() {

				@Override
				public void dispatch(ITaskResultSummary aTaskResultSummary) {

					if (mActivity != null && !mActivity.isFinishing()) {

						// Progress dialogs are dismissed before any branch runs, so the switch
						// dialog shown below stays up.
						dismissAllDialog();
						// Only NO_ERROR and NO_ERROR_NO_DIALOG count as success; a null summary or
						// any other result goes to the error branch.
						if (aTaskResultSummary != null
								&& (aTaskResultSummary.getTaskResult() == TaskResult.NO_ERROR || aTaskResultSummary
										.getTaskResult() == TaskResult.NO_ERROR_NO_DIALOG)) {

							if (aTaskResultSummary.getContent() instanceof IApplicationRemoteSettings) {
								CommonUtils.Log.d(TAG, "AppSetting Taskcomplete");
								fetchTerritory();

							} else if (aTaskResultSummary.getContent() instanceof ITerritory
									|| (aTaskResultSummary
											.getServiceCallType() == ServiceCallType.AUTO_TERITORY_CHECK)) {

								CommonUtils.Log.d(TAG, "Territory Taskcomplete");

								if (aTaskResultSummary.getTaskResult() == TaskResult.FINISH_SELF) {
									mActivity.finish();
									mActivity.moveTaskToBack(true);
									android.os.Process
											.killProcess(android.os.Process
													.myPid());

								} else {

									mNewTerritory = (ITerritory) aTaskResultSummary
											.getContent();

									// Without a territory the app does not continue: the activity
									// is finished and moved back, and the process is killed.
									if (mNewTerritory == null) {

										Log.e(TAG, "new territory is null!");
										mActivity.finish();
										mActivity.moveTaskToBack(true);
										android.os.Process
												.killProcess(android.os.Process
														.myPid());

									} else {

										// Example: with no current territory, or one equal to the
										// new one, the chain goes straight on to license
										// presentations. A different territory waits for the user
										// in the switch dialog, whose button or keys call
										// forceChangeRegion.
										if (mCurrentTerritory == null
												|| mCurrentTerritory
														.equals(mNewTerritory)) {
											fetchUserLicensePresentations(false);
										} else {

											CommonUtils.Log
													.w(TAG,
															"Change territory");

											showDialog(DIALOG_SWITCH_TERRITORY);
										}

										CommonUtils.Log
												.d(TAG,
														String.format(
																"getTerritory finish currentTerritory: %s, newTerritory: %s",
																getLastTerritoryName(),
																getNewTerritoryName()));

									}
								}
							} else if ((aTaskResultSummary.getContent() instanceof IUserLicensePresentation)
									|| (aTaskResultSummary
											.getServiceCallType() == ServiceCallType.GET_USER_LICENSE_PRESENTATIONS)) {

								CommonUtils.Log.d(TAG,
										"GET_USER_LICENSE_PRESENTATIONS Taskcomplete");

								// During a territory switch, an activity that is not the task root
								// closes the activities through WatchApp instead of notifying the
								// handler. The return also skips clearing the task fields below.
								if ((getIsChangingRegin() && !mActivity
										.isTaskRoot())) {
									WatchApp.closeActivitiesWhenChangedTerritory(mActivity);
									return;
								} else {
									if (mHandler != null) {
										mHandler.sendEmptyMessageDelayed(0, 100);
									}
								}

							}
						} else {

							// Errors still notify the handler so the caller continues; only a
							// license-presentation failure shows a toast.
							if (aTaskResultSummary != null
									&& aTaskResultSummary.getServiceCallType() == ServiceCallType.GET_USER_LICENSE_PRESENTATIONS) {
								Toast.makeText(mContext,
										"GET_USER_LICENSE_PRESENTATIONS has errors",
										Toast.LENGTH_SHORT).show();
							}

							CommonUtils.Log.e(TAG,
									"AccountLoginTask has errors");

							// set the handlerTaskAfterAccountLogInTask finish
							// its jobs
							if (mHandler != null)
								mHandler.sendEmptyMessageDelayed(0, 100);
						}

						// Reached after every branch except the early return above.
						mCurrentTask = null;
						mCurrentTaskUUID = null;
					}
				}
			}).build();

	/**
	 * Caches one dialog per id, so each dialog is created once and reused; the switch dialog keeps
	 * the territory name it was given when first created.
	 */
	private Map<Integer, Dialog> registryDialog = new HashMap<Integer, Dialog>();

	/**
	 * Creates and stores a dialog on first use. An unknown id stores null, so a later call tries
	 * to create it again and logs again.
	 */
	public void showDialog(int id) {
		if (mActivity == null || mActivity.isFinishing())
			return;
		Dialog dialog;

		dialog = registryDialog.get(id);
		if (dialog == null) {

			dialog = createDialog(id);
			registryDialog.put(id, dialog);
		}

		if (dialog != null) {

			dialog.show();
		} else {

			CommonUtils.Log.e(TAG, "dialog is null");
		}
	}

	/**
	 * Builds three non-cancelable, indeterminate progress dialogs that consume close, search, back
	 * and menu keys, plus the switch-territory alert. Unknown ids are logged and return null.
	 */
	private Dialog createDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_APPSETTING:
			HtcProgressDialog tSynchAccountDialog = new HtcProgressDialog(
					mActivity);
			tSynchAccountDialog.setCancelable(false);
			tSynchAccountDialog.setIndeterminate(true);
			tSynchAccountDialog.setMessage(mContext.getResources().getString(
					R.string.configuring_vidstore_acc));
			tSynchAccountDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// swallow close, search, back and menu keys
							if (event.getAction() == KeyEvent.ACTION_DOWN
									|| event.getAction() == 128) {
								if (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE
										|| keyCode == KeyEvent.KEYCODE_SEARCH
										|| keyCode == KeyEvent.KEYCODE_BACK
										|| keyCode == KeyEvent.KEYCODE_MENU) {
									return true;
								}
							}
							return false;
						}
					});

			dialog = tSynchAccountDialog;
			break;

		case DIALOG_TERRITORY:
			HtcProgressDialog tDialogTerritory = new HtcProgressDialog(
					mActivity);
			tDialogTerritory.setCancelable(false);
			tDialogTerritory.setIndeterminate(true);
			tDialogTerritory.setMessage(mContext.getResources().getString(
					R.string.default_please_wait));
			tDialogTerritory
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN
									|| event.getAction() == 128) {
								if (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE
										|| keyCode == KeyEvent.KEYCODE_SEARCH
										|| keyCode == KeyEvent.KEYCODE_BACK
										|| keyCode == KeyEvent.KEYCODE_MENU) {
									return true;
								}
							}
							return false;
						}
					});

			dialog = tDialogTerritory;
			break;

		case DIALOG_ULP:
			HtcProgressDialog tDialogULP = new HtcProgressDialog(mActivity);
			tDialogULP.setCancelable(false);
			tDialogULP.setIndeterminate(true);
			tDialogULP.setMessage(mContext.getResources().getString(
					R.string.loading_licenses_info));
			tDialogULP
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN
									|| event.getAction() == 128) {
								if (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE
										|| keyCode == KeyEvent.KEYCODE_SEARCH
										|| keyCode == KeyEvent.KEYCODE_BACK
										|| keyCode == KeyEvent.KEYCODE_MENU) {
									return true;
								}
							}
							return false;
						}
					});

			dialog = tDialogULP;
			break;

		case DIALOG_SWITCH_TERRITORY:

			// The new territory name fills both format arguments of the description.
			Dialog alertDialog = new HtcAlertDialog.Builder(mActivity)
					.setTitle(mContext.getString(R.string.territory_deleted))
					.setMessage(
							Html.fromHtml(mContext.getString(
									R.string.change_territory_desc,
									getNewTerritoryName(),
									getNewTerritoryName())))
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									forceChangeRegion();
								}
							})
					/* leaving the dialog by key also switches the territory */
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN
									|| event.getAction() == 128) {
								if (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE
										|| keyCode == KeyEvent.KEYCODE_SEARCH
										|| keyCode == KeyEvent.KEYCODE_BACK
										|| keyCode == KeyEvent.KEYCODE_MENU) {
									forceChangeRegion();
									return true;
								}
							}
							return false;
						}
					}).create();

			dialog = alertDialog;
			break;

		default:
			CommonUtils.Log.e(TAG, "No dialog found");
		}

		return dialog;
	}

	/**
	 * Dismisses a registered dialog only while it is showing; nothing happens once the activity is
	 * gone or finishing.
	 */
	private void dismissDialog(int id) {
		if (mActivity == null || mActivity.isFinishing())
			return;
		Dialog dialog = registryDialog.get(id);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Walks every registered id, including the switch dialog's.
	 */
	private void dismissAllDialog() {
		for (int id : registryDialog.keySet()) {
			dismissDialog(id);
		}
	}

	private enum CurrentTask {
		GET_APP_SETTINGS, GET_TERRITORY, GET_ULPS
	}

	/**
	 * NOACC_TO_HAVEACC marks an account appearing between two status checks; SWITCH_TERRITORY
	 * marks a territory change in progress.
	 */
	private enum Status {
		STATUS_NONE, STATUS_NOACC, STATUS_HAVEACC, STATUS_NOACC_TO_HAVEACC, STATUS_SWITCH_TERRITORY
	}

}
