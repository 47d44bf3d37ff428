/*
 * Adds setters for certificate id, name, description and image URL, plus a method that builds a
 * certificate from an Android database Cursor.
 */
package com.dalbevio.engine.interfaces.datatypes;

import android.database.Cursor;

public interface IMutableParentalControlCertificate extends IParentalControlCertificate
{
    void setCertificateId(String certificateId);

    void setName(String name);

    void setDescription(String description);

    void setImageUrl(String imageUrl);

    IParentalControlCertificate buildFromCursor(Cursor cursor);
}
