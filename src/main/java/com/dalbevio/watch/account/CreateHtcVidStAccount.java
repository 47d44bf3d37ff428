/*
 * Runs a short chain of asynchronous gateway calls through one shared callback: it makes sure
 * territory data is present, asks for the account details, and the callback picks the next step
 * from the task result. A NO_ACCOUNT answer sets mCreating and calls goContentAccount again, which
 * now sends the create call to the same callback; the flag keeps a second NO_ACCOUNT from starting
 * another round. The running call's task id is kept in mCurrentTaskUUID and cleared when it
 * completes.
 */
package com.dalbevio.watch.account;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.utils.Constants.ServiceCallType;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.UICallbackBuilder.OnPostExecuteCallbackEvent;
import com.dalbevio.gateway.UICallbackBuilder.OnPreExecuteCallbackEvent;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.watch.R;
import com.dalbevio.watch.model.MediaStoreFgmHelper;

/**
 * Sets up the signed-in user's video store account: asks the store for the account's details
 * and, when the store has no account for the user yet, creates one in the user's territory. The
 * screen finishes with RESULT_OK once the store account exists; an error is shown and the
 * screen finishes when the user closes it.
 */
public class CreateHtcVidStAccount extends MediaStoreFgmHelper {

	/**
	 * Set once the store reported no account; from then on goContentAccount creates instead of
	 * reading.
	 */
	private boolean mCreating = false;

	final UICallback localUiCallback = new UICallbackBuilder()
		.withOnPreExecuteCallbackEvent(new OnPreExecuteCallbackEvent() {
			@Override
			public void dispatch(ServiceCallType arg0) {
				// Callbacks may arrive after the fragment left its activity, so UI work is skipped
				// then.
				if ((getActivity() != null) && (isAttached())) {
					customizeLoadingDialog(getString(R.string.configuring_vidstore_acc));
					showMyDialog(4);
				}
			}
		})
		.withOnPostExecuteCallbackEvent(new OnPostExecuteCallbackEvent() {
			@Override
			public void dispatch(ITaskResultSummary result) {
				// Cleared before the attach check, so a finished task is no longer tracked even
				// when the screen is gone.
				mCurrentTaskUUID = null;
				if ((getActivity() == null) || (!isAttached())) {
					return;
				}
				dismissMyDialog(4);
				if (result != null && result.getTaskResult() == TaskResult.NO_ERROR) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else if (result != null && result.getTaskResult() == TaskResult.NO_ACCOUNT && !mCreating) {
					mCreating = true;
					goContentAccount();
				} else {
					String msg = result != null ? result.getMessageText() : null;
					// A null result is shown as a general error, and an empty server message falls
					// back to the generic create-account text.
					showApropriateDialog(result != null ? result.getTaskResult() : TaskResult.GENERAL_ERROR,
							msg != null && !msg.isEmpty() ? msg : getString(R.string.error_create_account), true, null);
				}
			}
		})
		.build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.configuring_vidstore_acc);
		return text;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A recreated fragment does not start the calls again.
		if (savedInstanceState == null) {
			// The store account belongs to a territory, which is fetched first when unknown.
			if (isTerritoryDataAvailable()) {
				goContentAccount();
			} else {
				fetchTerritory();
			}
		}
	}

	@Override
	protected void extendFetchTerritoryTaskComplete(ITaskResultSummary result) {
		dismissMyDialog(4);
		// Territory data is checked again rather than the result, so a fetch that brought no
		// usable data ends in the invalid-territory error.
		if (isTerritoryDataAvailable()) {
			goContentAccount();
		} else {
			showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.error_invalid_territory), true, null);
		}
	}

	/** Reads the store account's details, or creates the account once the store said it has none. */
	private void goContentAccount() {
		Account account = getActiveAccount();
		if (account == null) {
			showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.error_create_account), true, null);
			return;
		}
		ITerritory territory = PreferenceUtils.getTerritory(mContext);
		try {
			// Without a proxy no call is made; an exception from the call is printed and the
			// callback is not reached.
			if (getGatewayProxy() != null) {
				if (mCreating) {
					mCurrentTaskUUID = getGatewayProxy().createContentAccount(account.name, territory.getCode(), localUiCallback, mContext);
				} else {
					mCurrentTaskUUID = getGatewayProxy().getAccountDetails(account.name, territory.getCode(), localUiCallback, mContext);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
