/*
 * Holds an external identifier of an item: an int id, a source ID, a name and a value. The public
 * constructor sets all four through the setters, while the protected one leaves the id at 0 and
 * the strings null. XML and JSON output return null and the SAX callbacks do nothing, so parse
 * events leave the fields unchanged.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IItemXID;
import com.dalbevio.engine.interfaces.datatypes.IMutableItemXID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemXID extends BaseType<IItemXID.XmlElementName> implements IMutableItemXID {

	private int mID;
	private String mSourceName;
	private String mName;
	private String mValue;

	protected ItemXID() {
		super(IItemXID.XmlElementName.values());
		// Defaults for the no-argument constructor; each field keeps them until its setter is
		// called.
		mID = 0;
		mSourceName = null;
		mName = null;
		mValue = null;
	}

	public ItemXID(int id, String sourceId, String name, String value) {
		super(IItemXID.XmlElementName.values());
		setId(id);
		setSourceID(sourceId);
		setName(name);
		setValue(value);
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
	public int getId() {
		return mID;
	}

	@Override
	public String getSourceID() {
		// The source ID is kept in mSourceName, the same field setSourceID writes.
		return mSourceName;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getValue() {
		return mValue;
	}

	@Override
	public void setId(int id) {
		mID = id;
	}

	@Override
	public void setSourceID(String sourceID) {
		mSourceName = sourceID;
	}

	@Override
	public void setName(String name) {
		mName = name;
	}

	@Override
	public void setValue(String value) {
		mValue = value;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
	}

}
