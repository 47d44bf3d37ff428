/*
 * Gives the single iteration mode its native int, 0 from the counter, and maps ints back through
 * swigToEnum.
 */
package com.brivolor.drm.api;

/**
 * Which rights objects an iteration visits.
 */
public enum EDxROIterationMode {
  /** The rights objects shown to the user. */
  DX_RO_ITERATION_DISPLAY;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxROIterationMode swigToEnum(int swigValue) {
    EDxROIterationMode[] swigValues = EDxROIterationMode.class.getEnumConstants();
    // Only 0 resolves, to DX_RO_ITERATION_DISPLAY; 1 fails the bounds test, finds no match in the
    // scan and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxROIterationMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxROIterationMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxROIterationMode() {
    // Counter post-increment: the first default constant gets 0.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxROIterationMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxROIterationMode(EDxROIterationMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * Nested so the constructors can update it, since an enum constructor cannot use the enum's
     * own statics.
     */
    private static int next = 0;
  }
}
