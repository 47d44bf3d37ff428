/*
 * Holds a parental control certificate's id, name, description and image URL, with setters that
 * buildFromCursor uses to fill a new instance.
 */
package com.dalbevio.engine.datatypes;

import android.database.Cursor;

import com.dalbevio.engine.interfaces.datatypes.IMutableParentalControlCertificate;
import com.dalbevio.engine.interfaces.datatypes.IParentalControlCertificate;

public class ParentalControlCertificate implements IMutableParentalControlCertificate{

    
    /**
     * Package-private fields, so other classes in this package can read them directly.
     */
    String mCertificateId;
    String mName;
    String mDescription;
    String mImageUrl;

    @Override
    public String getCertificateId() {
        return mCertificateId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public IParentalControlCertificate buildFromCursor(Cursor cursor) {
        
        // Creates a new object and leaves this one unchanged, so any instance can act as the
        // factory; columns 0 to 3 are read by position as id, name, description and image URL.
        IMutableParentalControlCertificate pcl = new ParentalControlCertificate();
        pcl.setCertificateId(cursor.getString(0));
        pcl.setName(cursor.getString(1));
        pcl.setDescription(cursor.getString(2));
        pcl.setImageUrl(cursor.getString(3));
        
        
        return pcl;
    }

    @Override
    public void setCertificateId(String certificateId) {
        mCertificateId = certificateId;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public void setImageUrl(String url) {
        mImageUrl = url;
    }

}
