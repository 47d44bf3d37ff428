/*
 * Declares account operations such as login, registration, confirmation and password or ID resets.
 * Each takes the user's details plus an Android Context and returns an AuthenticationResponse, and
 * a listener can be registered for callbacks.
 */
package com.dalbevio.sdjcore.interfaces;

import android.content.Context;

public interface AuthenticationEngine {
	AuthenticationResponse login(String username, String password, Context context);

	void setOnAuthenticationengineListener(AuthenticationEngineProviderListener listener);

	AuthenticationResponse register(String username, String password, Context context);

	AuthenticationResponse confirm(String username, String confirmCode, Context context);


	AuthenticationResponse resetID(String name, String oldPin, String newPin, Context context);

	AuthenticationResponse reset_password(String username, String emailOrSms, String newPassword, Context context);

	/**
	 * Unlike the other credential calls, this one also takes a login token alongside the old and
	 * new passwords.
	 */
	AuthenticationResponse change_password(String username, String oldPassword, String newPassword,
												  String loginToken, Context c);

	AuthenticationResponse authToken(String loginToken, Context c);


}
