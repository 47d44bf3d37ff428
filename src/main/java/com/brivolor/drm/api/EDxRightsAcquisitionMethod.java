/*
 * Declares only the conversion members and no constants, so every int given to swigToEnum, 0
 * included, ends in IllegalArgumentException.
 */
package com.brivolor.drm.api;

/**
 * How rights are acquired. No code in the app names or receives a value of this type, so it
 * declares no constant.
 */
public enum EDxRightsAcquisitionMethod {
  ;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxRightsAcquisitionMethod swigToEnum(int swigValue) {
    EDxRightsAcquisitionMethod[] swigValues = EDxRightsAcquisitionMethod.class.getEnumConstants();
    // The empty constant array fails the bounds test whatever the input.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxRightsAcquisitionMethod swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxRightsAcquisitionMethod.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxRightsAcquisitionMethod() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxRightsAcquisitionMethod(int swigValue) {
    this.swigValue = swigValue;
    // An explicit value of, say, 3 would leave the counter at 4 for the next default constant.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxRightsAcquisitionMethod(EDxRightsAcquisitionMethod swigEnum) {
    this.swigValue = swigEnum.swigValue;
    // An alias reuses another constant's value and pushes the counter beyond it.
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
