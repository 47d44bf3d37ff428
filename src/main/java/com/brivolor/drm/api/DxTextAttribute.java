/*
 * Immutable holder: both strings are fixed at construction and returned exactly as given,
 * including null.
 */
package com.brivolor.drm.api;

/**
 * A text attribute (name and value) of a DRM content.
 */
public class DxTextAttribute {
    private final String mName;
    private final String mValue;

    public DxTextAttribute(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
