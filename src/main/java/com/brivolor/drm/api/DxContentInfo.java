/*
 * The constructor accepts five values but stores none of them, so an instance carries no data.
 */
package com.brivolor.drm.api;

/**
 * What the DRM core reports about a content (DxDrmClient.getContentInfo); nothing in the app reads it.
 */
public class DxContentInfo {

    public DxContentInfo(String path, EDxDrmScheme scheme, String fileMimeType, String contentMimeType, EDxDrmContentType contentType) {
    }
}
