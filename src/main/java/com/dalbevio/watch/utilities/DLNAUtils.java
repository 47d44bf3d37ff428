/*
 * Answers questions about TV output through the HDMI display service. Any exception from that
 * service is logged and read as "no TV". It also gives the detail page the facts it needs about a
 * video file: the DRM fuse path it plays from, a decoded URL, and its size so far and in total.
 * The DLNA renderer picker and DTCP-IP are stubs here, so callers always see that there is nothing
 * to pick and no support.
 */
package com.dalbevio.watch.utilities;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.android.os.HtcWrapIDisplayService;
import com.dalbevio.sdjcore.MiscUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * TV output (a TV on the HDMI output, shown as a mirror of the screen), DLNA renderer selection
 * and the file facts the detail page needs to push a video out. A device without TV output or a
 * DLNA renderer picker answers that there is none.
 */
public final class DLNAUtils {
    private static final String TAG = "DLNAUtils";

    /** clickTVButton results: the TV output is being switched off, on, or there is no TV. */
    public static final int TV_TURNED_OFF = 0;
    public static final int TV_TURNED_ON = 1;
    public static final int TV_NONE = 2;

    private DLNAUtils() {
    }

    /** Whether a TV is connected to the display output. */
    public static boolean isTVButtonVisible(Context context) {
        try {
            // Any failure of the display service counts as no TV, so the button stays hidden
            // instead of crashing the caller.
            return HtcWrapIDisplayService.IsHDMIConnected();
        } catch (Exception e) {
            Log.d(TAG, "isTVButtonVisible: " + e);
            return false;
        }
    }

    /** Whether the screen is being shown on a connected TV. */
    public static boolean isTVOn(Context context) {
        try {
            // Being connected alone is not enough; the HDMI output must also be enabled.
            return HtcWrapIDisplayService.IsHDMIConnected() && HtcWrapIDisplayService.IsHDMIEnable();
        } catch (Exception e) {
            Log.d(TAG, "isTVOn: " + e);
            return false;
        }
    }

    /** Mirror mode: the TV shows the screen, so videos go out to it instead of playing here. */
    public static boolean isMirrorMode(Context context) {
        return isTVOn(context);
    }

    /**
     * Videos go to the TV exactly when mirror mode is on, so this gives the same answer as isTVOn.
     */
    public static boolean playOnTV(Context context) {
        return isTVOn(context);
    }

    /** DTCP-IP (protected output to DLNA renderers) needs the vendor's DLNA stack, absent here. */
    public static boolean isDeviceSupportDTCPIP() {
        return false;
    }

    /**
     * The TV button: whether pressing it turns the TV output on or off, or TV_NONE when no TV is
     * connected.
     */
    public static int clickTVButton(Context context) {
        // The result describes what the press will do, not the current state. When a TV is
        // connected and already on, the press turns it off and the method returns TV_TURNED_OFF
        // (0). When it is connected but off, the method returns TV_TURNED_ON (1).
        if (!isTVButtonVisible(context)) {
            return TV_NONE;
        }
        return isTVOn(context) ? TV_TURNED_OFF : TV_TURNED_ON;
    }

    /**
     * The DLNA renderer picker (which returns the renderer in the extra "DMR" for requestCode)
     * belongs to the vendor's DLNA module; without it there is nothing to pick from.
     */
    public static void invokeSelector(Fragment fragment, int requestCode, boolean licensed) {
        // Nothing is launched, so no result ever arrives at the fragment for requestCode.
        Log.d(TAG, "invokeSelector: no DLNA renderer picker on this device");
    }

    /**
     * The share-module path ends in the same stub.
     */
    public static void invokeSelectorByShareModule(Fragment fragment, int requestCode, boolean licensed) {
        invokeSelector(fragment, requestCode, licensed);
    }

    /**
     * The path under which a protected file plays decrypted (the DRM agent's fuse path), or the
     * file itself when it is not protected; null when its licence does not allow it.
     */
    public static String getFusePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The helper is terminated in the finally block even when the lookup throws, so it is
        // never left open.
        DxDRMHelper helper = new DxDRMHelper();
        DxDRMHelper.DxDRMHelperResult result = new DxDRMHelper.DxDRMHelperResult();
        try {
            helper.getFusePathByPath(path, result);
        } finally {
            helper.terminate();
        }
        // A path is given only when the licence is valid or no licence is needed. Every other
        // result, and an empty fuse path, gives null.
        if (result.RESULT == DxDRMHelper.DRM_LICENSE_VALIDATE || result.RESULT == DxDRMHelper.DRM_NONEED_LICENSE) {
            return TextUtils.isEmpty(result.FUSE_PATH) ? null : result.FUSE_PATH;
        }
        return null;
    }

    public static String decodeURL(String url) {
        if (url == null) {
            return null;
        }
        try {
            // Percent escapes are decoded as UTF-8. For example, "a%20b" becomes "a b". A
            // malformed escape such as "%zz" throws IllegalArgumentException, and then the input
            // is returned unchanged.
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    /** Bytes of the file on disk so far, 0 when there is none. */
    public static long getCurrentDownloadedFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // A missing file counts as 0 bytes downloaded.
        return file.exists() ? file.length() : 0;
    }

    /** The full size of a file being downloaded, or its size on disk when that is not known. */
    public static long getTotalFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        long size = MiscUtils.getMaxFileSize(path);
        // A negative answer from MiscUtils.getMaxFileSize falls back to the size on disk. For
        // example, a result of -1 for a 500-byte partial file gives 500.
        return size >= 0 ? size : getCurrentDownloadedFileSize(path);
    }
}
