/*
 * Maps each automatic-mode constant to an integer and back. Constants with no explicit value take
 * the next number from a shared counter, so here they are numbered 0 to 4 in declaration order,
 * and swigToEnum turns such a number back into its constant.
 */
package com.brivolor.drm.api;

public enum EDxAutoMode {
  DX_AUTO_INVALID,
  DX_AUTO_DISABLED,
  DX_AUTO_NO_UI_AND_COMMUNICATION,
  DX_AUTO_NO_UI,
  DX_AUTO_ENABLED;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxAutoMode swigToEnum(int swigValue) {
    EDxAutoMode[] swigValues = EDxAutoMode.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxAutoMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxAutoMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxAutoMode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxAutoMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxAutoMode(EDxAutoMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because a Java enum constructor may not read a
   * non-constant static field of its own enum.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
