/*
 * A channel that also records the id of the license it belongs to, stored as a link row in the
 * license channels cache table. loadFromCursor lets Channels load its own columns first and then
 * adds the license id.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.LicenseChannelsDataTableBuilder;
import com.dalbevio.engine.interfaces.datatypes.IMutableLicenseChannel;

public class LicenseChannel extends Channels implements IMutableLicenseChannel{
    private static final long serialVersionUID = 4947821457191668921L;
    
    private int mLicenseId;
    
    public LicenseChannel(){
        super();
    }
    
    @Override
    public void setLicenseID(int licenseID) {
        this.mLicenseId = licenseID;
    }
    
    @Override
    public int getLicenseId() {
        return mLicenseId;
    }
    
    @Override
    public Uri getCacheUri() {
        // Keyed by license id, so all channels of one license share this URI.
        return ContentUris.withAppendedId(LicenseChannelsDataTableBuilder.CONTENT_URI, getLicenseId());
    }
    
    @Override
    public Uri getCacheTruncateUri() {
        
        return LicenseChannelsDataTableBuilder.CONTENT_TRUNCATE;
    }
    
    @Override
    public Uri getCacheFlushUri() {
        return LicenseChannelsDataTableBuilder.CONTENT_FLUSH;
    }
    
    @Override
    public ContentValues getContentValues() {
        ContentValues mContentValues = new ContentValues();
        
        // The row links the license and channel ids, and persistent is always stored as true.
        mContentValues.put("licenseID", getLicenseId());
        mContentValues.put("channelID", getId());
        mContentValues.put("persistent", true);
        
        return mContentValues;
    }
    
    @Override
    public void loadFromCursor(Cursor mCursor) {
        super.loadFromCursor(mCursor);
        this.setLicenseID(mCursor.getInt(mCursor.getColumnIndex("licenseID")));
    }
    
    
    
}
