/*
 * Cacheable read-only link between a user license and an item, with a parent item id, presentation
 * and source types taken from IUserLicensePresentation, and a real license id.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

public interface IPresentation extends ICacheableObject
{
    enum XmlElementName
    {
        presentation, node, userLicenseId, itemId
    }

    int getUserLicenseId();

    int getItemId();

    int getParentItemId();

    IUserLicensePresentation.PresentationType getPresentationType();

    IUserLicensePresentation.SourceType getSourceType();

    int getRealLicenseId();
}
