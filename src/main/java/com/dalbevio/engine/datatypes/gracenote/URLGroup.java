/*
 * Collects URLs from SAX events into a map keyed by converted image size. A URL start tag records
 * its SIZE attribute and resets the text flag. characters stores or appends text under that key,
 * and the end tag clears the size so later text is dropped. getURLMap exposes the result, while
 * the XML and JSON writers return null.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IURLGroup;
import com.dalbevio.engine.utils.GraceNoteUtils;

import java.util.HashMap;


import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class URLGroup extends BaseType<IURLGroup.XmlElementName> implements IURLGroup
{

    /**
     * A later URL element with the same size key replaces the earlier value, because its first
     * text piece is stored rather than appended.
     */
    private HashMap<String, String> mURLMap = new HashMap<String, String>();
    private String mCurrentURLSize;
    /**
     * False until the first text piece of the current URL element is stored. It lets later pieces
     * be appended instead of replacing.
     */
    private boolean mURLTextStarted;
    private XmlElementName mCurrentTag;

    /**
     * Protected, so instances can only be made from this package or a subclass.
     */
    protected URLGroup()
    {
        super(XmlElementName.values());
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        String text = new String(ch, start, length);
        if (mCurrentTag != null && text.length() != 0)
        {
            switch (mCurrentTag)
            {
            case URL:
                // Text for a URL element without a SIZE attribute is dropped.
                if (mCurrentURLSize != null)
                {
                    String key = GraceNoteUtils.convertImageSize(mCurrentURLSize);
                    // The parser may split one URL across calls. Pieces "abc" then "def" first
                    // store "abc", set the flag, and then store "abcdef".
                    mURLMap.put(key, mURLTextStarted ? mURLMap.get(key) + text : text);
                    mURLTextStarted = true;
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // mCurrentTag is left set. Clearing the size alone stops any further text from being
        // stored.
        if (mCurrentTag != null)
        {
            switch (mCurrentTag)
            {
            case URL:
                mCurrentURLSize = null;
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        // Set on every start tag, so text always belongs to the most recently opened element.
        mCurrentTag = getTag(localName);
        // Any element not in XmlElementName is ignored.
        if (mCurrentTag != null)
        {
            switch (mCurrentTag)
            {
            case URL:
                mCurrentURLSize = atts.getValue(XmlAttributes.SIZE.name());
                mURLTextStarted = false;
                break;
            default:
                break;
            }
        }
    }

    @Override
    public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException,
            CorruptedDataException
    {
        return null;
    }

    @Override
    public String toJsonString() throws EngineNotInitializedException
    {
        return null;
    }

    @Override
    public HashMap<String, String> getURLMap()
    {
        // Returns the live map, keyed by converted size.
        return mURLMap;
    }

}
