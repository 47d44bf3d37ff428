/*
 * Registration screen. On the button it checks the e-mail, a password of at least six characters,
 * a matching confirmation, the ticked terms and the network, in that order, and only then asks the
 * gateway to register. The gateway reports through localUiCallback. Before the task runs, the
 * callback shows a loading dialog. Afterwards it either records terms acceptance and opens the
 * sign-in screen with the new e-mail and the original arguments, forwarding that screen's result,
 * or it shows the service's error text. The callback does nothing once the fragment is detached.
 */
package com.dalbevio.watch.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.htc.widget.ActionBarText;
import com.htc.widget.HtcCheckBox;
import com.dalbevio.engine.utils.Constants.ServiceCallType;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.UICallbackBuilder.OnPostExecuteCallbackEvent;
import com.dalbevio.gateway.UICallbackBuilder.OnPreExecuteCallbackEvent;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.configuration.AccountPreferenceUtils;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.AuthenticatorAccountSignInAct;
import com.dalbevio.watch.model.MediaStoreFgmHelper;
import com.dalbevio.watch.utilities.CommonUtils;

/**
 * Screen which lets the user create an account with the sign-in service. Once it is created the
 * sign-in screen opens with the new e-mail filled in, and its result goes to this screen's caller.
 */
public class AuthenticatorAccountCreate extends MediaStoreFgmHelper {

	private View mRoot = null;
	private EditText mUserNameEditText = null;
	private EditText mPasswordEditText = null;
	private EditText mConfirmPasswordEditText = null;
	private HtcCheckBox mTermsCheckBox = null;

	/**
	 * Built once per fragment and handed to the gateway in goRegister. Both events check
	 * getActivity and isAttached first, because the task can end after the screen is gone.
	 */
	final UICallback localUiCallback = new UICallbackBuilder()
		.withOnPreExecuteCallbackEvent(new OnPreExecuteCallbackEvent() {
			@Override
			public void dispatch(ServiceCallType arg0) {
				if ((getActivity() != null) && (isAttached())) {
					customizeLoadingDialog(getString(R.string.auth_registering_account));
					showMyDialog(4);
				}
			}
		})
		.withOnPostExecuteCallbackEvent(new OnPostExecuteCallbackEvent() {
			@Override
			public void dispatch(ITaskResultSummary result) {
				// Cleared before the attached check, so the finished task is forgotten even when
				// its result is dropped.
				mCurrentTaskUUID = null;
				if ((getActivity() == null) || (!isAttached())) {
					return;
				}
				dismissMyDialog(4);
				if (result != null && result.getTaskResult() == TaskResult.NO_ERROR) {
					// Terms acceptance is recorded only after the service has created the account.
					AccountPreferenceUtils.setIsTermsCondsAccepted(mContext, true);
					Intent intent = new Intent(getActivity(), AuthenticatorAccountSignInAct.class);
					// The sign-in screen gets this screen's arguments plus the new e-mail, under
					// the same key AuthenticatorAccountOptions reads.
					intent.putExtras(getArguments());
					intent.putExtra("com.dalbevio.watch.auth.ACCOUNT_USERNAME", mUserNameEditText.getText().toString());
					// With FLAG_ACTIVITY_FORWARD_RESULT set and this activity finishing, the
					// sign-in screen's result goes straight to whoever started the create screen
					// for a result.
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
					getActivity().finish();
				} else if (result == null) {
					showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.error_create_account), false, null);
				} else {
					// The service's error code comes as the content of a GENERAL_ERROR.
					String errMsg = null;
					// Example: content "105" gives the already-existing-id text. Content that is
					// not a String, not a number, or an unlisted code falls back to
					// error_create_account.
					if (result.getContent() instanceof String) {
						errMsg = AuthenticationProviderResponse.getInstance(mContext).getErrorMsg((String) result.getContent());
					}
					showApropriateDialog(result.getTaskResult(), errMsg != null ? errMsg : getString(R.string.error_create_account), false, null);
				}
			}
		})
		.build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.authenticatoraccountcreate, container, false);
		mUserNameEditText = (EditText) mRoot.findViewById(R.id.login_activity_username);
		mPasswordEditText = (EditText) mRoot.findViewById(R.id.login_activity_password);
		mConfirmPasswordEditText = (EditText) mRoot.findViewById(R.id.login_activity_confirm_password);
		mTermsCheckBox = (HtcCheckBox) mRoot.findViewById(R.id.auth_read_termsandconditions);
		mRoot.findViewById(R.id.auth_button_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same checks as the sign-in screen, then the confirmation and the terms.
				if (!MiscUtils.isEmailValid(mUserNameEditText.getText().toString())) {
					showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.e_invalid_email), false, null);
				} else if (mPasswordEditText.getText().length() <= 5) {
					showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.e_short_password), false, null);
				} else if (!mPasswordEditText.getText().toString().equals(mConfirmPasswordEditText.getText().toString())) {
					showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.e_password_match), false, null);
				} else if (!mTermsCheckBox.isChecked()) {
					showApropriateDialog(TaskResult.GENERAL_ERROR, getString(R.string.e_terms_and_conditions), false, null);
				} else if (!CommonUtils.isNetworkAvailable(mContext)) {
					showApropriateDialog(TaskResult.NO_NETWORK_CONNECTION, false, null);
				} else {
					goRegister();
				}
			}
		});
		return mRoot;
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		if (m_AbContainer != null) {
			m_AbContainer.setBackUpEnabled(true);
			m_AbContainer.setBackUpOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mActivity.finish();
				}
			});
			ActionBarText actionBartxt = new ActionBarText(mContext);
			actionBartxt.setPrimaryText(R.string.auth_create_title);
			m_AbContainer.addLeftView(actionBartxt);
		}
	}

	private void goRegister() {
		try {
			// With no gateway proxy nothing starts and no dialog appears. An exception is only
			// printed, and the callback then never runs.
			if (getGatewayProxy() != null) {
				mCurrentTaskUUID = getGatewayProxy().register(mUserNameEditText.getText().toString(),
						mPasswordEditText.getText().toString(), localUiCallback, mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
