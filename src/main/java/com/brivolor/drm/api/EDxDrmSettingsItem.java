/*
 * With no constants, getEnumConstants returns an empty array, so swigToEnum throws
 * IllegalArgumentException for every int, 0 included.
 */
package com.brivolor.drm.api;

/**
 * DRM settings items. No code in the app names or receives a value of this type, so it declares no
 * constant.
 */
public enum EDxDrmSettingsItem {
  ;

  public final int swigValue() {
    return swigValue;
  }

  public static EDxDrmSettingsItem swigToEnum(int swigValue) {
    EDxDrmSettingsItem[] swigValues = EDxDrmSettingsItem.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxDrmSettingsItem swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxDrmSettingsItem.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxDrmSettingsItem() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxDrmSettingsItem(int swigValue) {
    this.swigValue = swigValue;
    // An explicit value moves the counter to value plus one, so a default constant declared after
    // one set to 4 would get 5.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxDrmSettingsItem(EDxDrmSettingsItem swigEnum) {
    this.swigValue = swigEnum.swigValue;
    // Copying another constant's value makes an alias, and numbering resumes after it.
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * Starts at 0 for the first default constant.
     */
    private static int next = 0;
  }
}
