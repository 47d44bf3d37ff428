/*
 * Maps verification outcomes to ints and back with swigValue and swigToEnum; the counter numbers
 * them from VALID_RIGHTS at 0 to DELETE_FILE_SELECTED at 3.
 */
package com.brivolor.drm.api;

/**
 * Outcome of a rights verification. Used on the Java side only; values 0 to 3 in declaration
 * order.
 */
public enum EDxVerifyStatus {
  /** The rights for the intent are valid. */
  DX_STATUS_VALID_RIGHTS,
  /** There are no rights and none can be acquired. */
  DX_STATUS_NO_RIGHTS,
  /** Rights are missing or about to expire and may be acquired. */
  DX_STATUS_RIGHTS_PENDING,
  /** The user chose to delete the file instead of acquiring rights. */
  DX_STATUS_DELETE_FILE_SELECTED;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxVerifyStatus swigToEnum(int swigValue) {
    EDxVerifyStatus[] swigValues = EDxVerifyStatus.class.getEnumConstants();
    // Example: 3 indexes DX_STATUS_DELETE_FILE_SELECTED, value 3, which is returned at once; 4
    // fails the bounds test, the scan finds nothing and it throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The scan only matters for values that are off their index.
    for (EDxVerifyStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxVerifyStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxVerifyStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxVerifyStatus(int swigValue) {
    this.swigValue = swigValue;
    // An explicit value resets the counter to value plus one, keeping later default constants
    // after it.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxVerifyStatus(EDxVerifyStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
