/*
 * Adds setters for a transaction's title, user license id and item id.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableTransaction extends ITransaction
{
    public void setTitle(String title);

    public void setUserLicenseId(int userLicenseId);

    public void setItemId(int itemId);
}
