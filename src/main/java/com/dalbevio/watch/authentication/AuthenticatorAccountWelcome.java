/*
 * Opens the sign-in or the create-account screen for a result, passing each this screen's
 * arguments. When that screen returns RESULT_OK, its data is handed on as this activity's result
 * and the activity finishes. Any other result leaves the welcome page in place.
 */
package com.dalbevio.watch.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.AuthenticatorAccountCreateAct;
import com.dalbevio.watch.activity.AuthenticatorAccountSignInAct;
import com.dalbevio.watch.model.BaseFgmHelper;

/**
 * Welcome page for a user without an account on the device: sign in or create an account. The
 * result of either screen becomes this screen's result.
 */
public class AuthenticatorAccountWelcome extends BaseFgmHelper {

	private static final int REQUEST_ACCOUNT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.authenticatoraccountwelcome, container, false);
		root.findViewById(R.id.auth_button_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(AuthenticatorAccountSignInAct.class);
			}
		});
		root.findViewById(R.id.auth_button_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(AuthenticatorAccountCreateAct.class);
			}
		});
		return root;
	}

	private void open(Class<? extends Activity> screen) {
		Intent intent = new Intent(getActivity(), screen);
		intent.putExtras(getArguments());
		startActivityForResult(intent, REQUEST_ACCOUNT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both screens share REQUEST_ACCOUNT, so success on either ends this page the same way;
		// the getActivity check skips results that arrive while detached.
		if (requestCode == REQUEST_ACCOUNT && resultCode == Activity.RESULT_OK && getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}
}
