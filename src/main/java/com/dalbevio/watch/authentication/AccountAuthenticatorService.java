/*
 * Bound service handing the system an AccountAuthenticator's binder; the authenticator is built in
 * onCreate, which runs before onBind, so onBind always has one to return.
 */
package com.dalbevio.watch.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account authenticator of type com.dalbevio.watch.auth to the system.
 */
public class AccountAuthenticatorService extends Service {

	private AccountAuthenticator mAuthenticator = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mAuthenticator = new AccountAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}
}
