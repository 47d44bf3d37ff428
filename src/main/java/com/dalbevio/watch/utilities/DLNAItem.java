/*
 * Carries one playable item's identifiers, file paths, renderer details and progress numbers as a
 * plain Serializable record with public fields, and formats them all into one line for logging.
 */
package com.dalbevio.watch.utilities;

import java.io.Serializable;

public class DLNAItem implements Serializable {
    /**
     * Numeric fields start at -1 and strings at null, so an item that was never filled reports -1
     * or null rather than a real-looking 0 or empty text.
     */
    public int nItemID = -1;
    public int nLicenseID = -1;
    public String szTitle = null;
    public String szPath = null;
    public String szThumbPath = null;
    public String szCoverPath = null;
    public String szFusePath = null;
    public String szRenderID = null;
    public String szRenderName = null;
    public String szLaunchAction = null;

    /**
     * These three hold numbers, not text, and also start at -1.
     */
    public long szMaxFileSize = -1;
    public long szDownloadedSize = -1;
    public int szVideoType = -1;

    public long lDuration = -1;

    public long lCurrentIndex = -1;

    @Override
    public String toString() {
        // Builds the text as [DLNAItem] followed by Name(value) pairs, the first after a space and
        // each later one after a tab, e.g. a fresh item gives [DLNAItem] ItemID(-1), then
        // LicenseID(-1), Title(null) and so on; null strings print as null because
        // StringBuilder.append writes that word for a null String.
        StringBuilder sbStr = new StringBuilder("[DLNAItem]");

        sbStr.append(" ItemID(").append(nItemID).append(")");
        sbStr.append("\tLicenseID(").append(nLicenseID).append(")");
        sbStr.append("\tTitle(").append(szTitle).append(")");
        sbStr.append("\tPath(").append(szPath).append(")");
        sbStr.append("\tThumbPath(").append(szThumbPath).append(")");
        sbStr.append("\tCoverPath(").append(szCoverPath).append(")");
        sbStr.append("\tFusePath(").append(szFusePath).append(")");
        sbStr.append("\tRenderID(").append(szRenderID).append(")");
        sbStr.append("\tRenderName(").append(szRenderName).append(")");
        sbStr.append("\tLaunchAction(").append(szLaunchAction).append(")");
        sbStr.append("\tDuration(").append(lDuration).append(")");
        sbStr.append("\tCurrentIndex(").append(lCurrentIndex).append(")");
        sbStr.append("\tMaxFileSize(").append(szMaxFileSize).append(")");
        sbStr.append("\tDownloadedSize(").append(szDownloadedSize).append(")");
        sbStr.append("\tVideoType(").append(szVideoType).append(")");

        return sbStr.toString();
    }
}
