/*
 * Adds setters for the license id and the file id that together link a license to a file.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableLicenseFile extends ILicenseFile
{
    void setLicenseId(int id);

    void setFileId(int id);
}
