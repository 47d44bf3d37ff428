/*
 * Holds one contribution parsed by SAX: a contribution type with its mediaspace and numeric id
 * attributes, plus an optional character name. startElement selects the current XmlElementName via
 * getTag and resets the field for that element. characters appends text to that field while the
 * tag is current, and endElement clears the tag when the matching element closes. mCurrentTag is
 * the only parse state the three callbacks share, so they must be called in SAX order. toXmlString
 * wraps the type element and, when set, the character element inside a CONTRIBUTION element.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContribution;
import com.dalbevio.sdjcore.Log;


import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Contribution extends BaseType<IContribution.XmlElementName> implements
		IContribution {

	private static final long serialVersionUID = 4798478180110417264L;

	private static final String TAG = Contribution.class.getName();

	private String mContributionType;

	private String mContributionTypeMediaSpace;

	/**
	 * Keeps its previous value, 0 for a new object, when the ID attribute is missing or not an
	 * integer, because that parse failure is only logged.
	 */
	private int mContributionTypeId;

	private String mCharacter;

	/**
	 * Null between elements or inside one with no matching constant; only CHARACTER and
	 * CONTRIBUTION_TYPE collect text.
	 */
	private XmlElementName mCurrentTag;

	/**
	 * Protected, so instances come from subclasses or code in this package.
	 */
	protected Contribution() {
		super(XmlElementName.values());
	}

	/**
	 * Reads the attributes of the XML sections of interest.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// An element name with no matching XmlElementName is ignored.
		mCurrentTag = getTag(localName);
		if (mCurrentTag == null) {
			return;
		}

		switch (mCurrentTag) {
		case CHARACTER:
			mCharacter = null;
			break;
		case CONTRIBUTION_TYPE:
			// Clearing the text first stops a second CONTRIBUTION_TYPE element from appending onto
			// the first one's text.
			mContributionType = null;
			// Attribute names must equal the enum constant names exactly, case included; getValue
			// gives null when the attribute is absent.
			mContributionTypeMediaSpace = atts
					.getValue(XmlAttributes.MEDIASPACE.name());

			try {
				// ID="42" gives 42; a missing ID or ID="abc" throws, is caught and logged, and
				// leaves the field as it was.
				mContributionTypeId = Integer.valueOf(atts
						.getValue(XmlAttributes.ID.name()));
			} catch (Exception e) {
				Log.w(this, "Parsing attribute Contribution ID FAILED", e);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks; each chunk is appended to the field.
		String content = new String(ch, start, length);

		// Whitespace-only chunks are not filtered and are appended like any other text.
		if (mCurrentTag == null || content.length() == 0) {
			return;
		}

		switch (mCurrentTag) {
		case CONTRIBUTION_TYPE:
			// Chunks "Dir" then "ector" build "Director".
			mContributionType = mContributionType == null ? content
					: mContributionType + content;
			break;
		case CHARACTER:
			mCharacter = mCharacter == null ? content : mCharacter + content;
			break;
		default:
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (mCurrentTag == null) {
			return;
		}

		XmlElementName lastItemTag = getTag(localName);

		// A close tag for a different element leaves the current tag in place.
		if (mCurrentTag.equals(lastItemTag)) {
			mCurrentTag = null;
		}
	}

	/**
	 * Generates an XML representation of this object
	 */
	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException {

		StringBuilder xml = new StringBuilder(128);

		// The type element is always written, even with null text; the id becomes text through +
		// "", so an unparsed id appears as "0".
		xml.append(putTags(XmlElementName.CONTRIBUTION_TYPE.name(),
				mContributionType, new String[][] {
						{ XmlAttributes.MEDIASPACE.name(),
								mContributionTypeMediaSpace },
						{ XmlAttributes.ID.name(), mContributionTypeId + "" } }));

		// The character element is omitted entirely when no character text was read.
		if (mCharacter != null) {
			xml.append(putTags(XmlElementName.CHARACTER.name(), mCharacter));
		}

		return putTags(XmlElementName.CONTRIBUTION.name(), xml.toString());
	}

	// --- Contribution Methods Implementations ---

	@Override
	public String getContributionType() {
		return mContributionType;
	}

	@Override
	public String getContributionTypeMediaSpace() {
		return mContributionTypeMediaSpace;
	}

	@Override
	public int getContributionTypeId() {
		return mContributionTypeId;
	}

	@Override
	public String getCharacter() {
		return mCharacter;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}
}
