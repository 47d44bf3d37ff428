/*
 * Has conversion helpers but no constants: getEnumConstants yields an empty array, and swigToEnum
 * throws for every int.
 */
package com.brivolor.drm.api;

/**
 * Assets that can be provisioned. No code in the app names or receives a value of this type, so it
 * declares no constant.
 */
public enum EDxStoreAsset {
  ;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxStoreAsset swigToEnum(int swigValue) {
    EDxStoreAsset[] swigValues = EDxStoreAsset.class.getEnumConstants();
    // No index exists, so neither the shortcut nor the scan can match.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxStoreAsset swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxStoreAsset.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxStoreAsset() {
    // Default constants would get 0 upward from the counter.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxStoreAsset(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxStoreAsset(EDxStoreAsset swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * Held outside the enum body because enum constructors cannot access its static fields.
     */
    private static int next = 0;
  }
}
