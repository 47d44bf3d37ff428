package com.brivolor.drm.api.exceptions;

import com.brivolor.drm.api.EDxDrmStatus;

/**
 * Exception representing a file that is not DRM protected
 *
 */
public class DrmNotProtectedException extends DrmException {
  /**
   * Create exception that represent situation where file is not protected at all
   *
   * @param fileName the file name that caused this exception
   */
  public DrmNotProtectedException(String fileName) {
    // Reuses DX_ERROR_CONTENT_NOT_RECOGNIZED as the status. A null fileName yields "null is not
    // DRM protected."
    super(EDxDrmStatus.DX_ERROR_CONTENT_NOT_RECOGNIZED, fileName + " is not DRM protected.");
  }

  /**
   * Create exception that represent situation where file is not protected at all
   */
  public DrmNotProtectedException() {
    // Same status with a fixed message, for callers without a file name.
    super(EDxDrmStatus.DX_ERROR_CONTENT_NOT_RECOGNIZED, "File is not DRM protected.");
  }
}
