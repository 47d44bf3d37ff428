/*
 * Data item for a film entry that carries a date, a type, an id, an item type and a category on
 * top of BaseGraceNoteItem. The constructor passes the title, cover URL and gnId to the base
 * class. It always sets mRelatedType to GRACENOTE_PHOTO, whatever the type. Only the item id can
 * change after construction.
 */
package com.dalbevio.watch.model;

import android.content.Context;

public class GraceNoteFilmoItem extends BaseGraceNoteItem {

    private String              mDate               = null;
    private TYPE                mType               = TYPE.TYPE_DEFAULT;
    private int                 mItemID             = -1;
    private String              mItemType           = "";
    private String              mItemCategory       = "";

    public String getDate() {
        return mDate;
    }

    public enum TYPE {
        TYPE_DEFAULT, TYPE_SERIES, TYPE_AVWORK
    };

    public TYPE getType() {
        return mType;
    }

    public void setItemID(int mID) {
        mItemID = mID;
    }

    public int getItemID() {
        return mItemID;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getItemCategory() {
        return mItemCategory;
    }

    public GraceNoteFilmoItem(
            Context context, String title, String coverUrl, 
            String date, String gnId, TYPE type, int itemID, String itemType, String itemCategory) {
        super(context, title, coverUrl, gnId);
        mDate = date;
        mType = type;
        // Set after the superclass constructor, so it overrides any value the base class assigned.
        mRelatedType = RelatedItemType.GRACENOTE_PHOTO;
        mItemID = itemID;
        mItemType = itemType;
        mItemCategory = itemCategory;
    }
}
