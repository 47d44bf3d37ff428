/*
 * Ties a name/value attribute to a license id and maps it to and from a row of the license
 * attributes cache table. getContentValues and loadFromCursor use the same keys, licenseID, name
 * and attributeValue, so a stored row reads back unchanged.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.LicenseAttributesDataTableBuilder;
import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IMutableLicenceAttribute;

public class LicenseAttribute extends Attribute implements IMutableLicenceAttribute, ICacheableObject{
    
    private static final long serialVersionUID = 1550438616941219692L;
    
    /**
     * Stays 0 until setLicenseId runs; License sets it on attributes already collected when its id
     * text is parsed.
     */
    private int mLicenseId;
    
    @Override
    public int getLicenceId() {
        return mLicenseId;
    }
    @Override
    public void setLicenseId(int licenseId) {
        mLicenseId = licenseId;
    }
    
    /**
     * The appended segment is the license id, not an attribute id, so every attribute of one
     * license shares this URI.
     */
    @Override
    public Uri getCacheUri() {
        // add reference id
        return ContentUris.withAppendedId(LicenseAttributesDataTableBuilder.CONTENT_URI, getLicenceId());
    }
    
    @Override
    public Uri getCacheTruncateUri() {
        return LicenseAttributesDataTableBuilder.CONTENT_TRUNCATE;
    }
    
    @Override
    public Uri getCacheFlushUri() {
        return LicenseAttributesDataTableBuilder.CONTENT_FLUSH;
    }
    
    @Override
    public ContentValues getContentValues() {
        
        ContentValues mContentValues = new ContentValues();
        
        mContentValues.put("licenseID", getLicenceId());
        mContentValues.put("name", getTypeAsString());
        mContentValues.put("attributeValue", getValueAsString());

        return mContentValues;
    }
    
    @Override
    public void loadFromCursor(Cursor cursor) {
        setLicenseId(cursor.getInt(cursor.getColumnIndex("licenseID")));
        setTypeAsString(cursor.getString(cursor.getColumnIndex("name")));
        setValueAsString(cursor.getString(cursor.getColumnIndex("attributeValue")));

    }
    
}
