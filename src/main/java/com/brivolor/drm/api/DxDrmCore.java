/*
 * Keeps no state: each method is a single native call. The config getters return native values
 * unconverted, while the client calls produce statuses, and a caller needs a success status before
 * using what DxDrmCoreClient_Get wrote.
 */
package com.brivolor.drm.api;

/**
 * Module-level functions of the native DRM core; each forwards to DxDrmCoreJNI and maps an int
 * result to EDxDrmStatus through swigToEnum.
 */
public class DxDrmCore {
  /**
   * On success, drmClient[0] receives the client, so the array must have at least one element.
   */
  public static EDxDrmStatus DxDrmCoreClient_Get(IDxDrmCoreClient[] drmClient) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.DxDrmCoreClient_Get(drmClient));
  }

  /**
   * The four device strings go to native code unchanged; the returned status says whether they
   * were accepted.
   */
  public static EDxDrmStatus DxDrmCoreClient_SetDeviceDetails(String imsi, String manufacturer, String model, String revision) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.DxDrmCoreClient_SetDeviceDetails(imsi, manufacturer, model, revision));
  }

  /**
   * defaultValue is returned when the named setting is absent.
   */
  public static boolean DxGetConfigBoolean(String name, boolean defaultValue) {
    return DxDrmCoreJNI.DxGetConfigBoolean(name, defaultValue);
  }

  /**
   * Numeric counterpart of DxGetConfigBoolean, returning a long.
   */
  public static long DxGetConfigNumber(String name, long defaultValue) {
    return DxDrmCoreJNI.DxGetConfigNumber(name, defaultValue);
  }
}
