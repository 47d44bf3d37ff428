/*
 * Callback interface whose handlers each receive an AuthenticationResponse for one kind of
 * authentication call, except the exception handler, which receives the Exception.
 */
package com.dalbevio.sdjcore.interfaces;

public interface AuthenticationEngineProviderListener{
	void onLoginHandler(AuthenticationResponse authResponseParams);
void onRegisterHandler(AuthenticationResponse authResponseParams);

	void onResetIdHandler(AuthenticationResponse authResponseParams);
	void onExceptionHandler(Exception e);

	void onConfirmHandler(AuthenticationResponse authResponse);

	void onResetPasswordhandler(AuthenticationResponse authResponse);

	void onAuthTokenHandler(AuthenticationResponse authResponse);
}
