/*
 * Parses an IVA content element, keeping the text of the PublishedId, URL, DisplayTitle and rate
 * children in the matching fields. startElement only records which child is open. Closing is
 * reported through endElementWithReply instead of endElement, which returns true only when the end
 * tag matches the open child, so a parent handler can tell whether the event was consumed.
 */
package com.dalbevio.engine.datatypes.gracenote.iva;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IContent;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IIVA;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Content extends BaseType<IContent.XmlElementName> implements IContent {
	private final static String TAG = Content.class.getName();
	String mDisplayTitle;
	String mPublishId;
	String mRate;
	String mURL;
	private XmlElementName mCurrentTag;
	
	public Content() {
		super(IContent.XmlElementName.values());
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		mCurrentTag = getTag(localName);
		if (mCurrentTag != null) { 
			switch (mCurrentTag) {
			case PublishedId:
				break;
			case URL:
				break;
			case DisplayTitle:
				break;
			case rate:
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String chars =new String(ch, start, length);
		// Stores text only while a known child is open; each non-empty chunk replaces the previous
		// value for that child.
		if (mCurrentTag != null && chars.length() != 0) {
			switch (mCurrentTag) {
			case PublishedId:
				mPublishId = chars;
				break;
			case URL:
				mURL = chars;
				break;
			case DisplayTitle:
				mDisplayTitle = chars;
				break;
			case rate:
				mRate = chars;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Left empty; end tags are handled by endElementWithReply, which the parent calls.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {}
	
	@Override
	public boolean endElementWithReply(String uri, String localName, String qName) {
		boolean processed = false;
		IContent.XmlElementName tag = getTag(localName);
		// Returns false for end tags this object did not open. For example, after DisplayTitle
		// closes, mCurrentTag is null, so the enclosing content end tag returns false and is left
		// to the caller.
		if (mCurrentTag != null && mCurrentTag.equals(tag)) {
			switch (tag) {
			case PublishedId:
				break;
			case URL:
				break;
			case DisplayTitle:
				break;
			case rate:
				break;
			default:
				break;
			}
			// Clearing here stops text between this end tag and the next start tag from
			// overwriting the field just read.
			mCurrentTag = null;
			processed = true;
		}
		return processed; 
	}
	
	@Override
	public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException {
		final StringBuilder tContent = new StringBuilder();
		return putTags(IIVA.XmlElementName.title.name(), tContent.toString());
	}
	
	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}
	
	/**
	 * Null until a PublishedId element with text has been parsed.
	 */
	@Override
	public String getPublishId() {
		return mPublishId;
	}
	
	@Override
	public String getRate() {
		return mRate;
	}
	
	@Override
	public String getURL() {
		return mURL;
	}
	
	@Override
	public String getDisplayTitle() {
		return mDisplayTitle;
	}
}
