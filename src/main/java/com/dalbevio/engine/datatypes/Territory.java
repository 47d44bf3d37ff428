/*
 * Holds one territory together with its storefront, filled from XML by SAX callbacks and written
 * back as XML by toXmlString. startElement records the open element in mCurrentTag, characters
 * stores that element's text in the matching field, and endElement clears the tag when the same
 * element closes. Two territories are equal when both their territory codes and their storefront
 * codes match, with two nulls counting as a match.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Territory extends BaseType<ITerritory.XmlElementName> implements ITerritory {

	/** The TAG. */
	@SuppressWarnings("unused")
	private String TAG = "Territory";

	private static final long serialVersionUID = 2185384696175863772L;

	private String mISO;
	private String mCode;
	private String mName;
	private String mSFCode;
	private String mSFName;
	private XmlElementName mCurrentTag;

	/** Null-safe equality of two objects. */
	private static final boolean equals(final Object o1, final Object o2) {
		if (o1 == null && o2 == null) {
			return true;
		} else if (o1 == null && o2 != null) {
			return false;
		} else if (o1 != null && o2 == null) {
			return false;
		} else {
			return o1.equals(o2);
		}
	}
	
	protected Territory() {
		super(XmlElementName.values());
	}

	@Override
	public boolean equals(final Object o) {
		// The ISO code, name and storefront name play no part here, so territories with the same
		// code and storefront code are equal even when their names differ.
		if (o instanceof Territory) {
			final Territory t = (Territory) o;
			if (equals(t.getCode(), mCode) && equals(t.getSfCode(), mSFCode)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toXmlString() {
		final StringBuilder sb = new StringBuilder(256);
		sb.append("<" + XmlElementName.territory + ">");
		// Each child element is written only when its field is non-null, but the storeFront
		// wrapper is always written. For example, a territory with only a code yields the
		// territory open tag, the territoryCode element, an empty storeFront pair and the
		// territory close tag.
		if (mCode != null) {
			sb.append(putTags(XmlElementName.territoryCode.name(), mCode));
		}
		if (mISO != null) {
			sb.append(putTags(XmlElementName.territoryISO.name(), mISO));
		}
		if (mName != null) {
			sb.append(putTags(XmlElementName.territoryName.name(), mName));
		}
		sb.append("<" + XmlElementName.storeFront + ">");
		if (mSFCode != null) {
			sb.append(putTags(XmlElementName.sfCode.name(), mSFCode));
		}
		if (mSFName != null) {
			sb.append(putTags(XmlElementName.sfName.name(), mSFName));
		}
		sb.append("</" + XmlElementName.storeFront + ">");
		sb.append("</" + XmlElementName.territory + ">");
		return sb.toString();
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		final String text = new String(ch, start, length);
		if (mCurrentTag == null || text.length() == 0) {
			return;
		}
		switch (mCurrentTag) {
			case territoryCode:
				// Text is kept exactly as delivered, without trimming.
				mCode = text;
				break;
			case territoryISO:
				mISO = text;
				break;
			case territoryName:
				mName = text;
				break;
			case sfCode:
				mSFCode = text;
				break;
			case sfName:
				mSFName = text;
				break;
			default:
				break;
		}
	}

	@Override
	public String getIso() {
		return mISO;
	}

	@Override
	public String getSfCode() {
		return mSFCode;
	}

	@Override
	public String getCode() {
		return mCode;
	}

	
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		if (mCurrentTag != null && mCurrentTag.equals(getTag(localName))) {
			mCurrentTag = null;
		}
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes atts) throws SAXException {
		mCurrentTag = getTag(localName);
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public String getSFName() {
		return mSFName;
	}
}
