/*
 * Supplies token operations through Android's AccountManager, always using the first account of a
 * fixed account type. Token fetches and credential confirmations start an AccountManager request
 * and block the calling thread on its future for up to mAuthTimeout. Cancellation, authenticator
 * and I/O failures are logged and turned into a null bundle, which callers treat as a plain false
 * or null. Exceptions are thrown only when a bundle arrives but reports failure, with that bundle
 * attached. getServerUri reads a key/value content provider separately from the account calls.
 */
package com.dalbevio.engine.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.interfaces.IToken;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.sdjcore.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SSOAuthenticator implements IToken {

	private static final String LOG_TAG = SSOAuthenticator.class
			.getSimpleName();

	private static final String ACCOUNT_TYPE = "com.htc.cs";
	private static final String AUTHTOKEN_TYPE = "default";

	/**
	 * Key under which the configured validation period goes into the confirmCredentials options.
	 */
	private static final String KEY_VALIDATION_PERIOD = "validationPeriod";
	private static final String KEY_SERVER_URI = "serverUri";
	private static final TimeUnit AUTH_TIMEUNIT = TimeUnit.MILLISECONDS;

	private final long mAuthTimeout;

	private AccountManager mAccountManager;
    private Context mContext;
	/**
	 * 
	 * @param timeoutInMillis
	 *            Timeout of the authentication request, if equal or less than
	 *            0, a timeout of 30 seconds is used.
	 */
	public SSOAuthenticator(Context context, long timeoutInMillis) {
		
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
        mContext = context;
		mAccountManager = AccountManager.get(context);
		if (mAccountManager == null) {
			throw new NullPointerException("AccountManager instance is null");
		}

		// For example 0 or -5 gives 30000 ms, while 5000 is kept.
		mAuthTimeout = (timeoutInMillis <= 0) ? 30000L
				: timeoutInMillis;

	}

	/**
	 * Only the first account returned is used; others are ignored, and null means no account of
	 * this type exists.
	 */
	private Account getAccount() {

		Account account = null;
		
		Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
		if (accounts != null && accounts.length > 0) {
			account = accounts[0];			
		}
		
		return account;
	}
	
	@Override
	public String getIdentifierValue() {
		
		Account account = getAccount();
		
		return (account != null) ? account.name : null;

	}
	
	private Bundle getAuthToken() {

		Bundle bundle = null;
		
		Account account = getAccount();
		if (account != null) {
			try {
				// notifyAuthFailure is false and no activity, callback or handler is given, so the
				// result is collected only through the blocking getResult below.
				AccountManagerFuture<Bundle> future = mAccountManager
						.getAuthToken(account, AUTHTOKEN_TYPE, null, false,
								null, null);
				// A timeout surfaces as OperationCanceledException and so yields a null bundle.
				bundle = future.getResult(mAuthTimeout, AUTH_TIMEUNIT);
			} catch (OperationCanceledException e) {
				Log.w(this, e.getMessage(), e);
			} catch (AuthenticatorException e) {
				Log.w(this, e.getMessage(), e);
			} catch (IOException e) {
				Log.w(this, e.getMessage(), e);
			}
			
		}
		
		return bundle;
	}
	
	
	/**
	 * A missing or unparsable setting falls back to 0 through the catch, logged only at debug
	 * level.
	 */
	private long getCredentialExpireTime() {
	    long expireTime = 0;
	    try {
	        expireTime = Long.parseLong(Configuration.getConfiguration(mContext).getSettingValue("CREDENTIAL_EXPIRE_TIME"));
	    } catch (Exception e) {
	        Log.d(this,e.getMessage());
        }
		return expireTime;
	}

	private Bundle confirmCredentials() {


		Bundle bundle = null;
		
		Account account = getAccount();
		if (account != null) {

			Bundle options = new Bundle();
			options.putLong(KEY_VALIDATION_PERIOD,
					getCredentialExpireTime());

			AccountManagerFuture<Bundle> future = null;
			try {

				
				future = mAccountManager.confirmCredentials(account,
						options, null, null, null);
				if (future != null) {
					bundle = future.getResult(mAuthTimeout, AUTH_TIMEUNIT);
				}
				
			} catch (OperationCanceledException e) {
				Log.w(LOG_TAG, e.getMessage(), e);
			} catch (AuthenticatorException e) {
				Log.w(LOG_TAG, e.getMessage(), e);
			} catch (IOException e) {
				Log.w(LOG_TAG, e.getMessage(), e);
			}
		}
		
		return bundle;

	}

	@Override
	public String getTokenValue() {
		
		String token = null;

		Bundle bundle = getAuthToken();
		if (bundle != null) {
			token = bundle
					.getString(AccountManager.KEY_AUTHTOKEN, null);
		}
		
		// Null here covers no account, a failed request, or a bundle without an auth token.
		if(token == null) {
			Log.w(LOG_TAG, "Get null token from Identity module");
		}
		
		return token;
	}

	@Override
	public boolean isInTransactionalWindow()
			throws CredentialConfirmationException {
		
		boolean isCredentialComfirmed = false;
		
		// Three outcomes: a null bundle returns false, a bundle whose boolean result is false or
		// absent throws with the bundle attached, and otherwise true.
		Bundle bundle = confirmCredentials();
		
		if(bundle == null) {
			isCredentialComfirmed = false;
		} else if(bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT) == false) { 
			
			CredentialConfirmationException exception = new CredentialConfirmationException();
			exception.setExtra(bundle);
			throw exception;
			
		} else {
			isCredentialComfirmed = true;
		}

		return isCredentialComfirmed;
	}

	@Override
	public boolean isTokenPresent() throws TokenNotPresentException {
		
		boolean isTokenPrsent = false;
		// A null bundle returns false, a bundle without an auth token throws with the bundle
		// attached, and otherwise true.
		Bundle bundle = getAuthToken();
		
		if(bundle == null) {
			isTokenPrsent = false;
		} else if(bundle.getString(AccountManager.KEY_AUTHTOKEN, null) == null) {
			
			TokenNotPresentException exception = new TokenNotPresentException();
			exception.setExtra(bundle);
			throw exception;
			
		} else {
			
			isTokenPrsent = true;
		}
		
		return isTokenPrsent;

	}

	@Override
	public void invalidateToken() {
		
		// Fetches the current token with a full blocking getAuthToken request before invalidating
		// it; if that fetch fails, null is passed.
		mAccountManager
				.invalidateAuthToken(ACCOUNT_TYPE, getTokenValue());

	}

	/**
	 * Returns the value of the first row whose key equals serverUri ignoring case, or null when
	 * the query yields no cursor or no row matches; a missing key or value column throws
	 * IllegalArgumentException to the caller.
	 */
	public String getServerUri() {
		String serverUri = null;

		Cursor cursor = null;
		try {

			String uriString = "content://com.htc.cs.identity.providers/userdata";
			Uri uri = Uri.parse(uriString);
			String[] projection = { "key", "value" };
			cursor = mContext.getContentResolver().query(uri, projection, null, null,
					null);

			if (cursor != null) {

				final int keyColumnIndex = cursor.getColumnIndexOrThrow("key");
				final int valueColumnIndex = cursor
						.getColumnIndexOrThrow("value");

				String key = null;

				while (cursor.moveToNext()) {
					key = cursor.getString(keyColumnIndex);
					if (KEY_SERVER_URI.equalsIgnoreCase(key)) {
						serverUri = cursor.getString(valueColumnIndex);
						break;
					}
				}

			}

		} finally {
			// Closing in finally releases the cursor even when a column lookup throws; errors from
			// close are swallowed.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		Log.d(this, "getServerUri:" + serverUri);
		return serverUri;

	}

}
