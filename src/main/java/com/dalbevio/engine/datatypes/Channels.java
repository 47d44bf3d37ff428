/*
 * Channel record with id, language and name that is saved to and restored from a content-provider
 * cache. getContentValues writes the _id, language, name and eTag columns, and loadFromCursor
 * reads the same four columns back by name. getCacheUri addresses a single row by id, while the
 * truncate and flush URIs act on the whole table. The SAX handlers do nothing and both serialisers
 * return null, so values come only from setters or a cursor.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.ChannelsDataTableBuilder;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IChannels;
import com.dalbevio.engine.interfaces.datatypes.IMutableChannels;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Channels extends BaseType<IChannels.XmlElementName> implements
		IMutableChannels, ICacheableObject {

	private static final long serialVersionUID = 1L;
	private int mId;
	private String mLanguage;
	private String mName;
	
	protected Channels() {
		super(IChannels.XmlElementName.values());
	}
	
	@Override
	public int getId() {
		return mId;
	}
	
	@Override
	public String getLanguage() {
		return mLanguage;
	}
	
	@Override
	public String getName() {
		return mName;
	}
	
	@Override
	public void setId(int id) {
		mId=id;
	}
	
	@Override
	public void setLanguage(String language) {
		mLanguage = language;
	}
	@Override
	public void setName(String name) {
		mName = name;
	}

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
	public Uri getCacheUri() {
		// The id is appended as the last path segment, e.g. id 12 gives CONTENT_URI/12.
		return ContentUris.withAppendedId(ChannelsDataTableBuilder.CONTENT_URI, getId());
	}
	
	@Override
	public Uri getCacheTruncateUri() {
		return ChannelsDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() {
		return ChannelsDataTableBuilder.CONTENT_FLUSH;
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		// These column names must match those read in loadFromCursor; eTag is the value inherited
		// from the base type.
		contentValues.put("_id", getId());
		contentValues.put("language", getLanguage());
		contentValues.put("name", getName());
		contentValues.put("eTag", getETAG());
		return contentValues;
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		// getColumnIndex finds columns by name, so the cursor's column order does not matter, but
		// all four columns must be present.
		setId(cursor.getInt(cursor.getColumnIndex("_id")));
		setLanguage(cursor.getString(cursor.getColumnIndex("language")));
		setName(cursor.getString(cursor.getColumnIndex("name")));
		setETAG(cursor.getString(cursor.getColumnIndex("eTag")));
	}
}
