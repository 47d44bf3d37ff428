/*
 * Adds setters to IUserLicensePresentation for tree links, the linked item and user license, the
 * source type, download queue info, current file size and recent activity time.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;

import java.util.ArrayList;

public interface IMutableUserLicensePresentation extends IUserLicensePresentation
{
    public void setParentPresentation(IUserLicensePresentation presentation);

    /**
     * Takes a concrete ArrayList, while getChildren returns a List.
     */
    public void setChildren(ArrayList<IUserLicensePresentation> pres);

    public void setCurrentFileSize(long currentFileSize);

    public void setItem(IItem item);

    public void setUserLicense(IUserLicense userLicense);

    public void setSourceType(SourceType sourceType);

    public void setDownloadInfo(IQueueItem item);

    public void setRecentActivityTime(long time);
}
