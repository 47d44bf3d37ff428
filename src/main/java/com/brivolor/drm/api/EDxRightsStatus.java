/*
 * Keeps the conversion members but defines no constants, so any int passed to swigToEnum throws
 * IllegalArgumentException.
 */
package com.brivolor.drm.api;

/**
 * Rights status of a file. No code in the app names or receives a value of this type, so it
 * declares no constant.
 */
public enum EDxRightsStatus {
  ;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxRightsStatus swigToEnum(int swigValue) {
    EDxRightsStatus[] swigValues = EDxRightsStatus.class.getEnumConstants();
    // The length is 0, so this fast path never fires.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The loop body never runs, for lack of constants.
    for (EDxRightsStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxRightsStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxRightsStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxRightsStatus(int swigValue) {
    this.swigValue = swigValue;
    // The counter is set one past an explicit value, so default constants continue after it.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxRightsStatus(EDxRightsStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
