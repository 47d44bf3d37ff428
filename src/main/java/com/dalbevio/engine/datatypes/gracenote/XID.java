/*
 * Holds a Gracenote external id as a data-source string and its value, both set by whoever builds
 * the object and read back through IXID. The element names of IXID.XmlElementName are passed to
 * BaseType when the object is built.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableXID;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IXID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Gracenote external id: a data source and its value. The parent parsers fill it through the setters.
 */
public class XID extends BaseType<IXID.XmlElementName> implements IMutableXID {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setDataSource is called; getDataSource returns it as stored.
	 */
	private String mDataSource;

	private String mValue;

	public XID() {
		// Hands BaseType every element name this type declares.
		super(IXID.XmlElementName.values());
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {
		return null;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public String getDataSource() {
		return mDataSource;
	}

	@Override
	public String getValue() {
		return mValue;
	}

	@Override
	public void setDataSource(String dataSource) {
		mDataSource = dataSource;
	}

	@Override
	public void setValue(String value) {
		mValue = value;
	}
}
