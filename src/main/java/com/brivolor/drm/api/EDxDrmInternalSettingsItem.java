/*
 * Numbers internal settings items from 100 upward rather than from 0, using an explicit value and
 * the copy constructor to steer the shared counter.
 */
package com.brivolor.drm.api;

public enum EDxDrmInternalSettingsItem {
  DX_INTERNAL_SETTINGS_FIRST_ITEM(100), 
  /**
   * The copy constructor gives this constant the same value, 100, as
   * DX_INTERNAL_SETTINGS_FIRST_ITEM and resets the counter to 101, so
   * DX_NUM_OF_INTERNAL_SETTINGS_ITEMS becomes 101.
   */
  DX_INTERNAL_SETTINGS_PLAYREADY_RESET_STATE(DX_INTERNAL_SETTINGS_FIRST_ITEM),
  DX_NUM_OF_INTERNAL_SETTINGS_ITEMS
  ;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The matching values 100 and 101 lie beyond the array length of 3, so they are found by the
   * scan, which returns the first match. As a result, 100 yields DX_INTERNAL_SETTINGS_FIRST_ITEM,
   * while 0 to 2 fail the index check and throw.
   */
  public static EDxDrmInternalSettingsItem swigToEnum(int swigValue) {
    EDxDrmInternalSettingsItem[] swigValues = EDxDrmInternalSettingsItem.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDxDrmInternalSettingsItem swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDxDrmInternalSettingsItem.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDxDrmInternalSettingsItem() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDxDrmInternalSettingsItem(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDxDrmInternalSettingsItem(EDxDrmInternalSettingsItem swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
