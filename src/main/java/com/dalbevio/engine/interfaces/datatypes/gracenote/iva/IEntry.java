/*
 * Read-only view of one feed entry: its id, rate, title and image URL, its nested IContent and
 * ILink list, and a trailer URL lookup that needs an Android Context; it has the same
 * end-of-element hook as IContent.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote.iva;

import android.content.Context;

import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.util.List;

public interface IEntry extends IBaseType {

    public enum XmlElementName {
        link,
        content
    }

    public enum XmlAttributes {
        title;
    }

    public String getPublishId();

    public String getRate();

    public String getDisplayTitle();

    public String getImageURL();

    public IContent getContent();

    public List<ILink> getLinks();

    public String getTrailerURL(Context context);

    public boolean endElementWithReply(String uri, String localName, String name);

}
