package com.brivolor.drm.api;

/** 
 * Content use restrictions.
 */
public enum EDxUseRestriction {
  /** No restrictions on content use. */
  DX_USE_NO_RESTRICTION,
  /** Content can only be used for user-initiated use. */
  DX_USE_ONLY_USER_INITIATED,
  /** Content can only be used for automated use. */
  DX_USE_ONLY_AUTOMATED_USE,
  /** Content cannot be used as a ring tone. */
  DX_USE_NOT_AS_RINGTONE,
  /** Content cannot be used as a wallpaper or a screen saver. */
  DX_USE_NOT_AS_WALLPAPER_OR_SCREEN_SAVER;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Maps a native value back to a constant. The values are 0 to 4 in declaration order, so the
   * index check always hits for them; any other value throws IllegalArgumentException.
   */
  public static EDxUseRestriction swigToEnum(int swigValue) {
    EDxUseRestriction[] swigValues = EDxUseRestriction.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxUseRestriction swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxUseRestriction.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxUseRestriction() {
    // Each constant takes the next counter value, starting at 0.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxUseRestriction(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxUseRestriction(EDxUseRestriction swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
