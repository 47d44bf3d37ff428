package com.brivolor.drm.api;

/**
 * What the DRM core reports about a content: its scheme, MIME types and content type.
 */
public class DxContentInfo {
    private final String mPath;
    private final EDxDrmScheme mScheme;
    private final String mFileMimeType;
    private final String mContentMimeType;
    private final EDxDrmContentType mContentType;

    public DxContentInfo(String path, EDxDrmScheme scheme, String fileMimeType, String contentMimeType, EDxDrmContentType contentType) {
        mPath = path;
        mScheme = scheme;
        mFileMimeType = fileMimeType;
        mContentMimeType = contentMimeType;
        mContentType = contentType;
    }

    public String getPath() {
        return mPath;
    }

    public EDxDrmScheme getScheme() {
        return mScheme;
    }

    public String getFileMimeType() {
        return mFileMimeType;
    }

    public String getContentMimeType() {
        return mContentMimeType;
    }

    public EDxDrmContentType getContentType() {
        return mContentType;
    }
}
