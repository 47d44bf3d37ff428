/*
 * Adds setters for id, source ID, value and name on top of the read-only IItemXID view.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableItemXID extends IItemXID
{
    void setId(int id);

    void setSourceID(String id);

    void setValue(String value);

    void setName(String value);
}
