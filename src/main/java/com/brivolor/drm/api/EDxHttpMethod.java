/*
 * Translates methods to and from the native core's ints; with no explicit values, the counter
 * numbers GET 0 and POST 1.
 */
package com.brivolor.drm.api;

/**
 * HTTP method of a request the DRM core asks to send. Values 0 and 1 in declaration order.
 */
public enum EDxHttpMethod {
  DX_HTTP_METHOD_GET,
  DX_HTTP_METHOD_POST;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxHttpMethod swigToEnum(int swigValue) {
    EDxHttpMethod[] swigValues = EDxHttpMethod.class.getEnumConstants();
    // Example: 1 indexes DX_HTTP_METHOD_POST, whose value matches, so it returns; -1 fails the
    // bounds test and the scan, then throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxHttpMethod swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxHttpMethod.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxHttpMethod() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxHttpMethod(int swigValue) {
    this.swigValue = swigValue;
    // Later default constants continue from an explicit value plus one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxHttpMethod(EDxHttpMethod swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
