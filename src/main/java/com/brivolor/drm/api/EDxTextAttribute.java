/*
 * Java enum of content text attributes whose constants each carry an int code, read by swigValue()
 * and passed to native calls such as IDxCoreImportStream.GetTextAttribute; swigToEnum maps a code
 * back. Codes come from the counter in SwigNext, so inserting or reordering constants shifts every
 * later code.
 */
package com.brivolor.drm.api;

public enum EDxTextAttribute {
    DX_ATTR_CONTENT_ID,
    DX_ATTR_CONTENT_MIME_TYPE,
    DX_ATTR_FILE_MIME_TYPE,
    DX_ATTR_TITLE,
    DX_ATTR_DESCRIPTION,
    DX_ATTR_AUTHOR,
    DX_ATTR_RI_URL,
    DX_ATTR_ICON_URI,
    DX_ATTR_VENDOR,
    DX_ATTR_ENCRYPTION_METHOD,
    DX_ATTR_COMMON_HDR_VERSION,
    DX_ATTR_PADDING_SCHEME,
    DX_ATTR_PRDY_DOMAIN_LIST,
    DX_ATTR_INFO_URL,
    DX_ATTR_COVER_URI,
    DX_ATTR_LYRICS_URI,
    DX_ATTR_SILENT_METHOD,
    DX_ATTR_SILENT_URL,
    DX_ATTR_PREVIEW_METHOD,
    DX_ATTR_PREVIEW_URL,
    DX_ATTR_CONTENT_URL,
    DX_ATTR_CONTENT_VERSION,
    DX_ATTR_CONTENT_LOCATION,
    DX_ATTR_PROFILE_NAME,
    DX_ATTR_GROUP_ID,
    DX_ATTR_CLASSIFICATION_ENTITY,
    DX_ATTR_CLASSIFICATION_TABLE,
    DX_ATTR_CLASSIFICATION_INFO,
    DX_ATTR_RECORDING_YEAR,
    DX_ATTR_COPYRIGHT_NOTICE,
    DX_ATTR_PERFORMER,
    DX_ATTR_GENRE,
    DX_ATTR_ALBUM_TITLE,
    DX_ATTR_ALBUM_TRACK_NUM,
    DX_ATTR_RATING_ENTITY,
    DX_ATTR_RATING_CRITERIA,
    DX_ATTR_RATING_INFO,
    DX_ATTR_KEYWORDS,
    DX_ATTR_LOCATION_INFO,
    DX_ATTR_LOCATION_TYPE,
    DX_ATTR_LOCATION_LONGITUDE,
    DX_ATTR_LOCATION_LATITUDE,
    DX_ATTR_LOCATION_ALTITUDE,
    DX_ATTR_TRANSACTION_ID,
    /**
     * Gets code 44, the count of the attributes declared before it.
     */
    DX_NUM_OF_ATTRIBUTES;

    public final int swigValue() {
        return swigValue;
    }

    public static EDxTextAttribute swigToEnum(int swigValue) {
        EDxTextAttribute[] swigValues = EDxTextAttribute.class.getEnumConstants();
        // Here code equals ordinal, so the direct index hits, e.g. 3 returns DX_ATTR_TITLE; the
        // scan below covers explicitly coded constants.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (EDxTextAttribute swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        // Reached for negative codes or codes above 44, e.g. 45.
        throw new IllegalArgumentException("No enum " + EDxTextAttribute.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private EDxTextAttribute() {
        // The counter lives in a nested class because an enum constructor cannot read the enum's
        // own static fields.
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private EDxTextAttribute(int swigValue) {
        this.swigValue = swigValue;
        // Later no-argument constants continue numbering from this explicit code.
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private EDxTextAttribute(com.brivolor.drm.api.EDxTextAttribute swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
        private static int next = 0;
    }
}
