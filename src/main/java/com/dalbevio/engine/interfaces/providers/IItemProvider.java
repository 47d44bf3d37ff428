package com.dalbevio.engine.interfaces.providers;

import android.content.Context;

import com.dalbevio.engine.interfaces.IProvider;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.utils.ITaskResultSummary;

import java.util.List;

/**
 * Provider for catalog items. Two separate paths exist for the time window: filterItemsOutOfWindow
 * returns nothing and acts on the list it is given, so the caller's own list is what ends up
 * changed and an unmodifiable list cannot be passed to it; getItemsInWindowOnly applies the window
 * while fetching. getItems and getItemsInWindowOnly take an int array of ids, so both an empty
 * array and repeated ids reach the implementation as they are. All other lookups hand their result
 * back inside an ITaskResultSummary, whose payload type is given per method.
 */
public interface IItemProvider extends IProvider {

    /**
     * Takes a list of IItem and removes items that are not within time window
     * 
     * @param items
     */
    public void filterItemsOutOfWindow(List<IItem> items);

    /**
     * Fetches all catalog items with the specified ids
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param ids
     *            An array containing id's of catalog items to be fetched
     * @return ITaskResultSummary containing IItem[]
     */
    public ITaskResultSummary getItems(Context context, int[] ids);

    /**
     * Gets all children with itemId
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param itemId
     * @return
     */
    public ITaskResultSummary getItemChildrens(Context context, int itemId);

    /**
     * Query for all items matching the SQL query passed in as queryToFind
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param queryToFind
     * @return TaskResultSummary containing IItem[]
     */
    public ITaskResultSummary getItemIds(Context context, String queryToFind);

    /**
     * Fetches all promotion items from the catalog
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @return ITaskResultSummary containing IItem[]
     */
    public ITaskResultSummary getPromotionItems(Context context);

    /**
     * Fetches all widget promotion items from the catalog
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @return ITaskResultSummary containing IItem[]
     */
    public ITaskResultSummary getWidgetPromotionItems(Context context);

    /**
     * Fetches all catalog items with the specified ids that fall within the remote wipe timewindow
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param ids
     *            An array containing id's of catalog items to be fetched
     * @return ITaskResultSummary containing IItem[]
     */
    public ITaskResultSummary getItemsInWindowOnly(Context context, int[] ids);

    /**
     * Gets an item with itemId
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param itemId
     * @return
     */
    public ITaskResultSummary getItem(Context context, int itemId);

    /**
     * Fetches all watch lite items
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     */
    public ITaskResultSummary getWatchLiteItems(Context context);

    /**
     * Fetches all persons for itemId
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param itemId
     * @return ITaskResultSummary containing an IPerson[]
     */
    public ITaskResultSummary getPersonsForItemId(Context context, int itemId);

    /**
     * Gets all images for a catalog item with itemId
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param itemId
     * @return ITaskResultSummary containing IImage[]
     */
    public ITaskResultSummary getImagesForItemId(Context context, int itemId);

    /**
     * Fetches all licenses for itemId
     * 
     * @param context
     *            The Android Context object used to resolve to the correct API surface to hit
     * @param itemId
     * @return
     */
    public ITaskResultSummary getLicensesForItemId(Context context, int itemId);
}
