/*
 * Models one file of an item, with a numeric id, a device id, a byte size, an MD5 string and a
 * list of attributes, and fills it either from SAX parse events or from a cursor row. As a SAX
 * handler it keeps the element being read in mCurrentTag. A file element sets the scalar fields
 * from its XML attributes, and each attribute element appends a new Attribute that then receives
 * the text and end events. toXmlString writes the same fields back as a file element with a nested
 * attributes list, skipping values left at -1. Device matching has two forms: one compares the
 * single deviceID, the other tests membership in mDeviceList.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IAttribute;
import com.dalbevio.engine.interfaces.datatypes.IItemFile;
import com.dalbevio.engine.interfaces.datatypes.IMutableItemFile;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemFile extends BaseType<IItemFile.XmlElementName> implements
		IMutableItemFile, ICacheableObject {

	private static final long serialVersionUID = -2223808132372329762L;

	private int mId;
	private long mFileSize;
	private int mDeviceId;
	private String mMD5;
	private List<IAttribute> mAttributes;
	private HashSet<Integer> mDeviceList;

	@Override
	public void setId(int mId) {
		this.mId = mId;
	}

	@Override
	public int getDeviceId() {
		return mDeviceId;
	}

	@Override
	public void setDeviceId(int deviceId) {
		mDeviceId = deviceId;
	}

	@Override
	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	@Override
	public void setMD5(String md5String) {
		mMD5 = md5String;
	}

	/**
	 * Element currently open, as getTag maps it from the local name, or null outside known
	 * elements; it is cleared when the matching end tag arrives.
	 */
	private IItemFile.XmlElementName mCurrentTag;

	public ItemFile() {
		super(IItemFile.XmlElementName.values());
		mCurrentTag = null;
		mAttributes = new ArrayList<IAttribute>();
		mDeviceList = new HashSet<Integer>();
	}

	@Override
	public int getId() {
		return mId;
	}

	/**
	 * Returns the same single device id as getDeviceId.
	 */
	public int geCompatibiletDeviceId() {
		return mDeviceId;
	}

	@Override
	public long getFileSize() {
		return mFileSize;
	}

	/**
	 * Same field as getMD5; toString and toXmlString read it through this accessor.
	 */
	public String getMd5() {
		return mMD5;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		final String text = new String(ch, start, length);
		Log.e(this, "characters " + mCurrentTag + " text=" + text);

		// Skips text outside any known element and empty chunks; SAX may split one text node into
		// several characters calls, and each is forwarded separately.
		if (mCurrentTag == null || text.length() == 0) {
			return;
		}

		switch (mCurrentTag) {
		case attribute:
			// Text inside an attribute element goes to the most recently started Attribute, the
			// one startElement appended last.
			mAttributes.get(mAttributes.size() - 1).characters(ch, start,
					length);
			break;
		default:
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		Log.e(this, "endElement " + localName);
		// Forwards the end event before the tag is cleared below, so the Attribute also sees its
		// own closing tag.
		if (mCurrentTag != null && mCurrentTag == XmlElementName.attribute) {
			mAttributes.get(mAttributes.size() - 1).endElement(uri, localName,
					qName);
		}
		// Clears only when the closing name maps to the open tag; any other end tag leaves the
		// state as it is.
		if (mCurrentTag != null && mCurrentTag.equals(getTag(localName))) {
			mCurrentTag = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		Log.e(this, "startElement " + localName);

		// Every start tag replaces the current one; if getTag returns null, text is ignored until
		// the next known start tag.
		mCurrentTag = getTag(localName);
		if (mCurrentTag != null && mCurrentTag == XmlElementName.file) {
			// A missing or non-numeric value makes valueOf throw and -1 is stored; for example
			// deviceID="abc" leaves mDeviceId at -1, which toXmlString then omits.
			try {
				mId = Integer.valueOf(atts.getValue("id"));
			} catch (Exception ex) {
				Log.w(this, "Parsing attribute id FAILED", ex);
				mId = -1;
			}
			try {
				mDeviceId = Integer.valueOf(atts.getValue("deviceID"));
			} catch (Exception ex) {
				Log.w(this, "Parsing attribute deviceID FAILED", ex);
				mDeviceId = -1;
			}
			try {
				mFileSize = Long.valueOf(atts.getValue("size"));
			} catch (Exception ex) {
				Log.w(this, "Parsing attribute size FAILED", ex);
				mFileSize = -1;
			}

			// Stored unparsed; it is null when the XML attribute is absent, and toXmlString then
			// leaves md5 out.
			mMD5 = atts.getValue("md5");

		}
		if (mCurrentTag != null && mCurrentTag == XmlElementName.attribute) {
			if (mAttributes == null) {
				mAttributes = new ArrayList<IAttribute>();
			}

			// The new Attribute receives the same start event, so it reads its own XML attributes.
			mAttributes.add(new Attribute());
			mAttributes.get(mAttributes.size() - 1).startElement(uri,
					localName, qName, atts);

		}

	}

	/**
	 * Reads columns by position, 0 device id, 1 id, 2 size, 3 MD5, so the query's projection must
	 * list them in that order; context is not used.
	 */
	public static IItemFile createFromCursor(Context context, Cursor cursor) {
		IMutableItemFile ret = new ItemFile();
		ret.setDeviceId(cursor.getInt(0));
		ret.setId(cursor.getInt(1));
		ret.setFileSize(cursor.getLong(2));
		ret.setMD5(cursor.getString(3));

		return ret;
	}

	@Override
	public List<IAttribute> getAttributes(Context context) {
		return mAttributes;
	}

	/**
	 * returns true if itemfile is meant for given device ID
	 */
	public boolean isCompatibileWithDevice(int deviceId) {
		return mDeviceId == deviceId;
	}

	@Override
	public List<String> getSpokenLanguages(Context context) {
		return getAttributeValuesOfTypeAsString(context,
				IAttribute.AttributeType.lang);
	}

	@Override
	public List<String> getSubtitleLanguages(Context context) {
		return getAttributeValuesOfTypeAsString(context,
				IAttribute.AttributeType.lang_subtitle);
	}

	@Override
	public List<String> getAttributeValuesOfTypeAsString(Context context,
			IAttribute.AttributeType atype) {

		List<String> ret = new ArrayList<String>();

		// Collects into a HashSet so repeated values appear once, e.g. two lang attributes both
		// "en" give ["en"]; the result order does not follow the attribute order.
		HashSet<String> temp = new HashSet<String>();

		if (getAttributes(context) != null && getAttributes(context).size() > 0) {
			for (IAttribute at : getAttributes(context)) {
				if (at.getType() != null && at.getType() == atype) {
					temp.add(at.getValueAsString());
				}
			}
		}
		ret.addAll(temp);

		return ret;
	}

	@Override
	public String toString() {
		return "mId = " + getId() + ", " + "mDeviceId=" + getDeviceId()
				+ ", size=" + getFileSize() + ", md5=" + getMd5()
				+ ",\n\tAttributes=" + mAttributes;
	}

	@Override
	public String toXmlString() {
		StringBuilder sb = new StringBuilder(512);
		StringBuilder attributes = new StringBuilder(256);
		// Attributes are rendered into their own buffer and appended after the file element's
		// opening tag; an attribute whose toXmlString throws is logged and left out.
		if (mAttributes != null) {
			attributes.append("<" + XmlElementName.attributes.name() + ">");
			for (int i = 0; i < mAttributes.size(); i++) {
				try {
					attributes.append(""
							+ new StringBuilder(String.valueOf(mAttributes
									.get(i).toXmlString())).append("\n")
									.toString());
				} catch (EngineNotInitializedException e) {
					Log.w(this, "Getting attribute FAILED", e);
				} catch (ProviderNotInitializedException e) {
					Log.w(this, "Getting attribute FAILED", e);
				} catch (CorruptedDataException e) {
					Log.w(this, "Getting attribute FAILED", e);
				}
			}
			attributes.append("</" + XmlElementName.attributes.name() + ">");
		}
		// Fields equal to -1, the parse-failure value, are not written; a freshly constructed
		// ItemFile holds 0 in them, so it writes id="0" deviceID="0" size="0".
		sb.append("<" + XmlElementName.file + " ");
		if (getId() != -1) {
			sb.append("id=\"");
			sb.append(getId());
			sb.append("\" ");
		}
		if (getDeviceId() != -1) {
			sb.append("deviceID=\"");
			sb.append(getDeviceId());
			sb.append("\" ");
		}
		if (getFileSize() != -1) {
			sb.append("size=\"");
			sb.append(getFileSize());
			sb.append("\" ");
		}
		if (getMd5() != null) {
			sb.append("md5=\"");
			sb.append(getMd5());
			sb.append("\"");
		}
		sb.append(">\n");
		sb.append(attributes);
		sb.append("</" + XmlElementName.file + ">");
		return sb.toString();
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public Uri getCacheUri() {
		return null;
	}

	@Override
	public Uri getCacheTruncateUri() {
		return null;
	}

	@Override
	public Uri getCacheFlushUri() {
		return null;
	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
	}

	@Override
	public String getMD5() {
		return mMD5;
	}

	@Override
	public boolean isCompatibleWithDevice(int deviceId) {
		// Tests the set returned by getDeviceList, not mDeviceId; the constructor creates the set
		// empty, so this is false until entries are added to it.
		return mDeviceList != null ? mDeviceList.contains(deviceId) : false;
	}

	@Override
	public HashSet<Integer> getDeviceList() {
		return mDeviceList;
	}

}
