/*
 * Answers the account manager either with a result bundle or with a KEY_INTENT bundle built by
 * open, which makes the framework start one of the app's screens and passes the response so that
 * screen can report back. Tokens come from WatchAuthenticator, which holds one user's identifier
 * and token; the held token is returned only for the account whose name matches that identifier.
 */
package com.dalbevio.watch.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.watch.R;
import com.dalbevio.watch.activity.AuthenticatorAccountSignInAct;
import com.dalbevio.watch.activity.AuthenticatorAccountWelcomeAct;

/**
 * The system's authenticator for accounts of type com.dalbevio.watch.auth. Adding an account leads
 * to the welcome screen (sign in or create), and is refused while one exists; confirming or updating
 * its credentials, and a token the app does not hold lead to the sign-in screen; a held token is
 * handed out directly.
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
		// One account of this type is allowed; the check counts the accounts already registered
		// with the system.
		if (AccountManager.get(mContext).getAccountsByType(accountType).length > 0) {
			final String message = mContext.getString(R.string.account_mgr_add_second_account_warning_msg);
			// The authenticator may be called off the main thread, and a Toast needs a looper, so
			// it is posted to the main one.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}
			});
			Bundle result = new Bundle();
			// An error bundle ends the request instead of starting a screen; the message reaches
			// the caller too.
			result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
			result.putString(AccountManager.KEY_ERROR_MESSAGE, message);
			return result;
		}
		return open(AuthenticatorAccountWelcomeAct.class, response, null, "com.dalbevio.watch.auth.PARAM_FROM_ACCMGR");
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return open(AuthenticatorAccountSignInAct.class, response, account.name, "com.dalbevio.watch.auth.PARAM_CONFIRMUSER");
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		WatchAuthenticator authenticator = WatchAuthenticator.getInstance(mContext);
		// Both a name match and a present token are needed; otherwise the sign-in screen opens
		// with the response so it can answer later.
		if (account.name.equals(authenticator.getIdentifierValue()) && authenticator.isTokenPresent()) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, authenticator.getTokenValue());
			return result;
		}
		return open(AuthenticatorAccountSignInAct.class, response, account.name, "com.dalbevio.watch.auth.PARAM_GET_AUTH_TOKEN");
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return open(AuthenticatorAccountSignInAct.class, response, account.name, "com.dalbevio.watch.auth.PARAM_UPDATECREDENTIALS");
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Property editing is not offered; any call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle result = new Bundle();
		// No feature is reported as supported, whatever is asked.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	/** The given screen (sign-in or welcome) for the account (null for a new one), with the given flag set. */
	private Bundle open(Class<?> screen, AccountAuthenticatorResponse response, String userName, String flag) {
		Intent intent = new Intent(mContext, screen);
		// The response lets the started screen return its result to the account manager's caller.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("com.dalbevio.watch.auth.ACCOUNT_USERNAME", userName);
		// Each flow sets its own boolean extra, which tells the screen why it was opened.
		intent.putExtra(flag, true);
		Bundle result = new Bundle();
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}
}
