/*
 * Acts as a SAX handler that captures a single user id: startElement records which known element
 * is open, characters stores the text of a USER element in mUserId, and endElement clears the open
 * element. The configuration and serialization methods keep no state, and those with a return
 * value return null.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IUser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class User  extends BaseType<IUser.XmlElementName> implements IUser {

	private static final long serialVersionUID = 1639078106348555844L;
	
	private String mUserId;
	/**
	 * Null when no element is open or when getTag gives null for the element's name; only a USER
	 * value leads to anything being stored.
	 */
	private XmlElementName mCurrentTag;

	protected User() {
		super(XmlElementName.values());
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Each start tag replaces the previous value, so nesting is not tracked and only the most
		// recent element counts.
		mCurrentTag = getTag(localName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String chars = new String(ch, start, length);
		// Skips text that arrives outside a known element and empty chunks; each accepted chunk
		// inside USER replaces mUserId.
		if (mCurrentTag != null && chars.length() != 0) {
			switch (mCurrentTag) {
			case USER:
				mUserId = chars;
				return;
			default:
				return;
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Any end tag clears the tag, so whitespace between a closing tag and the next opening tag
		// is not stored as the id.
		mCurrentTag = null;
	}

	@Override
	public String getUserId() {
		// Stays null until a USER element with non-empty text has been parsed.
		return mUserId;
	}

	@Override
	public void initialize(IConfiguration configuration) {}

	@Override
	public IConfiguration getConfig() throws ConfigurationNotInitialized {
		return null;
	}

	@Override
	public void checkCofigurationInitialized() throws ConfigurationNotInitialized {}

	@Override
	public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {
		return null;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public String toDbString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {
		return null;
	}

	@Override
	public IBaseType fromDbString(String dataString) throws EngineNotInitializedException {
		return null;
	}

	@Override
	public IBaseType getObjectFromJson(String dataString) throws EngineNotInitializedException {
		return null;
	}

	@Override
	public IBaseType getObjectFromXml(String dataString) {
		return null;
	}

}
