/*
 * Read-only view of one parsed content record: published id, rate, URL and display title, plus an
 * end-of-element hook that takes SAX-style uri, local-name and qualified-name arguments.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote.iva;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

public interface IContent extends IBaseType {

    public enum XmlElementName {
        PublishedId,
        rate,
        URL,
        DisplayTitle
    }

    public enum XmlAttributes {

    }

    public String getPublishId();

    public String getRate();

    public String getURL();

    public String getDisplayTitle();

    public boolean endElementWithReply(String uri, String localName, String name);

}
