/*
 * Pairs each event with the int the native side uses: swigValue reads the int stored in a
 * constant, and swigToEnum goes the other way.
 */
package com.brivolor.drm.api;

/**
 * Consumption state changes reported to the DRM core. Values 0 to 2 in declaration order.
 */
public enum EDxConsumptionEvent {
  /** Consumption starts. */
  DX_EVENT_START,
  /** Consumption stops. */
  DX_EVENT_STOP,
  /** Consumption resumes after a pause. */
  DX_EVENT_RESUME;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxConsumptionEvent swigToEnum(int swigValue) {
    EDxConsumptionEvent[] swigValues = EDxConsumptionEvent.class.getEnumConstants();
    // Example: 2 indexes DX_EVENT_RESUME, whose value is 2, so it returns at once; 5 fails the
    // bounds test, matches nothing in the scan and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxConsumptionEvent swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxConsumptionEvent.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxConsumptionEvent() {
    // Constants declared without a value draw from the shared counter.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxConsumptionEvent(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxConsumptionEvent(EDxConsumptionEvent swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum constructor may not read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
