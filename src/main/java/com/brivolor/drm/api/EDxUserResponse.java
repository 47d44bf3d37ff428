package com.brivolor.drm.api;

/**
 * YES copies OK's value, so OK and YES are both 0, CANCEL is 1 and NO is 2.
 */
public enum EDxUserResponse {
  /** Used by a simple OK notification. */
  DX_USER_RESPONSE_OK,
  /** Used by a question to query the user for an answer. */
  DX_USER_RESPONSE_YES(DX_USER_RESPONSE_OK),
  /** Used by a question to query the user for an answer. */
  DX_USER_RESPONSE_CANCEL,
  /** Used by a question to query the user for an answer. */
  DX_USER_RESPONSE_NO;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * swigToEnum(0) always returns OK, never YES. For 1 and 2 the index check misses because index 1
   * holds YES, so the linear scan finds CANCEL or NO.
   */
  public static EDxUserResponse swigToEnum(int swigValue) {
    EDxUserResponse[] swigValues = EDxUserResponse.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxUserResponse swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxUserResponse.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxUserResponse() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxUserResponse(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxUserResponse(EDxUserResponse swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
