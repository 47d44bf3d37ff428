/*
 * Joins the mutable attribute contract with ILicenseAttribute and adds a setter that ties the
 * attribute to a license by its int id.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableLicenceAttribute extends IMutableAttribute, ILicenseAttribute
{
    public abstract void setLicenseId(int id);
}
