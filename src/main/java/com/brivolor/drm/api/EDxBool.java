/*
 * Pairs a false and a true constant with the integers 0 and 1 for conversion in both directions.
 */
package com.brivolor.drm.api;

public enum EDxBool {
  /**
   * The explicit 0 also sets the shared counter to 1, which DX_TRUE then takes through the
   * no-argument constructor.
   */
  DX_FALSE(0),
  DX_TRUE;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * A value equal to a constant's position is found by direct index, so swigToEnum(1) returns
   * DX_TRUE; any value other than 0 or 1 falls through the scan and throws
   * IllegalArgumentException.
   */
  public static EDxBool swigToEnum(int swigValue) {
    EDxBool[] swigValues = EDxBool.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxBool swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxBool.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxBool() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxBool(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxBool(EDxBool swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
