/*
 * Signals invalid content by handing the fixed invalid-format status to DrmException; it takes no
 * arguments and carries no other data.
 */
package com.brivolor.drm.api.exceptions;

import com.brivolor.drm.api.EDxDrmStatus;

/**
 * Exception representing content whose format is invalid
 *
 */
public class DrmInvalidFormatException extends DrmException {
  /**
   * Construct the exception that represent this condition
   */
  public DrmInvalidFormatException() {
    super(EDxDrmStatus.DX_ERROR_INVALID_FORMAT);
  }
}
