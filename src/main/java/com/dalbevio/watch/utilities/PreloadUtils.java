package com.dalbevio.watch.utilities;

import com.dalbevio.engine.interfaces.datatypes.IItem;

/**
 * Utility methods to deal with preloads.
 */
public final class PreloadUtils {

    /**
     * Returns true if the given item is a preload one.
     * @param item Item to be checked
     * @return Whether given item is a preload one or not.
     */
    public static boolean isPreloadItem(IItem item) {
        // A preload item is one with a non-empty preload file path.
        return item != null && item.getPreloadFile() != null && !item.getPreloadFile().isEmpty();
    }

    /**
     * Get preload item cover path
     * @param item Item which has cover
     * @return Path to preload item cover
     */
    public static String getPreloadItemCoverPath(IItem item) {
        // The cover is returned only for preload items; otherwise null.
        if (item == null || !isPreloadItem(item) || item.getPreloadCover() == null) {
            return null;
        }
        return item.getPreloadCover();
    }

    /**
     * Get preload item thumbnail path
     * @param item Item which has thumbnail
     * @return Path to preload item thumbnail
     */
    public static String getPreloadItemThumbnailPath(IItem item) {
        if (item == null || !isPreloadItem(item)) {
            return null;
        }
        // When there is no thumbnail, the cover is used instead, which may itself be null.
        if (item.getPreloadThumbnail() == null) {
            return getPreloadItemCoverPath(item);
        }
        return item.getPreloadThumbnail();
    }
}
