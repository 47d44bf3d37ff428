/*
 * Carries the int-mapping members of the other native enums but has no constants, so swigToEnum
 * has an empty array to search and throws for any input.
 */
package com.brivolor.drm.api;

/**
 * Operation an import stream performs. No code in the app names or receives a value of this type,
 * so it declares no constant.
 */
public enum EDxOperationType {
  ;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxOperationType swigToEnum(int swigValue) {
    EDxOperationType[] swigValues = EDxOperationType.class.getEnumConstants();
    // With length 0, this test is false for every int, and the loop below has nothing to visit.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxOperationType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxOperationType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxOperationType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxOperationType(int swigValue) {
    this.swigValue = swigValue;
    // The counter resumes just past an explicit value.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxOperationType(EDxOperationType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
