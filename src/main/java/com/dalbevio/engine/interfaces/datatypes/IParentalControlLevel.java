/*
 * Read-only view of a parental control level; XmlElementName lists the element names for rating
 * system, certificate group and user message.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IParentalControlLevel extends IBaseType
{
    enum XmlElementName
    {
        parentalControlLevel,
        ratingSystemID,
        cerificateGroupID,
        userMessage,
    }

    String getRatingSystemId();

    String getCertificateGroupId();

    String getUserMessage();

}
