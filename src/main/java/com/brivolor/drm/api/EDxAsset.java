/*
 * Declares integer bit flags naming kinds of stored DRM assets. Each named flag is a distinct
 * power of two, so several can be OR-ed into one mask and tested with a bitwise AND.
 */
package com.brivolor.drm.api;

public final class EDxAsset {
  public final static int DX_ASSET_OMA_V1_RO = 1;
  public final static int DX_ASSET_OMA_V2_RO = 1 << 1;
  public final static int DX_ASSET_OMA_V2_RI_CONTEXT = 1 << 2;
  public final static int DX_ASSET_OMA_V2_DOMAIN_CONTEXT = 1 << 3;
  public final static int DX_ASSET_OMA_V2_WHITE_LIST = 1 << 4;
  public final static int DX_ASSET_OMA_V2_METERING = 1 << 5;
  public final static int DX_ASSET_OMA_V2_METERING_CONSENT = 1 << 6;
  public final static int DX_ASSET_OMA_V2_PROVISIONING = 1 << 7;
  public final static int DX_ASSET_WM_LICENSE = 1 << 8;
  public final static int DX_ASSET_WM_PROVISIONING = 1 << 9;
  public final static int DX_ASSET_SECURE_CLOCK = 1 << 11;
  /**
   * Bit 10 is declared after bit 11; the order of these lines does not change any value.
   */
  public final static int DX_ASSET_INTERNAL_CACHE = 1 << 10;
  public final static int DX_ASSET_HTTP_AUTHENTICATION = 1 << 12;
  public final static int DX_ASSET_PLAYREADY_PROVISIONING = 1 << 13;
  public final static int DX_ASSET_PLAYREADY_STORE = 1 << 14;
  /**
   * 0xFFFF sets bits 0 through 15, covering every named flag plus bit 15, which no named flag
   * uses.
   */
  public final static int DX_ASSET_ALL = 0xFFFF;
}
