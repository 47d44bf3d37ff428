/*
 * Holds one content partner record, filled either from SAX parse events or from a database cursor,
 * and written back out as XML or as ContentValues for the cache table. During parsing,
 * startElement picks the current tag, characters stores that element's text into the matching
 * field, and endElement clears the tag once its own close tag arrives. mAppend links these calls
 * so that text split across several characters calls ends up in one field. On the cache side,
 * getContentValues and loadFromCursor use the same column names, and getCacheUri keys each row by
 * the partner's name.
 */
package com.dalbevio.engine.datatypes.contentpartner;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.ContentPartnerDataTableBuilder;
import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.sdjcore.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ContentPartner extends BaseType<IContentPartner.XmlElementName> implements IContentPartner{
	
	private static final long serialVersionUID = -7562848270999229544L;

	/**
	 * Copy of the enum constants, scanned by getTag on every start and end tag.
	 */
	private final XmlElementName[] tags = XmlElementName.values();

	///////////////PARSE///////////////
	XmlElementName mCurrentTag;
	/**
	 * True once text has been stored for the current element, so later chunks are appended.
	 * startElement resets it. It is transient, so serialization does not keep it.
	 */
	transient boolean mAppend;
	///////////////////////////////////
	
	///////////////LOCAL///////////////
	boolean mEnable;
	///////////////////////////////////
	
	///////////////HTTP///////////////
	String mName;
	String mPackage;
	String mUrl;
	String mIconUrl;
	int mOrder;
	/**
	 * Parsed from the _new element as an integer. It stays 0 when the element is absent.
	 */
	int mNew;
	
	public ContentPartner() {
		super(XmlElementName.values());
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)	throws SAXException {
		// An unknown tag gives null, so characters ignores that element's text until the next
		// start tag.
		mCurrentTag =  getTag(localName);
		mAppend = false;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String tempString = new String(ch, start, length);
		// Text delivered in several chunks is joined; the first chunk after a start tag replaces
		// the field.
		if (mCurrentTag != null && tempString.length() != 0) {
			switch (mCurrentTag) {
			case name:
				mName = join(mName, tempString);
				break;
			case _package:
				mPackage = join(mPackage, tempString);
				break;
			case url:
				mUrl = join(mUrl, tempString);
				break;
			case icon_url:
				mIconUrl = join(mIconUrl, tempString);
				break;
			case _new:
				try
				{
					// Text such as "abc" is only logged, so mNew keeps its previous value, which
					// is 0 on a fresh object.
					mNew = Integer.valueOf(tempString);
				}
				catch(NumberFormatException e)
				{
					Log.d(this, e.getMessage(), e);
				}
				break;
			case order:
				try
				{
					mOrder = Integer.valueOf(tempString);
				}
				catch(NumberFormatException e)
				{
					Log.d(this, e.getMessage(), e);
				}
				break;
			default:
				break;
			}
			mAppend = true;
		}
	}

	/**
	 * Example: the name element's text arrives as "Foo" and then "Bar". The first call sees
	 * mAppend false and returns "Foo", and characters then sets mAppend. The second call returns
	 * "FooBar". A null current value also starts fresh.
	 */
	private String join(String current, String chunk) {
		return mAppend && current != null ? current + chunk : chunk;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Only the close tag that matches the current tag clears it. A close tag for any other
		// element leaves it set.
		if (mCurrentTag != null && mCurrentTag.equals(getTag(localName)))
			mCurrentTag = null;
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {
		// Writes the contentPartner wrapper with one child element per field, each built by
		// BaseType's putTags. Numbers are written in decimal, so order and new read back through
		// characters.
		StringBuilder xmlString = new StringBuilder(128);
		xmlString.append("<" + XmlElementName.contentPartner + ">");

		xmlString.append(putTags(XmlElementName.name.getName(), ""+mName));
		xmlString.append(putTags(XmlElementName._package.getName(), mPackage));
		xmlString.append(putTags(XmlElementName.url.getName(), mUrl));
		xmlString.append(putTags(XmlElementName.icon_url.getName(), mIconUrl));
		xmlString.append(putTags(XmlElementName._new.getName(), String.valueOf(mNew)));
		xmlString.append(putTags(XmlElementName.order.getName(), String.valueOf(mOrder)));

		xmlString.append("</" + XmlElementName.contentPartner + ">");
		return xmlString.toString();
	}
	

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}
	
	@Override
	public Uri getCacheUri() {
		// Uri.withAppendedPath encodes the name as one path segment, so each partner's row URI is
		// the table URI followed by its name.
		return Uri.withAppendedPath(ContentPartnerDataTableBuilder.CONTENT_URI, getName());
	}

	@Override
	public Uri getCacheTruncateUri() {
		return ContentPartnerDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() {
		return ContentPartnerDataTableBuilder.CONTENT_FLUSH;
	}

	@Override
	public ContentValues getContentValues() {
		// These keys match the columns that loadFromCursor reads back. Order is stored under
		// "_order".
		ContentValues values = new ContentValues();

		values.put("name", getName());
		values.put("package", getPackage());
		values.put("url", getUrl());
		values.put("iconUrl", getIconUrl());
		values.put("_order", getOrder());
		values.put("new", getNew());

		return values;
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		setName(cursor.getString(cursor.getColumnIndex("name")));
		setPackage(cursor.getString(cursor.getColumnIndex("package")));
		setUrl(cursor.getString(cursor.getColumnIndex("url")));
		setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
		setOrder(cursor.getInt(cursor.getColumnIndex("_order")));
		// Any positive stored value counts as enabled. getContentValues does not write this enable
		// column.
		setEnable(cursor.getInt(cursor.getColumnIndex("enable")) > 0);
		setNew(cursor.getInt(cursor.getColumnIndex("new")));		
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getPackage() {
		return mPackage;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}
	
	@Override
	public String getIconUrl() {
		return mIconUrl;
	}
	
	@Override
	public int getOrder() {
		return mOrder;
	}
	
	@Override
	public boolean isEnable() {
		return mEnable;
	}
	
	@Override
	public void setEnable(boolean isEnable) {
		mEnable = isEnable;		
	}
	
	@Override
	public int getNew() {
		return mNew;
	}

	
	public void setName(String name) {
		this.mName = name;
	}
	
	public void setPackage(String packageName) {
		this.mPackage = packageName;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public void setOrder(int order) {
		this.mOrder = order;
	}


	public void setNew(int isNewItem) {
		this.mNew = isNewItem;
	}

	@Override
	public XmlElementName getTag(String tag) {
		// Compares the tag with each constant's getName() text and returns null when none matches.
		for (XmlElementName element : tags) {
			if (tag.equals(element.getName()))
				return element;
		}
		return null;
	}
}
