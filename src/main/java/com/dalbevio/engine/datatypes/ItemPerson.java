/*
 * Holds a person linked to an item, with the item id, a name and a type string, and maps it to and
 * from a content provider row. getContentValues writes the columns itemID, name and type, the same
 * names loadFromCursor reads back, and getCacheUri addresses the row by item id. XML and JSON
 * output return null and the SAX handlers do nothing, so values arrive only through setters or a
 * cursor.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.ItemPersonsDataTableBuilder;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IItemPerson;
import com.dalbevio.engine.interfaces.datatypes.IMutableItemPerson;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemPerson extends BaseType<IItemPerson.XmlElementName> implements
		IMutableItemPerson {
	private int mItemId;
	private String mName;
	private String mType;

	public ItemPerson() {
		super(IItemPerson.XmlElementName.values());
		// -1 marks an unset item id; getCacheUri then ends in /-1.
		mItemId = -1;
		mName = null;
		mType = null;
	}

	@Override
	public int getItemId() {
		return mItemId;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public Uri getCacheUri() {
		// The row URI is CONTENT_URI with the item id appended, e.g. item id 42 gives
		// CONTENT_URI/42.
		return ContentUris.withAppendedId(ItemPersonsDataTableBuilder.CONTENT_URI,
				getItemId());
	}

	@Override
	public Uri getCacheTruncateUri() {
		return ItemPersonsDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() {
		return ItemPersonsDataTableBuilder.CONTENT_FLUSH;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		// Keys must match the column names loadFromCursor looks up, or a stored row cannot be read
		// back.
		contentValues.put("itemID", getItemId());
		contentValues.put("name", getName());
		contentValues.put("type", getType());
		return contentValues;
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		// Throws if itemID or name is missing from the cursor. type is read back when present.
		setItemId(cursor.getInt(cursor
				.getColumnIndexOrThrow("itemID")));
		setName(cursor.getString(cursor
				.getColumnIndexOrThrow("name")));
		// getColumnIndex returns -1 instead of throwing, so a projection without type keeps the
		// current mType, which is null on a new object.
		int typeIndex = cursor.getColumnIndex("type");
		if (typeIndex >= 0) {
			setType(cursor.getString(typeIndex));
		}
	}

	@Override
	public void setItemId(int itemId) {
		mItemId = itemId;
	}

	@Override
	public void setName(String name) {
		mName = name;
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

	@Override
	public String getType() {
		return mType;
	}

	@Override
	public void setType(String type) {
		mType = type;
	}

}
