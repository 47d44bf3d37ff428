/*
 * Parses EULA text from SAX events and writes it back as a getEula element. startElement records
 * the current element, characters appends text only while inside eula_content, and endElement
 * clears the element when it closes. The version URL is only set and read through its accessors;
 * neither parsing nor toXmlString touches it.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IEula;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Eula extends BaseType<IEula.XmlElementName> implements IEula {

    private static final long serialVersionUID = -7112581183318726658L;
    private String TAG = Eula.class.getName();
    private XmlElementName currentTag;
    /**
     * Null until the first eula_content text chunk arrives or a setter call replaces it.
     */
    private String mEulaText = null;
    private String mEulaVersionUrl = null;

    protected Eula() {
        super(XmlElementName.values());
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String text = new String(ch, start, length);
        if (currentTag == null || text.length() == 0) {
            return;
        }

        switch (currentTag) {
            case eula_content:
                // SAX may split one element's text over several calls, so the chunks are joined:
                // "Terms " followed by "apply" gives "Terms apply".
                mEulaText = (mEulaText == null) ? text : mEulaText + text;
                break;
            default:
                break;
        }
    }

    @Override
    public String toXmlString() {
        StringBuilder sb = new StringBuilder(512);
        sb.append("<" + XmlElementName.getEula + ">");
        // Writes getEulaText, so text set through setEulaText is what appears in the output.
        sb.append(putTags(XmlElementName.eula_content.name(), getEulaText()));
        sb.append("</" + XmlElementName.getEula + ">");
        return sb.toString();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (currentTag != null && currentTag.equals(getTag(localName))) {
            currentTag = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {
        currentTag = getTag(localName);
    }

    @Override
    public String toJsonString() throws EngineNotInitializedException {
        return null;
    }

    @Override
    public String getEulaText() {
        return mEulaText;
    }

    @Override
    public void setEulaText(String eulaText) {
        // Replaces the whole text; eula_content chunks parsed after this call append to the new
        // value.
        this.mEulaText = eulaText;
    }

    @Override
    public String getEulaVersionUrl() {
        return this.mEulaVersionUrl;
    }

    @Override
    public void setEulaVersionUrl(String eulaVersionUrl) {
        this.mEulaVersionUrl = eulaVersionUrl;
    }

}
