/*
 * Holds one process-wide mutable setting in a static field, read and written through static
 * accessors; the private constructor keeps the class from being instantiated.
 */
package com.brivolor.drm.api;

/**
 * Device specific values used by the DRM HTTP requests.
 */
public final class DxDeviceSpecificConstants {

    /**
     * Sent as the User-Agent header when the request sets none; null sends no User-Agent.
     */
    private static String sUserAgentString = null;

    private DxDeviceSpecificConstants() {
    }

    public static String getUserAgentString() {
        return sUserAgentString;
    }

    /**
     * Overwrites the value for every later reader, and passing null clears it.
     */
    public static void setUserAgentString(String userAgent) {
        sUserAgentString = userAgent;
    }
}
