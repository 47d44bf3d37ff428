/*
 * Holds one Gracenote content rating parsed from XML through SAX callbacks. startElement records
 * which element is open, characters stores that element's text in the system, code or reason
 * field, and endElement clears the open tag when it closes. The parsed values are read back
 * through the three getters, while the serialisation methods return null.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IRating;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Gracenote works Rating
 * 
 * 
 */
public class Rating extends BaseType<IRating.XmlElementName> implements IRating{


	private static final long serialVersionUID = -8696580658737442158L;

	
	private static final String TAG = Series.class.getName();
	
	/**
	 * System
	 */
	private String mSystem;
	
	/**
	 * Code
	 */
	private String mCode;
	
	/**
	 * Reason
	 */
	private String mReason;

	/**
	 * Current Tag
	 */
	private XmlElementName mCurrentTag;
	
	/**
	 * Default Constructor
	 */
	protected Rating() {
		super(IRating.XmlElementName.values());

	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Every start replaces the tracked tag, so a nested unrecognised element sets it to null
		// and its text is skipped.
		mCurrentTag = getTag(localName);
		if (mCurrentTag == null) {
			return;
		}
		switch(mCurrentTag){
			case RATING:
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tempString = new String(ch,start,length);		
		
		if(mCurrentTag == null || tempString.length() ==0){
			return;
		}

		// Each chunk replaces the field instead of appending, so the last chunk delivered for an
		// element is the one kept.
		switch(mCurrentTag){
			case SYSTEM:
				mSystem=tempString;
				break;
			case CODE:
				mCode=tempString;
				break;
			case REASON:
				mReason=tempString;
				break;
			default:
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A close that does not match the tracked tag leaves it set, so later text still goes to
		// that field.
		if (mCurrentTag!=null && mCurrentTag.equals(getTag(localName))){
			mCurrentTag=null;
		}

	}

	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {
		return null;
	}


	@Override
	public String getSystem() {
		return mSystem;
	}


	@Override
	public String getCode() {
		return mCode;
	}


	@Override
	public String getReason() {
		return mReason;
	}


	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	
}
