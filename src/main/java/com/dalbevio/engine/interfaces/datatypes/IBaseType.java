/*
 * Common contract for engine data types. Each holds an IConfiguration passed in through
 * initialize, can be filled by SAX parser callbacks, and converts to and from JSON, XML and a
 * database string. getConfig and checkCofigurationInitialized declare ConfigurationNotInitialized,
 * and initialize is the only member here that supplies a configuration.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface IBaseType {
	
	
	// common methods
	public IConfiguration getConfig() throws ConfigurationNotInitialized;
	
	public void initialize(IConfiguration cfg);
	
	public void checkCofigurationInitialized() throws ConfigurationNotInitialized;

	/**
	 * These match the SAX ContentHandler signatures, so a parser can pass elements and text
	 * straight into the object as it reads.
	 */
	void startElement(String uri, String localName, String qName, Attributes attributes ) throws SAXException;
	
	void endElement(String uri, String localName, String qName) throws SAXException;
	
	/**
	 * Under SAX, one text node can arrive split across several calls.
	 */
	void characters(char[] ch, int start, int length) throws SAXException;
	
	// getobjectfromJSON
	public IBaseType getObjectFromJson(String json)  throws EngineNotInitializedException;
	
	// getobjectfromXML
	public IBaseType getObjectFromXml(String xml)  throws EngineNotInitializedException;
	
	// tojsonstring
	public String toJsonString()  throws EngineNotInitializedException;
	
	// toxmlstring
	public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException;
	
	/**
	 * Pairs with fromDbString, which takes the encoded string and returns an IBaseType.
	 */
	public String toDbString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException;
	
	public IBaseType fromDbString(String encodedObject) throws EngineNotInitializedException;
	
}
