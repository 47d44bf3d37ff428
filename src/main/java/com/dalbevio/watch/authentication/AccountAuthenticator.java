package com.dalbevio.watch.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.watch.activity.AuthenticatorAccountSignInAct;

/**
 * The system's authenticator for accounts of type com.dalbevio.watch.auth. Adding an account,
 * confirming or updating its credentials, and a token the app does not hold all lead to the
 * sign-in screen; a held token is handed out directly.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

	private final Context mContext;

	public AccountAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		return signIn(response, null, "com.dalbevio.watch.auth.PARAM_FROM_ACCMGR");
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return signIn(response, account.name, "com.dalbevio.watch.auth.PARAM_CONFIRMUSER");
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		WatchAuthenticator authenticator = WatchAuthenticator.getInstance(mContext);
		if (account.name.equals(authenticator.getIdentifierValue()) && authenticator.isTokenPresent()) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, authenticator.getTokenValue());
			return result;
		}
		return signIn(response, account.name, "com.dalbevio.watch.auth.PARAM_GET_AUTH_TOKEN");
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return signIn(response, account.name, "com.dalbevio.watch.auth.PARAM_UPDATECREDENTIALS");
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	/** The sign-in screen for the account (null for a new one), with the given flag set. */
	private Bundle signIn(AccountAuthenticatorResponse response, String userName, String flag) {
		Intent intent = new Intent(mContext, AuthenticatorAccountSignInAct.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("com.dalbevio.watch.auth.ACCOUNT_USERNAME", userName);
		intent.putExtra(flag, true);
		Bundle result = new Bundle();
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}
}
