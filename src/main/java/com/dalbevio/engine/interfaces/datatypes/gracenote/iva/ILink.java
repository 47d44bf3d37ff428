/*
 * One link inside an entry, exposing its title and the IEntry it leads to, with the same
 * end-of-element hook as IContent.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote.iva;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface ILink extends IBaseType {

    public enum XmlElementName {
        entry
    }

    public enum XmlAttributes {

    }

    public IEntry getEntry();

    public String getTitle();

    public boolean endElementWithReply(String uri, String localName, String name);

}
