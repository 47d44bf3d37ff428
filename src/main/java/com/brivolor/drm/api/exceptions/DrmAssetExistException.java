/*
 * Signals an already stored provisioning asset by passing the fixed asset-already-exists status to
 * the DrmException constructor.
 */
package com.brivolor.drm.api.exceptions;

import com.brivolor.drm.api.EDxDrmStatus;

/**
 * Exception representing a provisioning asset that is already stored
 *
 */
public class DrmAssetExistException extends DrmException {
  /**
   * Construct the exception that represent this condition
   */
  public DrmAssetExistException() {
    super(EDxDrmStatus.DX_ERROR_ASSET_ALREADY_EXIST);
  }
}
