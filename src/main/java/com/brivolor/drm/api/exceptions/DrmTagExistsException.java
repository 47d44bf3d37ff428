/*
 * Signals a duplicate provisioning tag through the fixed tag-already-exists status passed to
 * DrmException; no other data is kept.
 */
package com.brivolor.drm.api.exceptions;

import com.brivolor.drm.api.EDxDrmStatus;

/**
 * Exception representing a provisioning tag that is already stored
 *
 */
public class DrmTagExistsException extends DrmException {
  /**
   * Construct the exception that represent this condition
   */
  public DrmTagExistsException() {
    super(EDxDrmStatus.DX_ERROR_TAG_ALREADY_EXIST);
  }
}
