/*
 * Keeps the engine's single local Token in memory and mirrors its value, expiry times and a
 * password hash in a private SharedPreferences file, so a token survives restarts. The constructor
 * reloads any stored token and add() writes a new one. check, remove and removeAll act on the
 * in-memory token first, then hand off to protected hooks that subclasses override to manage extra
 * tokens. An optional task started by startCleanup wakes every 30 seconds, drops the token once it
 * has expired and calls checkAdditionalTokenExpired. The stored token value passes through an
 * encryption helper keyed on the subscriber and device identifiers.
 */
package com.dalbevio.engine.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.dalbevio.engine.Token;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.interfaces.IToken;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;

/**
 * Manages the tokens stored by the engine.
 *
 */
class SecurityManager implements IToken
{
	/**
	 * Task that is used as a co-operating cancellable cleanup manager
	 */
	private AsyncTask<Void, Void, Void> cleanupTask;
	/**
	 * context is used for method calls to and from the secure shared preference
	 */
	protected Context context;

	protected final String PREFERENCES_NAME = "securityPrefs";

	private final String KEY_PASSWORD_HASH = "password_hash";

	private final String PREFERENCE_KEY_TOKEN = "longLivedToken";

	private final String PREFERENCE_KEY_TOKEN_EXPIRES = "longLivedTokenExpires";

	private final String PREFERENCE_KEY_LOCAL_TOKEN_EXPIRES = "localTokenExpires";

	/**
	 * Pause between cleanup passes, so an expiry is noticed up to 30 seconds late and cancellation
	 * takes effect at the next wake-up or interrupt.
	 */
	private final int CLEANUP_SLEEP_TIME = 30000; // 30 secs

	/**
	 * Length of the sliding local timeout, 20 × 60 × 1000 = 1,200,000 ms, applied by
	 * resetTokenTimeout and resetTokenExpires.
	 */
	private final int LOCAL_TOKEN_EXPIRY_TIME = 1200000; // 20 mins

	/**
	 * Holds a local token that can be used to identify the user between requests
	 */
	private Token token;

	/**
	 * Construct a security manager
	 * @param context 
	 */
	public SecurityManager(Context context)
	{
		this.context = context;

		// Retrieve existing token on construction
		String tokenValue = null;

		// An InvalidTokenException from decryption is swallowed and leaves no token, so a stored
		// value that cannot be read behaves like no stored value.
		try
		{
			tokenValue = getToken();
		}
		catch (InvalidTokenException e)
		{
			// do nothing here, an invalid token is not a failure case
		}

		if (tokenValue != null)
		{
			// Restores both expiry values from preferences; each getter returns -1 for a value
			// that was never stored.
			token = new Token(tokenValue, getTokenExpires(), getTokenLocalExpires());
		}
	}

	/**
	 * Periodically removes the expired token until cancelled
	 */
	private class masterCleanupTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{

			while (!isCancelled())
			{
				//Check long token has expired
				Token current = token;
				// The field is read into a local first, so the expiry test and the removal act on
				// the same instance even if the field changes meanwhile.
				if (current != null && current.hasExpired())
				{
					remove(current);
				}

				//Check any additional tokens (overrides)
				checkAdditionalTokenExpired();

				try
				{
					Thread.sleep(CLEANUP_SLEEP_TIME);
				}
				catch (InterruptedException e)
				{
					// An interrupt from cancel(true) lands here and is only logged; the loop then
					// sees isCancelled and exits.
					Log.v(this, "doInBackground = " + e.getMessage(), e);
				}
			}

			return null;
		}
	}

	/**
	 * Starts a thread that will continously check the token has expired
	 * This will also call the checkAdditionalTokenExpired method so something else can piggy back of it.
	 */
	public void startCleanup()
	{
		// Runs on the shared thread pool rather than the default serial executor, so this endless
		// loop does not hold up other AsyncTasks.
		cleanupTask = new masterCleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Stops the thread that is continously checking the token has expired. This should end the cleanup task
	 * w/in the CLEANUP_SLEEP_TIME milliseconds (allowing for for cleanup)
	 */
	public void stopCleanup()
	{
		// Passing true interrupts the sleep, so the loop ends promptly instead of waiting out the
		// 30 seconds.
		cleanupTask.cancel(true);
	}

	/**
	 * Continously called from the master cleanup task in order to check for the expiry
	 * of any additional external/child tokens.
	 * For this method to be called startCleanup() needs to be called.
	 */
	protected void checkAdditionalTokenExpired()
	{
		//This can be overriden from a child class
	}

	/**
	 * Reset the token timeout
	 */
	public void resetTokenTimeout()
	{
		// Restarts the local timeout in memory only; unlike resetTokenExpires, it does not store
		// the new value.
		token.setLocalTimeOut(LOCAL_TOKEN_EXPIRY_TIME);
	}

	/**
	 * Checks whether a token is being managed and equals token.
	 * @param token the token to check
	 * @return true if equal, false otherwise
	 */
	public final boolean check(Token token)
	{
		boolean result = false;

		if (this.token != null && this.token.equals(token))
		{
			result = true;
		}

		// Subclass tokens are consulted only when the managed token does not match, including when
		// no token is held.
		if (!result)
		{
			result = checkAdditional(token);
		}

		return result;
	}

	/**
	 * Checks any additional tokens that may have been appended by a concrete implementation.
	 * @param token the token to check
	 * @return true if equal, false otherwise
	 */
	protected boolean checkAdditional(Token token)
	{
		return false;
	}

	/**
	 * Removes a token managed by this manager.
	 * @param token the token to remove
	 * @return true if the token is managed here, otherwise the result of removeAdditional
	 */
	public final boolean remove(Token token)
	{
		if (this.token != null && this.token.equals(token))
		{
			this.token = null;
			return true;
		}
		else
		{
			// Falls back to the subclass hook when no token is held or it differs from the one
			// given.
			return removeAdditional(token);
		}
	}

	/**
	 * Removes a token managed by this manager.
	 * @param token the token to remove
	 * @return true if removed, false otherwise
	 */
	protected boolean removeAdditional(Token token)
	{
		return false;
	}

	/**
	 * Removes all managed tokens.
	 */
	public final void removeAll()
	{
		// Clears only the in-memory token; stored preference values stay, and clearToken removes
		// the stored token value separately.
		token = null;
		removeAllAdditional();
	}

	/**
	 * Additional clean up called via removeAll
	 * */
	protected void removeAllAdditional()
	{
	}

	@Override
	public String getTokenValue()
	{
		String result = null;

		if (token == null)
		{
			result = null;
		}
		else
		{
			result = token.getTokenString();
			// A present token whose string is null is reported as an empty string, so null here
			// always means no token is held.
			if (result == null)
			{
				result = "";
			}
		}

		return result;
	}

	@Override
	public String getIdentifierValue()
	{
		return null;
	}

	/**
	 * Once called the token is no longer valid and can't be used to authenticate
	 */
	@Override
	public void invalidateToken()
	{
		//nothing to do here
	}

	@Override
	public boolean isInTransactionalWindow()
	{

		// If the token is set to be currently in the transactional window then
		// this won't be reset until till the local token expires.
		if (!token.hasExpired())
		{
			resetTokenExpires();
		}

		return !token.hasExpired();
	}

	@Override
	public boolean isTokenPresent()
	{
		return token != null;
	}

	/**
	 * Check a given password against the security stored MD5 password
	 * @return true if correct, else false
	 */
	public boolean checkPasswordHash(String passwordHash)
	{
		String securityPassword = getPassword();
		// Plain string equality on the stored hash; returns false when no hash was stored.
		return securityPassword != null && securityPassword.equals(passwordHash);
	}

	/**
	 * Check a given password against the security stored MD5 password
	 * @param password password
	 * @return true if correct, else false
	 */
	public boolean checkPassword(String password)
	{
		// Hashes first, so callers pass plain text here but an already-hashed value to
		// checkPasswordHash.
		String passwordHash = hashPassword(password);
		return checkPasswordHash(passwordHash);
	}

	/**
	 * Adds a token and keeps the managers user in sync with the engines.
	 * @param tokenValue the token to be added
	 * @param expires expires
	 * @param password password
	 */
	public void add(String tokenValue, long expires, String password)
	{
		// Order matters: the in-memory token must exist before resetTokenTimeout runs, and its
		// local timeout is read afterwards so the stored value matches the reset one.
		token = new Token(tokenValue, expires);

		setToken(tokenValue);
		setTokenExpires(expires);
		setPasswordHash(password);
		resetTokenTimeout();
		setTokenLocalExpires(token.getLocalTimeout());
	}

	/**
	 * Returns the string hash of the supplied password.
	 * @param password the password to hash
	 * @return the hashed password
	 */
	public String hashPassword(String password)
	{
		return MiscUtils.getMd5Hash(password);
	}

	/**
	 * Returns the current password hash. Implemented in order to be 100% certain we
	 * are the provider of the hashing algorithm.
	 * @return the stored password
	 */
	public String getCurrentPasswordHash()
	{
		return getPassword();
	}

	/**
	 * Stores the password hash
	 *
	 * @param passwordHash
	 */
	private final void setPasswordHash(String passwordHash)
	{

		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(KEY_PASSWORD_HASH, passwordHash);
		editor.apply();

	}

	private String getPassword()
	{
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(this, " PASSWORD HASH IS SET = " + (mPrefs.getString(KEY_PASSWORD_HASH, null) != null));
		// Null when no hash has been stored.
		return mPrefs.getString(KEY_PASSWORD_HASH, null);
	}

	/**
	 * Stores long lived token into preference store. This long lived token is encrypted with the
	 * device_id so it is no use if copied to another device.
	 */
	public final void setToken(String longLivedToken)
	{
		//Encrypt token first
		String encryptedToken = null;
		String deviceId = getDeviceId();
		try
		{
			// If encryption throws, the error is only logged and null is written under the token
			// key, which SharedPreferences treats as removing that key.
			encryptedToken = com.dalbevio.engine.utils.MiscUtils.encryptString(deviceId, longLivedToken);
		}
		catch (InvalidTokenException e)
		{
			Log.e(this, "setToken - " + e.getMessage(), e);
		}

		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(PREFERENCE_KEY_TOKEN, encryptedToken);
		editor.apply();
	}

	private String getDeviceId()
	{
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Joins the subscriber id and device id into one key string, so a change to either gives a
		// different key.
		return mTelephonyMgr.getSubscriberId() + mTelephonyMgr.getDeviceId();
	}

	/**
	 * Clears the LongLivedToken
	 */
	public final void clearToken()
	{
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		// Removes only the stored token value; the expiry entries and the in-memory token remain.
		editor.remove(PREFERENCE_KEY_TOKEN);
		editor.apply();
	}

	/**
	 * Gets the currently stored LongLivedToken
	 * @return the token stored
	 */
	public final String getToken() throws InvalidTokenException
	{
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String encryptedToken = mPrefs.getString(PREFERENCE_KEY_TOKEN, null);
		String deviceId = getDeviceId();

		//Decrypt token
		String token;
		// Returns null when nothing is stored; a failure inside decryptString propagates to the
		// caller as InvalidTokenException.
		if (encryptedToken != null && deviceId != null)
		{
			token = com.dalbevio.engine.utils.MiscUtils.decryptString(deviceId, encryptedToken);
		}
		else
		{
			token = null;
		}
		return token;
	}

	/**
	 * Reset the token timeout
	 */
	public final void resetTokenExpires()
	{
		// Does nothing when no token is held; otherwise it restarts the 20-minute local timeout
		// and stores the new expiry.
		if (token != null)
		{
			token.setLocalTimeOut(LOCAL_TOKEN_EXPIRY_TIME);
			setTokenLocalExpires(token.getLocalTimeout());
		}
	}

	/**
	 * Store sets the expire date time
	 * @param expires expires
	 */
	public final void setTokenExpires(long expires)
	{
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		Log.d(this, "Storing LongLivedTokenExpires = " + expires);
		editor.putLong(PREFERENCE_KEY_TOKEN_EXPIRES, expires);
		editor.apply();
	}

	/**
	 * Retrieves the LongLivedTokenExpires
	 * @return the token stored
	 */
	public final long getTokenExpires()
	{
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(this, " LongLivedTokenExpires IS = " + mPrefs.getLong(PREFERENCE_KEY_TOKEN_EXPIRES, 0));
		// Returns -1 when no expiry has been stored.
		return mPrefs.getLong(PREFERENCE_KEY_TOKEN_EXPIRES, -1);
	}

	/**
	 * Store sets the Local Token expire date time
	 * @param expires expires
	 */
	public final void setTokenLocalExpires(long expires)
	{
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		Log.d(this, "Storing LocalTokenExpires = " + expires);
		editor.putLong(PREFERENCE_KEY_LOCAL_TOKEN_EXPIRES, expires);
		editor.apply();
	}

	/**
	 * Retrieves the LocalTokenExpires
	 * @return the token stored
	 */
	public final long getTokenLocalExpires()
	{
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Log.d(this, " LocalTokenExpires IS = " + mPrefs.getLong(PREFERENCE_KEY_LOCAL_TOKEN_EXPIRES, 0));
		// Returns -1 when no local expiry has been stored.
		return mPrefs.getLong(PREFERENCE_KEY_LOCAL_TOKEN_EXPIRES, -1);
	}

}
