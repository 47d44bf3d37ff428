package com.brivolor.drm.api.exceptions;

import com.brivolor.drm.api.EDxDrmStatus;

/**
 * Exception representing a file that is not forwardable
 *
 */
public class DrmFileIsNotForwardableException extends DrmException {
  /**
   * Construct the exception that represent this condition
   * @param fileName the file name that caused this exception
   */
  public DrmFileIsNotForwardableException(String fileName) {
    // The status is always DX_ERROR_FILE_IS_NOT_FORWARDABLE. A null fileName yields "null is not
    // forwardable."
    super(EDxDrmStatus.DX_ERROR_FILE_IS_NOT_FORWARDABLE, fileName + " is not forwardable.");
  }

  /**
   * Construct the exception that represent this condition
   */
  public DrmFileIsNotForwardableException() {
    // Same status with a fixed message, used when no file name is available.
    super(EDxDrmStatus.DX_ERROR_FILE_IS_NOT_FORWARDABLE, "File is not forwardable.");
  }
}
