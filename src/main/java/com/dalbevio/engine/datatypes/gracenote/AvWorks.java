/*
 * A list of IAvWork entries that also serves as the IAvWorks type. Storage, add and iteration come
 * from ArrayList, while the configuration, SAX and serialization members carry no behavior. The
 * SAX callbacks neither create nor add entries, so the list changes only through ArrayList methods
 * called directly. The serializers and parsers return null, and getConfig returns null because no
 * configuration is kept.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWorks;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Because it extends ArrayList, equals and hashCode come from the list, so two AvWorks holding
 * equal entries in the same order compare equal.
 */
public class AvWorks extends ArrayList<IAvWork> implements IAvWorks {

	private static final String TAG = AvWorks.class.getName();

	@Override
	public void initialize(IConfiguration config) {

	}

	/**
	 * No IAvWork is built here, so elements met while parsing never reach the list.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {


	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {


	}

	/**
	 * Never throws, so callers that check configuration first always proceed.
	 */
	@Override
	public void checkCofigurationInitialized() throws ConfigurationNotInitialized {

	}

	@Override
	public IConfiguration getConfig() throws ConfigurationNotInitialized {
		return null;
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

	@Override
	public String toDbString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {

		return null;
	}

	/**
	 * The string is ignored; the list is not rebuilt from it and the result is null.
	 */
	@Override
	public IBaseType fromDbString(String dbString)
			throws EngineNotInitializedException {

		return null;
	}

	@Override
	public IBaseType getObjectFromJson(String jsonString)
			throws EngineNotInitializedException {

		return null;
	}

	@Override
	public IBaseType getObjectFromXml(String xmlString)
			throws EngineNotInitializedException {

		return null;
	}
}
