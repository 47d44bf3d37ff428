/*
 * Maps each message kind to and from its native int: NOTIFICATION is 0 and QUERY 1, both assigned
 * by the counter.
 */
package com.brivolor.drm.api;

/**
 * Kind of a user message: a notification only informs, a query waits for a response. Values 0 and
 * 1 in declaration order.
 */
public enum EDxMessageType {
  DX_MSG_TYPE_NOTIFICATION,
  DX_MSG_TYPE_QUERY;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxMessageType swigToEnum(int swigValue) {
    EDxMessageType[] swigValues = EDxMessageType.class.getEnumConstants();
    // Example: 1 lands on DX_MSG_TYPE_QUERY by index; 2 or -1 go through the scan, find nothing
    // and throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The scan handles values that don't sit at their own index.
    for (EDxMessageType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxMessageType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxMessageType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxMessageType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxMessageType(EDxMessageType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * A separate holder is needed because enum constructors cannot read the enum's static fields.
     */
    private static int next = 0;
  }
}
