/*
 * Wraps one Response child: a recognised RESPONSE element creates it, after which every start,
 * text and end event is forwarded to it until that element closes, while MESSAGE text is kept
 * separately.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IResponses;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Responses extends BaseType<IResponses.XmlElementName> implements
		IResponses {

	private static final long serialVersionUID = -4330163020354031139L;
	private static final String TAG = Series.class.getName();

	Response responseChildElement;
	private IResponses.XmlElementName mCurrentTag;
	private String mMessage;

	public Responses() {
		super(IResponses.XmlElementName.values());
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		IResponses.XmlElementName temptag = getTag(localName);

		if (temptag != null) {
			// The tag is recorded only while no child exists, so elements nested inside the
			// response do not change mCurrentTag.
			if (responseChildElement == null) {

				mCurrentTag = temptag;

				switch (mCurrentTag) {
				case RESPONSE:
					responseChildElement = new Response();

					break;

				}
			}
		}

		// The RESPONSE start event itself is also forwarded, which lets the child handle its own
		// root element.
		switch (mCurrentTag) {
		case RESPONSE:
			responseChildElement.startElement(uri, localName, qName, atts);

			break;
		case MESSAGE:
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String text = new String(ch, start, length);
		if ((mCurrentTag != null) && (text.length() != 0)) {
			switch (mCurrentTag) {
			case RESPONSE:
				responseChildElement.characters(ch, start, length);
				break;
			case MESSAGE:
				// Each text chunk replaces the previous one, so mMessage holds the last chunk
				// delivered for MESSAGE.
				mMessage = text;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (mCurrentTag != null) switch (mCurrentTag) {
		case RESPONSE:
			// The child receives the closing RESPONSE tag before mCurrentTag is cleared below.
			responseChildElement.endElement(uri, localName, qName);
			break;
		}
		if (mCurrentTag != null) {
			if (mCurrentTag.equals(getTag(localName))) {
				mCurrentTag = null;
			}
		}
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {
		return null;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

}
