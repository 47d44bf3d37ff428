/*
 * Maps the sign-in service's numeric error codes, given as strings, to localized messages through
 * one lazily created shared instance that holds the application context. Codes from different
 * operations can share a message: 101, 201, 401, 501, 601 and 701 all give the missing-id text. A
 * code that is not a number, or is not listed, yields null.
 */
package com.dalbevio.watch.authentication;

import android.content.Context;

import com.dalbevio.watch.R;

/**
 * Turns the error codes of the sign-in service (1xx register, 2xx login, 3xx token, 4xx confirm,
 * 5xx to 7xx password change and reset) into the text shown to the user.
 */
public class AuthenticationProviderResponse {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AuthenticationProviderResponse sInstance = null;

	private final Context mContext;

	private AuthenticationProviderResponse(Context context) {
		// The application context is kept instead of the caller's, so the shared instance does not
		// hold on to an activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so two threads calling it first cannot both build an instance; later calls
	 * return the same one whatever context they pass.
	 */
	public static synchronized AuthenticationProviderResponse getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AuthenticationProviderResponse(context);
		}
		return sInstance;
	}

	/**
	 * @return the text for the service's error code, or null for a code that is not a number or
	 *         not known, so that the caller shows its default text
	 */
	public String getErrorMsg(String code) {
		int id;
		try {
			// trim lets padded codes through: " 203 " parses to 203 and gives the invalid login or
			// password text. A null code throws NullPointerException and "abc" throws
			// NumberFormatException; both are caught and return null.
			id = Integer.parseInt(code.trim());
		} catch (Exception e) {
			return null;
		}
		int resId;
		switch (id) {
		case 101:
		case 201:
		case 401:
		case 501:
		case 601:
		case 701:
			resId = R.string.sdaauth_101_id_missing;
			break;
		case 102:
			resId = R.string.sdaauth_102_id_too_short;
			break;
		case 103:
		case 202:
		case 402:
		case 502:
		case 703:
			resId = R.string.sdaauth_103_password_missing;
			break;
		case 104:
		case 704:
			resId = R.string.sdaauth_104_password_too_short;
			break;
		case 105:
			resId = R.string.sdaauth_105_id_already_exist;
			break;
		case 106:
			resId = R.string.sdaauth_106_id_too_long;
			break;
		case 107:
			resId = R.string.sdaauth_107_cannot_create_account;
			break;
		case 203:
		case 204:
		case 403:
		case 404:
			resId = R.string.sdaauth_203_invalid_login_or_pass;
			break;
		case 301:
		case 505:
			resId = R.string.sdaauth_301_authToken_missing;
			break;
		case 302:
			resId = R.string.sdaauth_302_token_format_wrong;
			break;
		case 303:
		case 304:
			resId = R.string.sdaauth_303_invalid_token;
			break;
		case 503:
			resId = R.string.sdaauth_503_new_pass_missing;
			break;
		case 504:
			resId = R.string.sdaauth_504_new_pass_too_short;
			break;
		case 506:
			resId = R.string.sdaauth_506_invalid_pass;
			break;
		case 511:
			resId = R.string.sdaauth_511_new_pass_too_long;
			break;
		case 602:
		case 705:
			resId = R.string.sdaauth_705_id_not_found;
			break;
		case 603:
			resId = R.string.sdaauth_603_unknown_error;
			break;
		case 702:
			resId = R.string.sdaauth_702_pass_token_missing;
			break;
		case 706:
			resId = R.string.sdaauth_506_unknown_error;
			break;
		case 707:
			resId = R.string.sdaauth_707_password_too_long;
			break;
		default:
			return null;
		}
		return mContext.getString(resId);
	}
}
