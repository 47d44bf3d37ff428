/*
 * Maps a provisioning that did not pass verification onto the fixed verification-failure status,
 * with no detail kept beyond that status.
 */
package com.brivolor.drm.api.exceptions;

import com.brivolor.drm.api.EDxDrmStatus;

/**
 * Exception representing a provisioning that failed verification
 *
 */
public class DrmProvisioningFailureException extends DrmException {
  /**
   * Construct the exception that represent this condition
   */
  public DrmProvisioningFailureException() {
    super(EDxDrmStatus.DX_ERROR_VERIFICATION_FAILURE);
  }
}
