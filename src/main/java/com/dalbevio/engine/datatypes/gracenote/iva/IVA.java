/*
 * Parses an XML string into a list of entries with SAX, with this class acting as its own content
 * handler. parse builds a fresh instance, hands it to the reader and returns it once the whole
 * string has been read. While an entry element is open, start, text and end events go to that
 * Entry; the end tag of the entry adds it to the list and closes it. mCurrentEntry and mCurrentTag
 * carry the state between these callbacks.
 */
package com.dalbevio.engine.datatypes.gracenote.iva;

import android.content.Context;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IEntry;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IIVA;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class IVA extends BaseType<IIVA.XmlElementName> implements
		IIVA, ContentHandler {
	private static final String TAG = IVA.class.getName();

	/**
	 * Entry that receives events; non-null only between the start and end of an entry element.
	 */
	IEntry mCurrentEntry;
	/**
	 * Entries in document order; one is added each time an entry element closes.
	 */
	List<IEntry> mEntries = new ArrayList<IEntry>();
	private IIVA.XmlElementName mCurrentTag;

	public IVA() {
		super(XmlElementName.values());
	}

	public static IVA parse(String xmlString, Context context)
			throws IOException, SAXException {
		IVA response = new IVA();
		// Sets the JVM-wide SAX driver property, which XMLReaderFactory reads to choose the reader
		// class, so it has to be set before createXMLReader.
		System.setProperty("org.xml.sax.driver",
				"org.xmlpull.v1.sax2.Driver");
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setContentHandler(response);
		// Parsing runs synchronously, so the callbacks below fill response before it is returned;
		// malformed XML comes out as SAXException.
		reader.parse(new InputSource(new StringReader(xmlString)));
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// mCurrentTag is not updated while an entry is open, so it stays at entry until the
		// entry's own end tag arrives.
		if (mCurrentEntry != null) {
			mCurrentEntry.startElement(uri, localName, qName, atts);
		} else {
			// Names that getTag does not map give null and are ignored; a mapped tag other than
			// entry is only remembered.
			mCurrentTag = getTag(localName);
			if (mCurrentTag != null) {
				switch (mCurrentTag) {
				case entry:
					mCurrentEntry = new Entry();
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
		String text = new String(ch, start, length);
		if (mCurrentEntry != null) {
			mCurrentEntry.characters(ch, start, length);
		} else {
			if (mCurrentTag != null && text.length() != 0) {
				switch (mCurrentTag) {
				default:
					break;
				}
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Empty
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// An end tag the open entry reports as its own (true) is consumed there; otherwise it is
		// matched against mCurrentTag here. For <entry><title>x</title></entry>, if the Entry
		// replies true for title and false for entry, the entry is added on its end tag.
		if (mCurrentEntry != null && mCurrentEntry.endElementWithReply(uri, localName, qName)) {
			
		}else if(mCurrentTag != null && mCurrentTag.equals(getTag(localName))){
			switch (mCurrentTag) {
			case entry:
				// Clearing mCurrentEntry sends later events back to this object, so the next entry
				// element starts a new Entry.
				mEntries.add(mCurrentEntry);
				mCurrentEntry = null;
				break;
			default:
				break;
			}
			mCurrentTag = null;
		}
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		// Empty
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		// Empty
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		// Empty
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		// Empty
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		// Empty
	}

	@Override
	public void startDocument() throws SAXException {
		// Empty
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		// Empty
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
	public List<IEntry> getEntries() {
		// Returns the field itself, not a copy, so callers see and can change the parsed list.
		return this.mEntries;
	}

}
