/*
 * Mutable holder for an item's title, cover URL, id and context. It also has a related-item type,
 * which is read through a getter but has no setter; subclasses change it through the protected
 * field.
 */
package com.dalbevio.watch.model;

import android.content.Context;

public class BaseGraceNoteItem {
    protected String              coverUrl;
    // Basic GraceNote Item Data Member, include a title (Name of TV,movie ....)
    private String                title;
    protected Context             mContext;
    
    private String                gnId;
    
    /**
     * Starts as DEFAULT for every item.
     */
    protected RelatedItemType     mRelatedType = RelatedItemType.DEFAULT;

    /**
     * Values are stored without checks, so nulls pass straight through to the getters.
     */
    public BaseGraceNoteItem(Context context, String title, String coverUrl, String gnId) {
        this.mContext = context;
        this.title = title;
        this.coverUrl = coverUrl;
        this.gnId = gnId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String value) {
        coverUrl = value;
    }
    
    public RelatedItemType getRelatedItemType() {
        return mRelatedType;
    }
    
    public String getGNId() {
        return gnId;
    }
    
    public void setGNId(String value) {
        gnId = value;
    }

    public enum RelatedItemType {
        DEFAULT, ADDITIONAL_SEASON, GRACENOTE_PHOTO, GRACENOTE_VIDEO, GRACENOTE_MUSIC
    }

}
