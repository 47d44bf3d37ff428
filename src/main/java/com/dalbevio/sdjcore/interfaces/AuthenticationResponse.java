/*
 * Parcelable authentication result carrying error code, error message, auth token and result
 * strings.
 */
package com.dalbevio.sdjcore.interfaces;

import android.os.Parcelable;

public interface AuthenticationResponse extends Parcelable {
	public String getErrorCode();

	public String getErrorMsg();

	public String getAuthToken();

	public String getResult();

	String toString();
}
