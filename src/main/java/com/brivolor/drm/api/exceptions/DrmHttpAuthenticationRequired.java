/*
 * Reports a refused HTTP request under the communication-failure status and keeps the host and
 * realm, so a caller can ask for credentials and retry the import.
 */
package com.brivolor.drm.api.exceptions;

import com.brivolor.drm.api.EDxDrmStatus;

/**
 * Exception representing an HTTP request of a DRM import that the server refused with 401 until
 * a user name and password are given for the host and realm
 *
 */
public class DrmHttpAuthenticationRequired extends DrmException {
  private final String mHost;
  private final String mRealm;

  /**
   * Construct the exception that represent this condition
   * @param host the host that asked for authentication
   * @param realm the realm the host named, or null
   */
  public DrmHttpAuthenticationRequired(String host, String realm) {
    // The message joins the values as given, so a null realm appears in it as the text "null".
    super(EDxDrmStatus.DX_ERROR_COMMUNICATION_FAILURE, "HTTP authentication required by " + host + " for realm " + realm);
    mHost = host;
    mRealm = realm;
  }

  public String getHost() {
    return mHost;
  }

  public String getRealm() {
    return mRealm;
  }
}
