/*
 * Joins the mutable channels contract with ILicenseChannel and adds a setter for the owning
 * license's id.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableLicenseChannel extends IMutableChannels, ILicenseChannel
{
    public abstract void setLicenseID(int licenseID);
}
