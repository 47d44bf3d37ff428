package com.brivolor.drm.api;

/**
 * Identifies the DRM scheme of content, from unknown through two OMA versions, WMDRM and
 * PlayReady. The constants are numbered 0 to 4 in declaration order.
 */
public enum EDxDrmScheme {
  DX_SCHEME_UNKNOWN,
  DX_SCHEME_OMA_V1,
  DX_SCHEME_OMA_V2,
  DX_SCHEME_WMDRM,
  DX_SCHEME_PLAYREADY;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Direct indexing succeeds for every declared value, since each value equals its position. For
   * example, 3 returns DX_SCHEME_WMDRM, and a value outside 0 to 4 throws
   * IllegalArgumentException.
   */
  public static EDxDrmScheme swigToEnum(int swigValue) {
    EDxDrmScheme[] swigValues = EDxDrmScheme.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxDrmScheme swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxDrmScheme.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxDrmScheme() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxDrmScheme(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxDrmScheme(EDxDrmScheme swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
