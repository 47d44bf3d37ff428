/*
 * Wraps an IDxRightsObject and forwards to it. Nothing is cached, so each getStatus call asks the
 * wrapped object again.
 */
package com.brivolor.drm.api;

/**
 * A rights object (licence) of a DRM content, as handed out by DxDrmFile and DxDrmStream.
 */
public class DxRightsObject {
    private final IDxRightsObject mRightsObject;

    public DxRightsObject(IDxRightsObject rightsObject) {
        mRightsObject = rightsObject;
    }

    /**
     * Returns the status of the rights object as the DRM core evaluates it now.
     */
    public EDxRightsObjectStatus getStatus() {
        return mRightsObject.GetStatus();
    }
}
