/*
 * Holds a user's first name, last name and promo-email preference, filled by SAX parsing and
 * serialized back to XML. startElement records which known element is open, characters stores its
 * text in the matching field, and endElement clears the current tag. Text that arrives while no
 * tag is current is therefore ignored.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IAccountDetails;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AccountDetails extends BaseType<AccountDetails.XmlElementName> implements IAccountDetails
{

	private static final long serialVersionUID = -7334036636700035152L;

	private String TAG = "Device";

	private String mFirstName;
	private String mLastName;
	/**
	 * Boxed so null can mean never set; toXmlString then omits the element and isSendPromo reports
	 * false.
	 */
	private Boolean mIsendMePromoEmails;
	private XmlElementName currentTag;

	@Override
	public String toXmlString() {

		StringBuilder xml = new StringBuilder(128);
		// Null fields are skipped, so with only the first name set to "A" the output is the
		// getDetails wrapper around a single firstName element.
		xml.append("<" + XmlElementName.getDetails + ">");
		if (mFirstName != null)
			xml.append(putTags(XmlElementName.firstName.name(), mFirstName));
		if (mLastName != null)
			xml.append(putTags(XmlElementName.lastName.name(), mLastName));
		if (mIsendMePromoEmails != null)
			xml.append(putTags(XmlElementName.sendMePromoEmails.name(), "" + mIsendMePromoEmails));
		xml.append("</" + XmlElementName.getDetails + ">");
		
		return xml.toString();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		String str = new String(ch, start, length);
		if (currentTag != null) {
			if (str.length() == 0) {
				return;
			}
			switch (currentTag) {
			case firstName:
				mFirstName = str;
				break;
			case lastName:
				mLastName = str;
				break;
			case sendMePromoEmails:
				// Any text other than "0" or "false", in any letter case, counts as true, so "1"
				// or "yes" both give true.
				mIsendMePromoEmails = !str.equalsIgnoreCase("0") && !str.equalsIgnoreCase("false");

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Clears the tag only when the closing element is the one that is current.
		if (currentTag != null && currentTag.equals(getTag(localName))) {
			currentTag = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		// Each opening element replaces the current tag, so text is stored against the innermost
		// element.
		currentTag = getTag(localName);
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	/**
	 * Get first name <br>
	 */
	@Override
	public String getFirstName() {
		return mFirstName;
	}

	/**
	 * Get last name <br>
	 */
	@Override
	public String getLastName() {
		return mLastName;
	}

	/**
	 * Get sendPromo <br>
	 */
	@Override
	public boolean isSendPromo() {
		return mIsendMePromoEmails != null && mIsendMePromoEmails;
	}

	enum XmlElementName {
		getDetails, firstName, lastName, sendMePromoEmails
	}

	protected AccountDetails()
	{
		// Hands all element names to BaseType, which getTag uses to map names to values.
		super(XmlElementName.values());
	}
}
