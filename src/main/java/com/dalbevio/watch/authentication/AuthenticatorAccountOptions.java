/*
 * Offers to sign in again as the account named in the arguments, or to create an account; each
 * screen is opened for a result with REQUEST_ACCOUNT. Sign-in gets all of this screen's arguments,
 * while account creation gets none. When either returns RESULT_OK, its data becomes this
 * activity's result and the activity finishes. Any other result leaves this screen open.
 */
package com.dalbevio.watch.authentication;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.AuthenticatorAccountCreateAct;
import com.dalbevio.watch.activity.AuthenticatorAccountSignInAct;
import com.dalbevio.watch.model.BaseFgmHelper;

/**
 * Shown when the store needs the user's credentials again: sign in with the known account (the
 * caller's extras go to the sign-in screen, so a confirmation stays a confirmation) or create
 * another account. The result of either screen becomes this screen's result.
 */
public class AuthenticatorAccountOptions extends BaseFgmHelper {

	private static final int REQUEST_ACCOUNT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.authenticatoraccountoptions, container, false);
		// The name comes from the app's own username extra, falling back to
		// AccountManager.KEY_ACCOUNT_NAME; with neither, the label is set to null and shows
		// nothing.
		String userName = getArguments().getString("com.dalbevio.watch.auth.ACCOUNT_USERNAME");
		if (userName == null) {
			userName = getArguments().getString(AccountManager.KEY_ACCOUNT_NAME);
		}
		((TextView) root.findViewById(R.id.login_activity_confirm_username)).setText(userName);

		root.findViewById(R.id.auth_button_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AuthenticatorAccountSignInAct.class);
				intent.putExtras(getArguments());
				startActivityForResult(intent, REQUEST_ACCOUNT);
			}
		});
		root.findViewById(R.id.auth_button_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), AuthenticatorAccountCreateAct.class), REQUEST_ACCOUNT);
			}
		});
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The getActivity check skips a result delivered while the fragment is detached.
		if (requestCode == REQUEST_ACCOUNT && resultCode == Activity.RESULT_OK && getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}
}
