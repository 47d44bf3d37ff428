/*
 * Converts the statuses of the type DxRightsObject.getStatus returns between native ints and
 * constants.
 */
package com.brivolor.drm.api;

/**
 * Status of a rights object. Values 0 to 2 in declaration order.
 */
public enum EDxRightsObjectStatus {
  /** The rights object can be used now. */
  DX_RO_STATUS_VALID,
  /** The rights object's time has run out. */
  DX_RO_STATUS_EXPIRED,
  /** The rights object is still being acquired. */
  DX_RO_STATUS_PENDING;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxRightsObjectStatus swigToEnum(int swigValue) {
    EDxRightsObjectStatus[] swigValues = EDxRightsObjectStatus.class.getEnumConstants();
    // Example: 1 selects DX_RO_STATUS_EXPIRED by index, value 1; 3 is past the last index, matches
    // nothing in the scan and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxRightsObjectStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Callers get an exception, never null, for an unknown status.
    throw new IllegalArgumentException("No enum " + EDxRightsObjectStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxRightsObjectStatus() {
    // Default constants take 0, 1 and 2 in turn from the counter.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxRightsObjectStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxRightsObjectStatus(EDxRightsObjectStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
