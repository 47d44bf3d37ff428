/*
 * Cacheable read-only view of a person with an int id, a name and a set of type strings.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

import java.util.Set;

public interface IPerson extends ICacheableObject
{
    /**
     * Declares no constants; the lone semicolon ends an empty constant list.
     */
    enum XmlElementName
    {
        ;
    }

    int getId();

    String getName();

    Set<String> getTypes();
}
