/*
 * An image record for the images cache table, linking an item, a group and a device to a geometry,
 * a type and a URL. getContentValues and loadFromCursor use the same columns, itemID, groupID,
 * deviceID, geometry, type and url, so a stored row reads back into the same set of fields.
 * getCacheUri returns the table URI itself, with no row id appended.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.ImagesDataTableBuilder;
import com.dalbevio.engine.interfaces.datatypes.IMutableImage;

public class Image implements IMutableImage {
    /**
     * Item and group ids default to 0 when they are never set.
     */
    private int mItemId = 0;
    private int mGroupId = 0;
    private int mDeviceId;
    private String mGeometry;
    private String mImageUrl;
    private String mImageType;
    /**
     * Held only in memory: it is neither written to the content values nor read from the cursor.
     */
    private String mETAG;

    /**
     * Known values for the type column that getContentValues writes.
     */
    public static final String IMAGE_TYPE_COVER = "cover";
    public static final String IMAGE_TYPE_BANNER = "banner";

    @Override
    public int getItemId() {
        return mItemId;
    }

    @Override
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public int getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String getGeometry() {
        return mGeometry;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public String getETAG() {
        return mETAG;
    }

    @Override
    public void setETAG(String etagString) {
        mETAG = etagString;
    }

    @Override
    public Uri getCacheUri() {
        return ImagesDataTableBuilder.CONTENT_URI;
    }

    @Override
    public Uri getCacheTruncateUri() {
        return ImagesDataTableBuilder.CONTENT_TRUNCATE;
    }

    @Override
    public Uri getCacheFlushUri() {
        return ImagesDataTableBuilder.CONTENT_FLUSH;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("itemID", getItemId());
        values.put("groupID", getGroupId());
        values.put("deviceID", getDeviceId());
        values.put("geometry", getGeometry());
        // The type comes from getImageType and can be, for example, IMAGE_TYPE_COVER or
        // IMAGE_TYPE_BANNER.
        values.put("type", getImageType());
        values.put("url", getImageUrl());
        return values;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // cursor, so the cursor must include all six columns.
        setItemId(cursor.getInt(cursor.getColumnIndexOrThrow("itemID")));
        setGroupId(cursor.getInt(cursor.getColumnIndexOrThrow("groupID")));
        setDeviceId(cursor.getInt(cursor.getColumnIndexOrThrow("deviceID")));
        setGeometry(cursor.getString(cursor.getColumnIndexOrThrow("geometry")));
        setImageType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
    }

    @Override
    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    @Override
    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    @Override
    public void setDeviceId(int deviceID) {
        mDeviceId = deviceID;
    }

    @Override
    public void setGeometry(String geometry) {
        mGeometry = geometry;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public String getImageType() {
        return mImageType;
    }

    @Override
    public void setImageType(String imageType) {
        this.mImageType = imageType;
    }

}
