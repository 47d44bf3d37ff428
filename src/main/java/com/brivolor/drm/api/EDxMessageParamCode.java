/*
 * Ties each parameter code to its native int; swigToEnum turns an int from native code back into
 * the constant.
 */
package com.brivolor.drm.api;

/**
 * Parameters of a user message. Values 0 and 1 in declaration order.
 */
public enum EDxMessageParamCode {
  /** Text describing the message. */
  DX_MSG_PARAM_DESCRIPTION,
  /** Custom data of a SOAP error. */
  DX_MSG_PARAM_SOAP_ERROR_CUSTOM_DATA;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxMessageParamCode swigToEnum(int swigValue) {
    EDxMessageParamCode[] swigValues = EDxMessageParamCode.class.getEnumConstants();
    // 1 gives DX_MSG_PARAM_SOAP_ERROR_CUSTOM_DATA directly, since index and value agree; 2 is out
    // of bounds and, after a scan that finds nothing, throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxMessageParamCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxMessageParamCode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxMessageParamCode() {
    // Post-increment hands out 0 first, then 1.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxMessageParamCode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxMessageParamCode(EDxMessageParamCode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    // An alias shares its source's value, and the counter moves past it.
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
