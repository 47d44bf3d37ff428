/*
 * Lets code switch between this mode and its native int: the single constant gets 0 from the
 * counter, and swigValue returns that number.
 */
package com.brivolor.drm.api;

/**
 * Mode a DRM file is opened in.
 */
public enum EDxFileOpenMode {
  /** Open for reading the content. */
  DX_OPEN_FOR_READ;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxFileOpenMode swigToEnum(int swigValue) {
    EDxFileOpenMode[] swigValues = EDxFileOpenMode.class.getEnumConstants();
    // Only 0 passes this check; any other int also misses the scan below and ends in
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The scan covers constants whose value differs from their index, which explicit values can
    // cause.
    for (EDxFileOpenMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxFileOpenMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxFileOpenMode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxFileOpenMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxFileOpenMode(EDxFileOpenMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
