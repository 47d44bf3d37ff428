/*
 * Read-only view of a territory: its code, ISO code and name, plus a store front code and name.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface ITerritory extends IBaseType
{
    public String getCode();

    public String getIso();

    public String getName();

    public String getSfCode();

    public String getSFName();

    /**
     * Lists the XML element names for the territory and store front fields.
     */
    public static enum XmlElementName
    {
        getAccountTerritory,
        territory,
        territoryCode,
        territoryISO,
        territoryName,
        storeFront,
        sfCode,
        sfName,
    }
}
