/*
 * Declares catalog queries over groups, items, images and content partners. Every method takes a
 * UICallback and an Android Context and returns a UUID, the same type IGateway.cancelTask and
 * updateTaskCallbacks accept. Paged variants also take an IDataPager. Every method may throw
 * TaskBlockedException or FuseLengthException instead of returning a handle.
 * IGateway.getContentGateway hands out an implementation.
 */
package com.dalbevio.gateway.interfaces;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.gateway.UICallbackBuilder.UICallback;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.List;

public interface IContentGateway
{
    /**
     * Catalog node type names; the interface itself does not restrict its String type parameters
     * to this set.
     */
    public static final String TYPE_ROOT = "ROOT";
    public static final String TYPE_PROMOTION = "NEW_PROMOTION";
    public static final String TYPE_DIVIDER_GROUP = "DIVIDER_GROUP";
    public static final String TYPE_EXPANDABLE_GROUP = "EXPANDABLE_GROUP";
    public static final String TYPE_TV_GROUP = "TV_GROUP";
    public static final String TYPE_MOVIE_GROUP = "MOVIE_GROUP";
    public static final String TYPE_LANDING_GROUP = "LANDING_GROUP";
    public static final String TYPE_GROUP = "GROUP";
    public static final String TYPE_DIVIDER = "DIVIDER";
    public static final String TYPE_COMBINED = "COMBINED";
    public static final String TYPE_UL_ITEM = "ULITEM";
    public static final String TYPE_ITEM = "ITEM";

    /**
     * Takes the same parameters, in the same order, as getCursorGroupsForType; nothing in the
     * signatures distinguishes the form of the two results.
     */
    public UUID getGroupsforType(String filter, ICatalogGroup catalog, IDataPager pager, String sortOrder, UICallback callback, Context in)
            throws TaskBlockedException, FuseLengthException;

    public UUID getGroupsForGroupId(int groupId, String filter, IDataPager pager, UICallback callback, Context in)
            throws TaskBlockedException, FuseLengthException;

    /**
     * The only method here that passes data in, as a list of partners, rather than only naming
     * what to read.
     */
    public UUID setContentPartnerInfo(List<IContentPartner> partners, UICallback callback, Context in) throws TaskBlockedException, FuseLengthException;

    public UUID getItemsForItemId(int itemId, String filter, IDataPager pager, UICallback callback, Context in)
            throws TaskBlockedException, FuseLengthException;

    public UUID getItemForId(int id, UICallback callback, Context in) throws TaskBlockedException, FuseLengthException;

    /**
     * Overload that adds a type and a column string to the id; the shorter form offers no way to
     * state either.
     */
    public UUID getItemForId(int id, String type, String column, UICallback callback, Context in) throws TaskBlockedException, FuseLengthException;

    /**
     * Item and group image lookups share one shape, an id, a geometryType and a type, and differ
     * only in whether the id names an item or a group.
     */
    public UUID getImagesByItemGeometryType(int id, String geometryType, String type, UICallback callback, Context in) throws TaskBlockedException, FuseLengthException;

    public UUID getImagesByGroupGeometryType(int id, String geometryType, String type, UICallback callback, Context in)
            throws TaskBlockedException, FuseLengthException;

    public UUID getCursorItemsForGroupId(int groupId, String type, IDataPager pager, UICallback callback, Context in)
            throws TaskBlockedException, FuseLengthException;

    /**
     * Search takes a raw where filter and a sort order instead of an id.
     */
    public UUID getCursorItemsForSearch(String whereFilter, String sortOrder, IDataPager pager, UICallback callback, Context in)
            throws TaskBlockedException, FuseLengthException;

    public UUID getCursorItemsForId(int id, String type, IDataPager pager, UICallback callback, Context in)
            throws TaskBlockedException, FuseLengthException;

    public UUID getParentItemForItemId(int itemId, UICallback callback, Context in) throws TaskBlockedException, FuseLengthException;

    public UUID getParentIdForItemId(int id, UICallback callback, Context in) throws TaskBlockedException, FuseLengthException;
    
    public UUID getContentPartner(UICallback callback, Context context) throws TaskBlockedException, FuseLengthException;
  
    public UUID getCursorGroupsForType(String type, ICatalogGroup catalog, IDataPager pager, String sortOrder, UICallback callback, Context in)
            throws TaskBlockedException, FuseLengthException;
            
    public UUID getCursorGroupsForGroupId(int groupId, String type, IDataPager pager, UICallback callback, Context in)
            throws TaskBlockedException, FuseLengthException;

    /**
     * The only lookup taking a String[] selection alongside the group id and type.
     */
    public UUID getCursorGroupsAndItemsForGroupId(int groupId, String type, String[] selection, IDataPager pager, UICallback callback, Context in) 
            throws TaskBlockedException, FuseLengthException;
    
    /**
     * Keyed by an xid string, a type and a contentPartnerId instead of an int id.
     */
    public UUID getItemIdForXID(String xid, String type, String contentPartnerId, UICallback callback, Context in) 
            throws TaskBlockedException, FuseLengthException;
}
