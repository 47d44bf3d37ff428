/*
 * Holds a server acknowledgement made of a success flag, an ErrorCode and an error text, filled
 * from SAX callbacks and written back as XML. startElement records the current element, characters
 * stores text according to that element, and endElement clears it when the same element closes, so
 * text outside a known element is ignored. toXmlString rebuilds the ack element from the three
 * parsed values.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IErrorMsg;
import com.dalbevio.sdjcore.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ErrorMsg extends BaseType<IErrorMsg.XmlElementName> implements IErrorMsg {

    private static final long serialVersionUID = 5995941036413912661L;
    private String TAG = ErrorMsg.class.getName();
    /**
     * Stays general when no errorCode element arrives or when its text names no constant.
     */
    private ErrorCode mCode = ErrorCode.general;
    private String errorText;
    /**
     * False until an ok element whose text is 1 has been seen.
     */
    private boolean mSuccess;
    private XmlElementName currentTag;

    protected ErrorMsg() {
        super(XmlElementName.values());
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public String getErrorText() {
        return errorText;
    }

    @Override
    public ErrorCode getCode() {
        return mCode;
    }

    @Override
    public String toXmlString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("<" + XmlElementName.ack + ">");
        sb.append(putTags(XmlElementName.ok.name(), mSuccess ? "1" : "0"));
        sb.append(putTags(XmlElementName.errorCode.name(), mCode.name()));
        sb.append(putTags(XmlElementName.errorString.name(), errorText));
        sb.append("</" + XmlElementName.ack + ">");
        return sb.toString();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String text = new String(ch, start, length);
        // Skips empty chunks and text that lies outside any tracked element.
        if (currentTag == null || text.length() == 0) {
            return;
        }

        switch (currentTag) {
            case ok:
                // Only the text 1, after trimming, marks success: " 1 " gives true, while "0" or
                // "yes" give false.
                mSuccess = text.trim().equals("1");
                break;
            case errorCode:
                try {
                    // valueOf needs the exact constant name; on a mismatch the exception is logged
                    // and mCode keeps its earlier value.
                    mCode = ErrorCode.valueOf(text);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "ErrorMsg characters(), not a valid error code, text " + text);
                    e.printStackTrace();
                }
                break;
            case errorString:
                errorText = text;
                break;
        }
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only the end tag of the element being tracked clears the state, so a closing tag of
        // another element leaves it set.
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
}
