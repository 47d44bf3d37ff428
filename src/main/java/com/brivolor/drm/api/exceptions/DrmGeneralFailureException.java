/*
 * Carries whatever failing status the thrower supplies, unchanged, to DrmException, for failures
 * that have no exception type with a fixed status.
 */
package com.brivolor.drm.api.exceptions;

import com.brivolor.drm.api.EDxDrmStatus;

/**
 * Exception representing any failure of a DRM operation; the status tells which one
 *
 */
public class DrmGeneralFailureException extends DrmException {
  /**
   * Construct the exception for the failed operation's status
   * @param result the status returned by the DRM core
   */
  public DrmGeneralFailureException(EDxDrmStatus result) {
    super(result);
  }
}
