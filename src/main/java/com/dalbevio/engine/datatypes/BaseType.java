package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The Class BaseType provides a basic implementation for several functionality
 * of IBaseType interface.
 *
 * @param <E> the element type
 */
abstract public class BaseType<E extends Enum<E>> implements IBaseType, Serializable {

    private static final long serialVersionUID = 530797201457138684L;
    static final String EMPTY = "";
    /**
     * These are the enum constants that getTag matches element names against. Subclasses pass
     * their own element enum.
     */
    private final E[] tags;
	private IConfiguration mConfig = null;
	private String mETAG = null;

	@Override
	public abstract void characters(char[] ch, int start, int length)
		throws SAXException;
	
	@Override
	public abstract void endElement(String uri, String localName, String qName)
		throws SAXException;

	@Override
	public abstract void startElement(String uri, String localName,
		String qName, Attributes atts) throws SAXException;

	/**
	 * Instantiates a new base type.
	 *
	 * @param tags
	 *            the tags
	 */
	protected BaseType(E[] tags) {
	    this.tags = tags;
	}

    /**
	 * Puts the tags.
	 *
	 * @param tag
	 *            the tag ex: name
	 * @param val
	 *            the value inner tag
	 * @return the string with tag and val .ex : <setTag> val </setTag>
	 */
	protected String putTags(String tag, String val) {
		return "<" + tag + ">" + val + "</" + tag + ">";
	}

	/**
	 * Puts the tags.
	 * 
	 * @param tag
	 *            the tag
	 * @param val
	 *            the val
	 * @param attribs
	 *            the attribs
	 * @return the string xml
	 */
	protected String putTags(String tag, String val,HashMap<String, String> attribs) {
		StringBuilder xmlString = new StringBuilder();
		String attributeString = "";
		
		if(attribs != null){
			Iterator<String> it = attribs.keySet().iterator();
			while (it.hasNext()) {
				String s = it.next();
				// Keys come out in HashMap order, so the attribute order in the output is not
				// fixed. Values are inserted without XML escaping.
				attributeString += s + "=\"" + attribs.get(s) + "\" ";
			}
		}
		// This leaves a trailing space before ">" when attributes are present, and "<tag >" when
		// they are not.
		xmlString.append("<" + tag + " " + attributeString + ">" + val + "</"
				+ tag + ">");

		return xmlString.toString();

	}
	
	protected String putTags(String tag, String val, String[][] attribs) {
		StringBuilder xmlString = new StringBuilder();
		StringBuilder attributeString = new StringBuilder();
		
		if(attribs != null){
			for (String[] s : attribs) {
				// Each row must have at least two entries, the name at index 0 and the value at
				// index 1. Any further entries are ignored.
				attributeString.append(s[0] + "=\"" + s[1] + "\" ");
			}
		}
		xmlString.append("<" + tag + " " + attributeString.toString() + ">" + val + "</"
				+ tag + ">");

		return xmlString.toString();

	}

	/**
	 * Gets the tag.
	 * 
	 * @param name
	 *            the name of tag
	 * @return the tag
	 */
	public E getTag(String name) {
		for (E tag : tags) {
			// The match is exact against the constant name. A null name throws
			// NullPointerException.
			if (name.equals(tag.name())) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * Converts the current object to a string in the server data type of the
	 * configuration, so it can be saved in the data base.
	 * 
	 * @return the string from object
	 * @throws EngineNotInitializedException
	 * @throws ProviderNotInitializedException
	 * @throws CorruptedDataException 
	 */
	@Override
    public String toDbString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {
		if(this.mConfig == null){
			throw new ConfigurationNotInitialized("BaseType : IConfig not Intialized");
		}else{
			// The first branch handles ServerDataType.xml and the second the JSON type. Any
			// other type ends in IllegalArgumentException.
			if( mConfig.getServerDataType() == IConfiguration.ServerDataType.xml){
				return toXmlString();
			}else if(mConfig.getServerDataType() == IConfiguration.ServerDataType.json){
				return toJsonString();
			}else{
				throw new IllegalArgumentException("Urecognized Config.DATA_TYPE_FROM_SERVER = "
						+ mConfig.getServerDataType().toString());
			}
		}
	}

	/**
	 * Fills the current object from a db string in the server data type of the
	 * configuration.
	 * 
	 * @param data
	 *            the data
	 * @return the object from data, or null if parsing failed
	 * @throws EngineNotInitializedException
	 */
	@Override
    public IBaseType fromDbString(String data) throws EngineNotInitializedException {
		if(this.mConfig == null){
			throw new ConfigurationNotInitialized("BaseType : IConfig not Intialized");
		}else{
			// The xml type goes to getObjectFromXml and the JSON type to getObjectFromJson.
			if(mConfig.getServerDataType() == IConfiguration.ServerDataType.xml){
				return getObjectFromXml(data);
			}else if(mConfig.getServerDataType() == IConfiguration.ServerDataType.json){
				return getObjectFromJson(data);
			}else{
				throw new IllegalArgumentException("Urecognized Config.DATA_TYPE_FROM_SERVER = "
						+ mConfig.getServerDataType().toString());
			}
		}
	}

	/**
	 * Gets the object from json.
	 * 
	 * @param jsonString
	 *            that represents the current Object as a json String
	 * @return the object from json
	 * @throws EngineNotInitializedException
	 */
    @Override
    public IBaseType getObjectFromJson(String jsonString) throws EngineNotInitializedException {
        return this;
    }

	/**
	 * Gets the object from xml.
	 * 
	 * @param xmlString
	 *            that represents the current Object as a xml String
	 * @return the object from xml
	 */
	@Override
    public IBaseType getObjectFromXml(String xmlString) {
		// The anonymous handler forwards element and text events to this object, so the subclass's
		// own handlers fill it in place.
		BaseType<E> startObject = this;
		// Sets a JVM-wide property so XMLReaderFactory creates the xmlpull SAX2 driver. It affects
		// every later createXMLReader call in the process.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		ContentHandler ch = new ContentHandler() {
			@Override
			public void startPrefixMapping(String prefix, String uri)
					throws SAXException {
			}

			@Override
			public void startDocument() throws SAXException {
			}

			@Override
			public void startElement(String uri, String qName, String qName2,
					Attributes attributes) throws SAXException {
				startObject.startElement(uri, qName, qName2, attributes);
			}

			@Override
			public void skippedEntity(String name) throws SAXException {
			}

			@Override
			public void setDocumentLocator(Locator locator) {
			}

			@Override
			public void processingInstruction(String target, String data)
					throws SAXException {
			}

			@Override
			public void ignorableWhitespace(char[] ch, int start, int length)
					throws SAXException {
			}

			@Override
			public void endPrefixMapping(String prefix) throws SAXException {
			}

			@Override
			public void endElement(String uri, String name, String qName)
					throws SAXException {
				startObject.endElement(uri, name, qName);
			}

			@Override
			public void endDocument() throws SAXException {
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				startObject.characters(ch, start, length);
			}
		};

		try {
			XMLReader xReader = XMLReaderFactory.createXMLReader();
			xReader.setContentHandler(ch);
			// Fields set before a parse error stay set. The method then returns null, but the
			// object keeps those partial values.
			xReader.parse(new InputSource(new StringReader(xmlString)));
			return startObject;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

    @Override
    public void initialize(IConfiguration config) {
        // This must be called before toDbString, fromDbString or getConfig, which otherwise throw
        // ConfigurationNotInitialized.
        this.mConfig = config;
    }

	@Override
	public void checkCofigurationInitialized() throws ConfigurationNotInitialized {
		if(mConfig == null){
			throw new ConfigurationNotInitialized("Configuration  is not initialized");
		}
	}
	
	@Override
	public IConfiguration getConfig() throws ConfigurationNotInitialized {
		if(mConfig == null){
			throw new ConfigurationNotInitialized("Configuration  is not initialized");
		}else{
			return mConfig;
		}
	}
	
	@Override
	public abstract String toJsonString() throws EngineNotInitializedException;

    public String getETAG() {
        return this.mETAG;
    }

    public void setETAG(String etagString) {
        this.mETAG = etagString;
    }
}
