/*
 * Parses a Gracenote mediagraphy element, which holds a mix of AV works and series, by routing SAX
 * events to the child being built. When an AV_WORK or SERIES element starts, a new AvWork or
 * Series is created and receives the events that follow. The child's own closing tag is handled
 * here instead: the finished child is added to the shared works list and its slot is cleared, so
 * the next sibling starts fresh. The TYPE attribute of the MEDIAGRAPHY element itself is kept as
 * the mediagraphy type.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMediagraphy;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeries;

import java.util.ArrayList;
import java.util.List;


import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Gracenote work Mediagraphy
 * 
 * 
 */
public class Mediagraphy extends BaseType<IMediagraphy.XmlElementName> implements
		IMediagraphy {
	
	private static final long serialVersionUID = -7579091536839570997L;

	private static final String TAG = Mediagraphy.class.getName();

	/**
	 * Type
	 */
	private String mType;

	/**
	 * AvWork
	 */
	private IAvWork mAvWork;

	
	/**
	 * Series
	 */
	private ISeries mSeries;
	
	/**
	 * List of Av Works
	 */
	private List<IBaseType> mAvWorks = new ArrayList<IBaseType>();

	
	/**
	 * Current Tag
	 */
	private XmlElementName mCurrentTag;

	/**
	 * Default Constructor
	 */
	protected Mediagraphy() {
		super(IMediagraphy.XmlElementName.values());
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		
		// While a child is open, every start event goes to it, even a nested element with the same
		// name, so no second child is created.
		if (mSeries!=null)
    	{
    		mSeries.startElement(uri, localName, qName, atts);
    	}
    	else
    	if (mAvWork!=null)
    	{
    		mAvWork.startElement(uri, localName, qName, atts);
    	}    		
    	else
		{
	    	mCurrentTag=getTag(localName);
	
	    	if (mCurrentTag==null)
	    		return;
	    	
			switch (mCurrentTag) { 
				case MEDIAGRAPHY:
					mType = atts.getValue(XmlAttributes.TYPE.name());
					break;
				case AV_WORK:
		    		// The child also gets the opening event so it can read the element's own
		    		// attributes.
		    		mAvWork = new AvWork();
		    		mAvWork.startElement(uri, localName, qName, atts);
		    		break;
	    		case SERIES:
	    			mSeries = new Series();
	    			mSeries.startElement(uri, localName, qName, atts);
	    		default:
	    	}
		}

	}
	@Override
	public void characters(char[] ch,int start,int length) throws SAXException {
		
		if ( mAvWork!=null )
    	{
    		mAvWork.characters(ch, start, length);
    	}
    	else
    	if ( mSeries!=null )
    	{
    		mSeries.characters(ch, start, length);
    	}
    	else
		{			
			String tempString = new String(ch,start,length);			

			if(mCurrentTag == null || tempString.length() ==0){
				return;
			}		
	
			switch (mCurrentTag) {
				default:
			}
		}

	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		XmlElementName temptag=getTag(localName);
		
		// Closing tags go to the open child, except its own AV_WORK or SERIES close, which falls
		// to the branch below, so the child never sees that close.
		if (mAvWork!=null && temptag != XmlElementName.AV_WORK)
		{
			mAvWork.endElement(uri, localName, qName);
		}
		else if (mSeries!=null && temptag!=XmlElementName.SERIES)
		{
			mSeries.endElement(uri, localName, qName);
		}
		else
		{		
			if(mCurrentTag != null){
				switch (mCurrentTag) { 
					case AV_WORK:
			    		// Trace: after AV_WORK opens, mCurrentTag stays AV_WORK because nested
			    		// starts go to the child. The matching close then adds the work, empties
			    		// the slot and, below, resets the tag.
			    		mAvWorks.add(mAvWork);
			    		mAvWork=null;
			    		break;
			    	case SERIES:
			    		mAvWorks.add(mSeries);
			    		mSeries=null;
					default:
				}
			}
			if (mCurrentTag!=null && mCurrentTag.equals(getTag(localName)))
			{
				mCurrentTag=null;
			}
		}

	}


	@Override
	public String getType() {
		return mType;
	}


	@Override
	public List<IBaseType> getWorks() {
		// The stored list itself is returned, so callers see later additions and can change it.
		return mAvWorks;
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
