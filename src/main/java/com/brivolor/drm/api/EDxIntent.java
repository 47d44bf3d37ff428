/*
 * Converts intents to native ints and back; an int with no matching constant makes swigToEnum
 * throw IllegalArgumentException.
 */
package com.brivolor.drm.api;

/**
 * The consumption intent a content is opened for. Values 0 to 2 in declaration order.
 */
public enum EDxIntent {
  /** Play audio or video. */
  DX_INTENT_PLAY,
  /** Display an image. */
  DX_INTENT_DISPLAY,
  /** Execute any other content. */
  DX_INTENT_EXECUTE;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxIntent swigToEnum(int swigValue) {
    EDxIntent[] swigValues = EDxIntent.class.getEnumConstants();
    // Direct lookup by index comes first: 1 lands on DX_INTENT_DISPLAY, whose value is 1, with no
    // scan needed.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The linear scan is the fallback when the index test fails.
    for (EDxIntent swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxIntent.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxIntent() {
    // Each default constant takes the counter's value and then increments it, yielding 0, 1 and 2.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxIntent(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxIntent(EDxIntent swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
