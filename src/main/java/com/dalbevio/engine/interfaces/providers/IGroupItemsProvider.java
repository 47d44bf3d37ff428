package com.dalbevio.engine.interfaces.providers;

import android.content.Context;

import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
import com.dalbevio.engine.utils.ITaskResultSummary;

/**
 * Provider for the catalog group tree. Every lookup returns an ITaskResultSummary rather than
 * throwing, so callers must inspect the summary for failure before reading its payload. Group ids
 * are plain ints, so an id that matches nothing can only be noticed through the returned result.
 * Two overloads of getGroups exist: the one taking an etag lets the caller pass a previously seen
 * tag along with the request, while the single-argument form sends none. getCatalogGroupsOfType is
 * likewise overloaded, one searching by group id and one walking down from a group object a given
 * number of levels, where level 1 covers only direct children.
 */
public interface IGroupItemsProvider extends IProvider {

    /**
     * Fetch all catalog groups
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     */
    public ITaskResultSummary getGroups(Context context);

    /**
     * Fetch all catalog groups and set the etag
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param etag
     *            String
     */
    public ITaskResultSummary getGroups(Context context, String etag);

    /**
     * Gets all child catalog groups of the parentGroupId
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param parentGroupId
     * @return
     */
    public ITaskResultSummary getChildGroupsByGroupId(Context context, int parentGroupId);

    /**
     * Gets all catalog items that are a child of a specified catalog group
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param groupId
     * @return
     */
    public ITaskResultSummary getChildItemsByGroupId(Context context, int groupId);

    /**
     * Gets the root group a.k.a root catalog item
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @return
     */
    public ITaskResultSummary getRootGroup(Context context);

    /**
     * Gets any groups with nameToFind. Optionally, a parentGroupId can be passed to restrict the search.
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param nameToFind
     * @param parentGroupId
     * @return
     */
    public ITaskResultSummary getGroupsByName(Context context, String nameToFind, int parentGroupId);

    /**
     * Gets a list of collections for groupToSearchIn with catalogTypeToFind
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param catalogTypeToFind
     * @param groupToSearchIn
     * @return
     */
    public ITaskResultSummary getCatalogGroupsOfType(Context context, String catalogTypeToFind, int groupToSearchIn);

    /**
     * Finds a collection matching catalogTypeToFind in parentCollection
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param parentCollection
     * @param catalogTypeToFind
     * @param level
     *            depth deep to search through catalog (i.e. 1: only child collections)
     * @return
     */
    public ITaskResultSummary getCatalogGroupsOfType(Context context, ICatalogGroup parentCollection,
            String catalogTypeToFind, int level);

    /**
     * Fetches all images for groupId
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param itemId
     * @return ITaskResultSummary containing a IImage[]
     */
    public ITaskResultSummary getImagesForGroupId(Context context, int itemId);

}
