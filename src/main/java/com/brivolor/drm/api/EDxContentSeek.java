/*
 * Names the three reference points of a seek: start, current position and end. The counter in
 * SwigNext numbers them 0, 1 and 2 in declaration order.
 */
package com.brivolor.drm.api;

public enum EDxContentSeek {
  DX_CONTENT_SEEK_SET,
  DX_CONTENT_SEEK_CUR,
  DX_CONTENT_SEEK_END;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first and falls back to a linear scan; for example 2 returns
   * DX_CONTENT_SEEK_END directly, while 3 or -1 reaches the exception.
   */
  public static EDxContentSeek swigToEnum(int swigValue) {
    EDxContentSeek[] swigValues = EDxContentSeek.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxContentSeek swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxContentSeek.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxContentSeek() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxContentSeek(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxContentSeek(EDxContentSeek swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
