package com.brivolor.drm.api.exceptions;

import com.brivolor.drm.api.EDxDrmStatus;

/**
 * Base class of the DRM exceptions, carrying the DRM result code
 *
 */
public abstract class DrmException extends Exception {
  /**
   * Package-private so subclasses in this package can read the status directly.
   */
  EDxDrmStatus mResult;
  private String mMsg;

  /**
   * Construct the failure DRM exception, stores result code and fill custom message for exception
   */
  DrmException(EDxDrmStatus result, String msg) {
    mResult = result;
    mMsg = msg;
  }

  /**
   * Construct DRM exception from result
   *
   */
  DrmException(EDxDrmStatus result) {
    mResult = result;
  }

  /**
   * @return the result, which causes the exception
   */
  public EDxDrmStatus getResult() {
    return mResult;
  }

  /**
   * @return the message of exception
   */
  @Override
  public String getMessage() {
    // A custom message takes priority. Otherwise the text is built from the status, for example
    // "Drm Error happened - DX_ERROR_CONTENT_NOT_RECOGNIZED".
    return (mMsg != null) ? mMsg : "Drm Error happened - " + mResult;
  }
}
