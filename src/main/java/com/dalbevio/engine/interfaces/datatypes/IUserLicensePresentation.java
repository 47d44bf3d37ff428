/*
 * Tree node for a user's library: each node can wrap an item and its user license, holds child
 * nodes and a link to its parent, and has a PresentationType marking it as an item or as a title
 * or licence bar. Nodes also carry a source type, a list of IPresentation records, the current
 * file size, download queue info and a recent activity time. SortType lists the orders by recency,
 * video type, license type, title and popularity.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IQueueItem;

import java.util.List;

public interface IUserLicensePresentation extends IBaseType
{
    public static enum SortType
    {
        SORT_MOST_RECENT,
        SORT_VIDEO_TYPE,
        SORT_LICENSE_TYPE,
        SORT_TITLE,
        SORT_POPULARITY,
    }

    public static enum PresentationType
    {
        item, spectial_item,
        title_bar_tv,
        title_bar_movie,
        title_bar_sort,
        licence_bar_rent,
        licence_bar_purchase_to_own,
        // show banner but hide install buttons
        licence_bar_purchase_to_own_no_footer,
        title_bar_store,
        title_bar_mylibrary,
    };

    public static enum SourceType
    {
        catalogue, preload_trailer, preload_movie
    };

    public static enum XmlElementName
    {
        presentation,
        node,
        userLicenseId,
        itemId,
        name,
        img,
        SKU,
        popularity
    };

    public List<IUserLicensePresentation> getChildren();

    public IUserLicense getUserLicense();

    public String getTitle();

    public int getUserLicenseId();

    public int getItemId();

    public PresentationType getPresentationType();

    public SourceType getSourceType();

    public List<IPresentation> getPresentations();

    public long getCurrentFileSize();

    public IUserLicensePresentation getParentPresentation();

    public IQueueItem getDownloadInfo();

    /**
     * Returns the interface type rather than Object, so callers need no cast.
     */
    public IUserLicensePresentation clone();

    /**
     * Adds a node and reports the outcome as a boolean.
     */
    public boolean add(IUserLicensePresentation presentation);

    // prints presentation tree for log
    public void dumpToLog(String tag);

    IItem getItem();

    public long getRecentActivityTime();
}
