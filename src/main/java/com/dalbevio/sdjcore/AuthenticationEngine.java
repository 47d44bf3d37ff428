/*
 * Sends authentication requests out to an ordered list of providers and gathers their callbacks
 * into one listener. Each request method asks the providers in the order they were added and
 * returns the first non-null response. If every provider returns null, or none has been added, it
 * returns null. Each provider gets its own forwarding listener, which reads the engine's current
 * listener when a callback fires and drops the event while that listener is null.
 */
package com.dalbevio.sdjcore;

import android.content.Context;

import com.dalbevio.sdjcore.interfaces.AuthenticationEngineProviderListener;
import com.dalbevio.sdjcore.interfaces.AuthenticationResponse;
import com.dalbevio.sdjcore.interfaces.AuthenticatorEngineProvider;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationEngine implements com.dalbevio.sdjcore.interfaces.AuthenticationEngine {
	/**
	 * The list order is the order in which the request methods try providers; add does not check
	 * for duplicates, so one provider can appear twice.
	 */
	private List<AuthenticatorEngineProvider> mAuthenticationProviders = new ArrayList<AuthenticatorEngineProvider>();
	/**
	 * May be null; every forwarder checks it before each call.
	 */
	private AuthenticationEngineProviderListener mAuthenticationEngineProviderListener;

	/**
	 * Wires the forwarder before storing the provider, even when no engine listener is set yet, so
	 * events raised later reach a listener assigned afterwards. For an ArrayList, add always
	 * returns true.
	 */
	public boolean addAuthenticationProvider(AuthenticatorEngineProvider ae) {
		assignEngineProviderListener(ae);
		return mAuthenticationProviders.add(ae);
	}

	/**
	 * Removes only the first equal entry, so a provider added twice stays in the list once;
	 * returns false when the provider is absent.
	 */
	public boolean removeAuthenticationProvider(AuthenticatorEngineProvider ae) {
		return (mAuthenticationProviders.contains(ae)) ? mAuthenticationProviders
				.remove(ae) : false;
	}

	/**
	 * The listener is stored first, so the rewiring step below sees it; passing null stores null
	 * and skips the rewiring.
	 */
	@Override
	public void setOnAuthenticationengineListener(
			AuthenticationEngineProviderListener engineProviderListener) {
		this.mAuthenticationEngineProviderListener = engineProviderListener;
		this.assignEngineProviderListeners();
	}

	/**
	 * Gives every provider already in the list a fresh forwarder; nothing happens while no engine
	 * listener is set.
	 */
	private void assignEngineProviderListeners() {
		if (mAuthenticationEngineProviderListener != null) {
			for (AuthenticatorEngineProvider ae : mAuthenticationProviders) {
				assignEngineProviderListener(ae);
			}
		}
	}

	/**
	 * The anonymous listener reads the engine's field rather than keeping a copy, so replacing the
	 * engine listener redirects all later callbacks from this provider.
	 */
	private void assignEngineProviderListener(
			AuthenticatorEngineProvider authenticatorEngineProvider) {
		authenticatorEngineProvider
				.setOnAuthenticationengineListener(new AuthenticationEngineProviderListener() {
					@Override
					public void onConfirmHandler(
							AuthenticationResponse authenticationResult) {
						if (mAuthenticationEngineProviderListener != null) {
							mAuthenticationEngineProviderListener
									.onConfirmHandler(authenticationResult);
						}
					}

					@Override
					public void onAuthTokenHandler(
							AuthenticationResponse authenticationResult) {
						if (mAuthenticationEngineProviderListener != null) {
							mAuthenticationEngineProviderListener
									.onAuthTokenHandler(authenticationResult);
						}
					}

					@Override
					public void onResetPasswordhandler(
							AuthenticationResponse authenticationResult) {
						if (mAuthenticationEngineProviderListener != null) {
							mAuthenticationEngineProviderListener
									.onResetPasswordhandler(authenticationResult);
						}
					}

					@Override
					public void onResetIdHandler(
							AuthenticationResponse authenticationResult) {
						if (mAuthenticationEngineProviderListener != null) {
							mAuthenticationEngineProviderListener
									.onResetIdHandler(authenticationResult);
						}
					}

					@Override
					public void onRegisterHandler(
							AuthenticationResponse authenticationResult) {
						if (mAuthenticationEngineProviderListener != null) {
							mAuthenticationEngineProviderListener
									.onRegisterHandler(authenticationResult);
						}
					}

					@Override
					public void onLoginHandler(
							AuthenticationResponse authenticationResult) {
						if (mAuthenticationEngineProviderListener != null) {
							mAuthenticationEngineProviderListener
									.onLoginHandler(authenticationResult);
						}
					}

					@Override
					public void onExceptionHandler(Exception exception) {
						if (mAuthenticationEngineProviderListener != null) {
							mAuthenticationEngineProviderListener
									.onExceptionHandler(exception);
						}
					}
				});
	}

	@Override
	public AuthenticationResponse register(String email, String password,
			Context context) {
		AuthenticationResponse resultAuthenticationResponse = null;
		// Example: with providers A then B, if A returns null and B returns a response, B's
		// response is returned and no provider after B is asked. An exception thrown by a provider
		// ends the loop and reaches the caller.
		for (AuthenticatorEngineProvider ae : mAuthenticationProviders) {
			resultAuthenticationResponse =  ae.register(email, password, context);
			if(resultAuthenticationResponse != null)
				break;
		}
		return resultAuthenticationResponse;
	}

	@Override
	public AuthenticationResponse login(String email, String password,
			Context context) {
		// Same first-non-null search as register, in list order.
		AuthenticationResponse resultAuthenticationResponse = null;
		for (AuthenticatorEngineProvider ae : mAuthenticationProviders) {
			resultAuthenticationResponse =  ae.login(email, password, context);
			if(resultAuthenticationResponse != null)
				break;
		}
		return resultAuthenticationResponse;
	}

	@Override
	public AuthenticationResponse authToken(String authToken, Context context) {
		AuthenticationResponse resultAuthenticationResponse = null;
		// Same first-non-null search; an empty list gives null.
		for (AuthenticatorEngineProvider ae : mAuthenticationProviders) {
			resultAuthenticationResponse = ae.authToken(authToken, context);
			if(resultAuthenticationResponse != null)
				break;
		}
		return resultAuthenticationResponse;
	}

	@Override
	public AuthenticationResponse confirm(String email, String password,
			Context context) {
		AuthenticationResponse resultAuthenticationResponse = null;
		for (AuthenticatorEngineProvider ae : mAuthenticationProviders) {
			resultAuthenticationResponse =  ae.confirm(email, password, context);
			if(resultAuthenticationResponse != null)
				break;
		}
		return resultAuthenticationResponse;
	}

	@Override
	public AuthenticationResponse reset_password(String email, String oldPassword,
			String newPassword, Context context) {
		AuthenticationResponse resultAuthenticationResponse = null;
		for (AuthenticatorEngineProvider ae : mAuthenticationProviders) {
			// Same search; all three credential arguments go unchanged to each provider tried.
			resultAuthenticationResponse =  ae.reset_password(email, oldPassword, newPassword, context);
			if(resultAuthenticationResponse != null)
				break;
		}
		return resultAuthenticationResponse;
	}

	@Override
	public AuthenticationResponse resetID(String email, String password,
			String newEmail, Context context) {
		AuthenticationResponse resultAuthenticationResponse = null;
		for (AuthenticatorEngineProvider ae : mAuthenticationProviders) {
			resultAuthenticationResponse =  ae.resetID(email, password, newEmail, context);
			if(resultAuthenticationResponse != null)
				break;
		}
		return resultAuthenticationResponse;
	}

	@Override
	public AuthenticationResponse change_password(String email,
			String oldPassword, String newPassword, String authToken, Context context) {
		AuthenticationResponse resultAuthenticationResponse = null;
		for (AuthenticatorEngineProvider ae : mAuthenticationProviders) {
			// Same first-non-null search; the auth token is passed along with the old and new
			// passwords to each provider tried.
			resultAuthenticationResponse =  ae.change_password(email, oldPassword, newPassword, authToken, context);
			if(resultAuthenticationResponse != null)
				break;
		}
		return resultAuthenticationResponse;
	}

}
