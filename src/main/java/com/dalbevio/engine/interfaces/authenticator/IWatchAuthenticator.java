/*
 * Manages the stored watch account. It adds or updates the account with an email, an auth token
 * and a local timeout offset, resets the account or only its local timeout, and checks a password
 * hash.
 */
package com.dalbevio.engine.interfaces.authenticator;

public interface IWatchAuthenticator
{
	// Account type and authenticator token types
	public static final String KEY_AUTH_ACCOUNT_TYPE = "com.dalbevio.watch.auth";
	public static final String KEY_AUTH_TOKEN = "auth_token";
	public static final String KEY_AUTH_LOCAL_TIMEOUT = "local_timeout";
	public static final String KEY_AUTH_SERVER_TIMEOUT = "server_timeout";

	/**
	 * Adding reports success as a boolean, while setAccount returns nothing.
	 */
	public abstract boolean addAccount(String email, String password, long localTimeoutOffset, String authToken);

	public abstract void setAccount(String authToken, long localTimeoutOffset, String email);

	public abstract void resetAccount();

	public abstract void resetLocalTokenTimeout();

	public abstract boolean checkPasswordHash(String passwordHash);

}
