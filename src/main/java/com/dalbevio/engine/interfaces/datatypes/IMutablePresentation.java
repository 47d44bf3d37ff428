/*
 * Adds setters to IPresentation for the parent id, user license id, item id, presentation and
 * source types, and a real user license id.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutablePresentation extends IPresentation
{
    public abstract void setParentId(int id);

    public abstract void setUserLicenseId(int id);

    public abstract void setItemId(int id);

    public abstract void setPresentationType(IUserLicensePresentation.PresentationType presTupe);

    public abstract void setSourceType(IUserLicensePresentation.SourceType sourceType);

    /**
     * Pairs with getRealLicenseId and is kept apart from the user license id set above.
     */
    public abstract void setRealUserLicenseId(int id);
}
