/*
 * Holds one presentation record that links an item to a user license and moves it between XML, the
 * user-license-items table and memory. During SAX parsing, startElement records the open element
 * in mCurrentTag, characters turns that element's text into the license id or the item id, and
 * endElement clears the tag once the same element closes. getContentValues and loadFromCursor
 * carry every field except the real license id to and from table rows, and getCacheUri addresses a
 * row by item id. The presentation type and source type are stored as enum ordinals, so the order
 * of each enum's constants is part of the stored format.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.UserLicenseItemsDataTableBuilder;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IMutablePresentation;
import com.dalbevio.engine.interfaces.datatypes.IPresentation;
import com.dalbevio.engine.interfaces.datatypes.IUserLicensePresentation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Presentation extends BaseType<IPresentation.XmlElementName> implements IMutablePresentation
{

	/** The user license id. */
	private int mUserLicenseId;

	/** The real user license id. */
	private int mRealUserLicenseId;

	/** The item id. */
	private int mItemId;

	/** The parent item id. */
	private int mParentItemId = 0;

	/** The presentation type. */
	private IUserLicensePresentation.PresentationType mPresentationType;

	/** The source type. */
	private IUserLicensePresentation.SourceType mSourceType;

	/** The tag currently being parsed. */
	IPresentation.XmlElementName mCurrentTag;

	/**
	 * Default constructor.
	 */
	protected Presentation() {
		super(IPresentation.XmlElementName.values());
	}

	@Override
	public int getUserLicenseId() {
		return mUserLicenseId;
	}

	@Override
	public int getRealLicenseId() {
		return mRealUserLicenseId;
	}

	@Override
	public int getItemId() {
		return mItemId;
	}

	@Override
	public void setUserLicenseId(final int licenseId) {
		mUserLicenseId = licenseId;
	}

	@Override
	public void setRealUserLicenseId(final int licenseId) {
		mRealUserLicenseId = licenseId;
	}

	@Override
	public void setItemId(final int itemId) {
		mItemId = itemId;
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes atts) throws SAXException {
		// Each element start replaces the current tag, so text is credited only to the element
		// opened most recently.
		mCurrentTag = getTag(localName);
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		final String text = new String(ch, start, length);
		// Text is used only while a tag is open, and empty chunks are dropped before any parsing.
		if (mCurrentTag == null || text.length() == 0) {
			return;
		}
		switch (mCurrentTag) {
			case userLicenseId:
				// The text is not trimmed, so the element body must be bare digits. For example,
				// "42" sets 42, while " 42" or a trailing newline makes parseInt throw
				// NumberFormatException.
				setUserLicenseId(Integer.parseInt(text));
				break;
			case itemId:
				setItemId(Integer.parseInt(text));
				break;
			default:
				break;
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		// The tag is cleared only when the closing element maps to the open tag, so whitespace
		// after a child closes is not read as a value.
		if (mCurrentTag != null && mCurrentTag.equals(getTag(localName))) {
			mCurrentTag = null;
		}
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
	public Uri getCacheUri() {
		// Rows are keyed by item id: with item id 7, the URI is CONTENT_URI with "/7" appended.
		return ContentUris.withAppendedId(UserLicenseItemsDataTableBuilder.CONTENT_URI, getItemId());
	}

	@Override
	public Uri getCacheTruncateUri() {
		return UserLicenseItemsDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() {
		return UserLicenseItemsDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public ContentValues getContentValues() {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("itemID", getItemId());
		contentValues.put("userLicenseID", getUserLicenseId());
		contentValues.put("realUserLicenseID", getRealLicenseId());
		contentValues.put("parentItemID", getParentItemId());
		// Both types must be set before this call, because ordinal() is taken on each. Reordering
		// either enum's constants changes the meaning of rows already stored.
		contentValues.put("presentationType", getPresentationType().ordinal());
		contentValues.put("sourceType", getSourceType().ordinal());
		return contentValues;
	}

	@Override
	public void loadFromCursor(final Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when a named column is missing
		// from the cursor.
		setUserLicenseId(cursor.getInt(cursor.getColumnIndexOrThrow("userLicenseID")));
		setItemId(cursor.getInt(cursor.getColumnIndexOrThrow("itemID")));
		setParentId(cursor.getInt(cursor.getColumnIndexOrThrow("parentItemID")));
		// Stored ordinals map back through values(): 1 gives the second constant, and a value
		// outside the enum's range throws ArrayIndexOutOfBoundsException.
		setPresentationType(IUserLicensePresentation.PresentationType.values()[cursor.getInt(cursor
				.getColumnIndexOrThrow("presentationType"))]);
		setSourceType(IUserLicensePresentation.SourceType.values()[cursor.getInt(cursor.getColumnIndexOrThrow("sourceType"))]);
	}

	@Override
	public int getParentItemId() {
		return mParentItemId;
	}

	@Override
	public void setParentId(final int parentItemId) {
		mParentItemId = parentItemId;
	}

	@Override
	public IUserLicensePresentation.SourceType getSourceType() {
		return mSourceType;
	}

	@Override
	public IUserLicensePresentation.PresentationType getPresentationType() {
		return mPresentationType;
	}

	@Override
	public void setPresentationType(final IUserLicensePresentation.PresentationType presentationType) {
		mPresentationType = presentationType;
	}

	@Override
	public void setSourceType(final IUserLicensePresentation.SourceType sourceType) {
		mSourceType = sourceType;
	}
}
