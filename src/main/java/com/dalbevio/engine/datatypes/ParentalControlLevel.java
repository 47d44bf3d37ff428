/*
 * Holds three text values read from an XML fragment through SAX callbacks. startElement turns the
 * element name into an enum constant with getTag and keeps it as the current tag. characters
 * stores text in the field for that tag, and endElement clears the tag when the matching element
 * closes. The three callbacks share mCurrentTag, so they depend on the parser calling them in
 * document order.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.interfaces.datatypes.IParentalControlLevel;
import com.dalbevio.sdjcore.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParentalControlLevel extends BaseType<IParentalControlLevel.XmlElementName> implements IParentalControlLevel
{
	private static final long serialVersionUID = 1743184258983456118L;

	private String								mRatingSystemId;
	private String								mCertificateGroupId;
	private String								mUserMessage;

	/**
	 * Null outside a recognised element, so characters drops any text that arrives then.
	 */
	IParentalControlLevel.XmlElementName  mCurrentTag = null;

	protected ParentalControlLevel()
	{
		super(IParentalControlLevel.XmlElementName.values());
	}

	public String getRatingSystemId()
	{
		return mRatingSystemId;
	}

	public String getCertificateGroupId()
	{
		return mCertificateGroupId;
	}

	public String getUserMessage()
	{
		return mUserMessage;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
	     final String text = new String(ch, start, length);

		// Empty text, or text outside a known element, leaves every field unchanged.
		if (mCurrentTag != null && text.length() != 0)
		{
			switch (mCurrentTag)
			{
				case ratingSystemID:
	                mRatingSystemId = text;
	                break;
				case cerificateGroupID:
	                mCertificateGroupId = text;
	                break;
				case userMessage:
	                mUserMessage = text;
	                break;
				default:
					break;
				}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// The tag is cleared only if the closing name maps to the tag that is open, so a closing
		// tag for another element leaves it in place.
		if(mCurrentTag != null && mCurrentTag.equals(getTag(localName)))
		{
			mCurrentTag = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		// Each opening element replaces the current tag, and an unknown name sets it to null.
		mCurrentTag = getTag(localName);
	}

	@Override
	public String toXmlString()
	{
		return null;
	}

	@Override
	public String toJsonString()
	{
		return null;
	}

	@Override
	public IParentalControlLevel.XmlElementName getTag(String localName)
	{
		IParentalControlLevel.XmlElementName ret = null;
	    try
	    {
	    	// valueOf needs an exact, case-sensitive match with a constant name. An unknown or
	    	// null name throws, is logged, and null is returned.
	    	ret = IParentalControlLevel.XmlElementName.valueOf(localName);
	    }
	    catch (Exception e)
	    {
	        Log.e(this, localName + " is not supported tag");
	    }

		return ret;
	}

	@Override
	public String toString()
	{
		return "ParentalConrolLevel = {" +
				"mRatingSystemId=" + mRatingSystemId +
				", mCertificateGroupId=" + mCertificateGroupId +
				", mUserMessage=" + mUserMessage +
				"}";
	}
}
