/*
 * Holds a title given at construction and one Entry built from nested SAX events that a parent
 * handler passes in. While IsInEntryTag is set, start, text and end events go to mEntry; the
 * matching end tag clears the flag but keeps mEntry for getEntry. endElementWithReply tells the
 * caller whether this object used the end tag, and it takes the place of endElement.
 */
package com.dalbevio.engine.datatypes.gracenote.iva;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IEntry;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IIVA;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.ILink;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Link extends BaseType<ILink.XmlElementName> implements ILink {
	private static final String TAG = Link.class.getName();

	private ILink.XmlElementName mCurrentTag;
	/**
	 * True from the start to the end of an entry element; decides whether events are routed to
	 * mEntry.
	 */
	boolean IsInEntryTag;
	String mTitle;
	IEntry mEntry;
	public Link(String title) {
		super(ILink.XmlElementName.values());
		mTitle = title;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (mEntry != null && IsInEntryTag) {
			mEntry.startElement(uri, localName, qName, atts);
		} else {
			mCurrentTag = getTag(localName);
			if (mCurrentTag != null) {
				switch (mCurrentTag) {
				case entry:
					// A later entry element replaces the earlier one, so only the last is kept.
					mEntry = new Entry(); 
					IsInEntryTag = true;
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (mEntry != null && IsInEntryTag) {
			mEntry.characters(ch, start, length);
		} else {
			String text = new String(ch, start, length);
			if (mCurrentTag != null && text.length() != 0) {
				switch (mCurrentTag) {
				default:
					break;
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Not to be used
	}

	@Override
	public boolean endElementWithReply(String uri, String localName, String qName) {
		boolean ended = true;
		// If the nested entry consumes the end tag, ended stays true and nothing here changes.
		if(mEntry != null && IsInEntryTag && mEntry.endElementWithReply(uri, localName, qName) ){
			
		}else{
			if (mCurrentTag != null && mCurrentTag.equals(getTag(localName))) {
				switch (mCurrentTag) {
				case entry:
					IsInEntryTag = false;
					break;
				default:
					break;
				}
				mCurrentTag = null;
			}else{
				// An end tag that does not match mCurrentTag is left for the caller, which sees
				// false.
				ended = false;
			}
		}
		return ended;
	}
	
	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException {
		StringBuilder tagContent = new StringBuilder();
		return putTags(IIVA.XmlElementName.title.name(), tagContent.toString());
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}
	@Override
	public IEntry getEntry() {
		return mEntry;
	}

}
