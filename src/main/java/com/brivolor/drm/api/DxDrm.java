/*
 * Each method fetches the shared client through DxDrmClient.getDxDrmClient on every call and keeps
 * no reference to it.
 */
package com.brivolor.drm.api;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

/**
 * Static shortcuts to the shared DxDrmClient.
 */
public final class DxDrm {

    private DxDrm() {
    }

    /**
     * Checks whether the DRM core handles the given MIME type. When no client can be obtained,
     * the answer is false.
     */
    public static boolean isDrmMimeType(String mimeType) {
        try {
            // A fresh one-element scheme array is passed because the call takes one; whatever it
            // receives is dropped.
            return DxDrmClient.getDxDrmClient().isDrmMimeType(mimeType, new EDxDrmScheme[1]);
        } catch (DrmGeneralFailureException e) {
            return false;
        }
    }

    /**
     * Deletes the DRM assets selected by the bit mask (see EDxAsset).
     */
    public static void deleteAssets(long assetBitMask) throws DrmGeneralFailureException {
        // Unlike isDrmMimeType, a failure to obtain the client propagates here as
        // DrmGeneralFailureException.
        DxDrmClient.getDxDrmClient().deleteAssets(assetBitMask);
    }
}
