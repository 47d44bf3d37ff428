/*
 * Root of a parsed feed; its XmlElementName constants name feed-level tags, and getEntries returns
 * the IEntry records.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote.iva;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.List;

public interface IIVA extends IBaseType {

    public enum XmlElementName {
        feed,
        title,
        id,
        entry
    }

    public enum XmlAttributes {
        type
    }

    public List<IEntry> getEntries();
}
