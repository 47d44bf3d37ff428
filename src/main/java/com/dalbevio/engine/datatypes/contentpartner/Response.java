/*
 * Parses the response document: the top-level result, country code, carrier and partner count,
 * plus a list of content partners and an optional error. Response acts as a dispatcher. While a cp
 * element is open it forwards every SAX event to a new ContentPartner, and while an error element
 * is open it forwards events to an Error. Only events outside both are handled here. The close tag
 * of each cp appends the finished partner to the list, which getContentPartnerList returns
 * directly.
 */
package com.dalbevio.engine.datatypes.contentpartner;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IError;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IResponse;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Response extends BaseType<IResponse.XmlElementName> implements IResponse{

	private static final long serialVersionUID = -2637257136104492587L;

	///////////////PARSE///////////////
	XmlElementName mCurrentTag;
	private IError mError;
	/**
	 * Tracks whether the error element is still open. mError itself is kept after the close, so
	 * getError can still return it.
	 */
	private boolean mErrorOpen;
	///////////////////////////////////
	
	///////////////HTTP///////////////
	String mResult;
	String mCountryCode;
	String mCarrier;
	int mTotalContentPartner;
	/**
	 * The partner being parsed. It is non-null only between a cp start tag and the matching cp
	 * close.
	 */
	private IContentPartner mContentPartner;
	private List<IContentPartner> mContentPartnerList = new ArrayList<IContentPartner>();
	///////////////////////////////////
	
	public Response() {
		super(XmlElementName.values());
	}

	@Override
	public String getResult() {
		return mResult;
	}
	
	@Override
	public String getCountryCode() {
		return mCountryCode;
	}
	
	@Override
	public String getCarrier() {
		return mCarrier;
	}
	
	@Override
	public List<IContentPartner> getContentPartnerList() {
		return mContentPartnerList;
	}
	
	@Override
	public IError getError() {
		return mError;
	}
	
	@Override
	public int TotalContentPartner() {
		return mTotalContentPartner;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)	throws SAXException {
		// While a nested element is open, its own parser handles the events
		if(mContentPartner!=null)
		{
			// Partner events are checked first, so an error start tag inside a cp element goes to
			// the ContentPartner, not here.
			mContentPartner.startElement(uri, localName, qName, atts);
			return;
		}
		
		if(mErrorOpen)
		{
			mError.startElement(uri, localName, qName, atts);
			return;
		}
		
		
		mCurrentTag =  getTag(localName);
		
		if (mCurrentTag == null)
			return;
		
		switch (mCurrentTag) {
		case cp:
			// mCurrentTag stays cp for the whole element, because nested start tags return before
			// reaching getTag. This is how endElement still sees cp when the partner closes.
			mContentPartner = new ContentPartner();
			break;
		case error:
			mError = new Error();
			mErrorOpen = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(mContentPartner!=null)
		{
			mContentPartner.characters(ch, start, length);
			return;
		}
		
		if(mErrorOpen)
		{
			mError.characters(ch, start, length);
			return;
		}
		
		String tempString = new String(ch, start, length);
		if (mCurrentTag != null && tempString.length() != 0) {
			switch (mCurrentTag) {
			case result:
				// Each chunk overwrites the field, so when text is split only the last chunk is
				// kept.
				mResult = tempString;
				break;
			case cc:
				mCountryCode = tempString;
				break;
			case carrier:
				mCarrier = tempString;
				break;
			case total_cp:
				try
				{
					// Non-numeric text is only logged, and the count keeps its prior value, which
					// is 0 at the start.
					mTotalContentPartner = Integer.valueOf(tempString);
				}
				catch(NumberFormatException e)
				{
					Log.d(this, e.getMessage(), e);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		XmlElementName temptag = getTag(localName);
		
		// Example: in a cp element that holds a name element, the name close tag is not cp, so it
		// goes to the partner. The cp close tag falls through to the switch below with mCurrentTag
		// still cp, and that switch stores the partner.
		if(mContentPartner!=null && temptag != XmlElementName.cp)
		{
			mContentPartner.endElement(uri, localName, qName);
			return;
		}
		
		// While an error element is open, every event except its own close tag goes to it.
		if(mErrorOpen && temptag!=XmlElementName.error)
		{
			mError.endElement(uri, localName, qName);
			return;
		}
		
		if(mCurrentTag == null)
			return;
		
		switch (mCurrentTag) {
		case cp:
			// The partner was created when cp opened. It is added once here, then cleared so the
			// next cp starts fresh.
			if(mContentPartner!=null){
				mContentPartnerList.add(mContentPartner);
				mContentPartner=null;
			}
			break;
		case error:
			// Clearing only the flag routes later events back to Response, while getError can
			// still return the parsed Error.
			mErrorOpen = false;
			break;
		default:
			break;
		}
		
		if (mCurrentTag.equals(temptag))
			mCurrentTag = null;
			
		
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
}
