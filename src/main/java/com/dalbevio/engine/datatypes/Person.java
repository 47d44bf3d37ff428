/*
 * Holds a person's numeric id, name and a set of type strings, and maps to one cached row keyed by
 * that id. The SAX callbacks do nothing, so values come only from the setters or loadFromCursor.
 * Only the id and name go into ContentValues and come back from a cursor. The types live in memory
 * only.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.PersonsDataTableBuilder;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IMutablePerson;
import com.dalbevio.engine.interfaces.datatypes.IPerson;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Person extends BaseType<IPerson.XmlElementName> implements IMutablePerson
{

	/**
	 * Stays -1 until setId or loadFromCursor runs, and getCacheUri appends whatever value it
	 * holds.
	 */
	private int mId = -1;
	private String mName = null;

	/**
	 * Null until the first setType call, so getTypes returns null for a person with no types.
	 */
	private Set<String> mTypes = null;

	public Person()
	{
		super(IPerson.XmlElementName.values());
	}

	@Override
	public int getId()
	{
		return mId;
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException
	{
		return null;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException
	{
		return null;
	}

	@Override
	public Uri getCacheUri()
	{
		// withAppendedId adds the id as the last path segment, so id 42 gives CONTENT_URI followed
		// by /42.
		return ContentUris.withAppendedId(PersonsDataTableBuilder.CONTENT_URI, getId());
	}

	@Override
	public Uri getCacheTruncateUri()
	{
		return PersonsDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri()
	{
		return PersonsDataTableBuilder.CONTENT_FLUSH;
	}

	@Override
	public ContentValues getContentValues()
	{
		ContentValues contentValues = new ContentValues();
		// Only these two columns are written, so the types set is lost when the person is cached
		// and reloaded.
		contentValues.put("personID", getId());
		contentValues.put("name", getName());

		return contentValues;
	}

	@Override
	public void loadFromCursor(Cursor cursor)
	{
		setId(cursor.getInt(cursor.getColumnIndexOrThrow("personID")));
		setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
	}

	@Override
	public void setId(int id)
	{
		mId = id;
	}

	@Override
	public void setName(String name)
	{
		mName = name;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{

	}

	@Override
	public Set<String> getTypes()
	{
		return mTypes;
	}

	@Override
	public void setType(String type)
	{
		// The set is created on first use. Being a HashSet, it keeps one copy of a repeated type,
		// so adding the same string twice stores it once.
		if (mTypes == null)
		{
			mTypes = new HashSet<String>();
		}

		if (mTypes != null)
		{
			mTypes.add(type);
		}
	}
}
