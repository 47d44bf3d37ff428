/*
 * Converts severities between native ints and constants; values follow the counter's order, so
 * INFO is 0, WARNING 1 and ERROR 2.
 */
package com.brivolor.drm.api;

/**
 * Severity of a user message. Values 0 to 2 in declaration order.
 */
public enum EDxMessageSeverity {
  DX_MSG_SEVERITY_INFO,
  DX_MSG_SEVERITY_WARNING,
  DX_MSG_SEVERITY_ERROR;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxMessageSeverity swigToEnum(int swigValue) {
    EDxMessageSeverity[] swigValues = EDxMessageSeverity.class.getEnumConstants();
    // Negative ints and ints of 3 or more skip this shortcut, fail the scan and throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxMessageSeverity swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxMessageSeverity.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxMessageSeverity() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxMessageSeverity(int swigValue) {
    this.swigValue = swigValue;
    // Setting the counter to value plus one keeps later default constants numbered after an
    // explicit one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxMessageSeverity(EDxMessageSeverity swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * Shared by all constructors of this enum.
     */
    private static int next = 0;
  }
}
