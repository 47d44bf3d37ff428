/*
 * Parses an error element from SAX events into a numeric code and a message. startElement records
 * which child tag is open, characters stores that tag's text into the matching field, and
 * endElement clears the tag when its matching close arrives. The protected constructor limits
 * creation to this package and to subclasses. Response creates one and forwards events to it while
 * an error element is open.
 */
package com.dalbevio.engine.datatypes.contentpartner;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IError;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Error extends BaseType<IError.XmlElementName> implements IError{
	private static final long serialVersionUID = -5385734928680345033L;

	///////////////PARSE///////////////
	XmlElementName mCurrentTag;
	///////////////////////////////////
	
	///////////////HTTP///////////////
	int mErrorCode;
	String mErrorMSG;
	///////////////////////////////////
	
	protected Error() {
		super(XmlElementName.values());
	}
	
	@Override
	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String getErrorMSG() {
		return mErrorMSG;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)	throws SAXException {
		// Unknown tags give null, so their text is skipped.
		mCurrentTag =  getTag(localName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		if (mCurrentTag != null && tempString.length() != 0) {
			switch (mCurrentTag) {
			case code:
				mErrorCode = Integer.valueOf(tempString);
				break;
			case msg:
				// Each text chunk replaces the message instead of being appended to it.
				mErrorMSG = tempString;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A close tag for a different element leaves the current tag in place.
		if (mCurrentTag != null && mCurrentTag.equals(getTag(localName)))
			mCurrentTag = null;
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {
		return null;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}
}
