/*
 * Maps message codes between the native core's ints and Java constants, through swigValue one way
 * and swigToEnum the other.
 */
package com.brivolor.drm.api;

/**
 * Codes of the messages the DRM core passes to the user. Values 0 and 1 in declaration order.
 */
public enum EDxMessageCode {
  /** Asks the user to consent to a download. */
  DX_MSG_DOWNLOAD_CONSENT,
  /** A licence server SOAP error that carries custom data. */
  DX_MSG_SOAP_ERROR_WITH_CUSTOM_DATA;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxMessageCode swigToEnum(int swigValue) {
    EDxMessageCode[] swigValues = EDxMessageCode.class.getEnumConstants();
    // For 0, the index test finds DX_MSG_DOWNLOAD_CONSENT at once; for 7, the bounds test fails
    // and the scan also finds nothing.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxMessageCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Unknown codes raise IllegalArgumentException rather than returning null.
    throw new IllegalArgumentException("No enum " + EDxMessageCode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxMessageCode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxMessageCode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxMessageCode(EDxMessageCode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * The static counter is kept outside the enum body because the enum's constructors cannot
     * touch its statics.
     */
    private static int next = 0;
  }
}
