/*
 * Read-only view of a parental control certificate, plus the column list and index constants for
 * reading one from a tblCertificates query result.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IParentalControlCertificate
{
    /**
     * Each index is the position of its column in COULUMNS_ORDER, for example name at 1; reorder
     * the array and these constants must change with it.
     */
    int DB_NAME = 1;
    int DB_CERTIFICATE_ID = 0;
    int DB_DESCRIPTION = 2;
    int DB_IMGAE_URL = 3;

    String[] COULUMNS_ORDER = new String[]{"tblCertificates.certificateID",    //0
            "tblCertificates.name",
            "tblCertificates.description",
            "tblCertificates.imageUrl",
            };

    String getCertificateId();

    String getName();

    String getDescription();

    String getImageUrl();
}
