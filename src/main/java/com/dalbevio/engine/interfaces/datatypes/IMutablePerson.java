/*
 * Adds setters for a person's id, name and a type; IPerson exposes types as a set.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutablePerson extends IPerson
{
    void setId(int id);

    void setName(String name);

    void setType(String type);
}
