/*
 * Models one Gracenote genre that SAX callbacks parse from XML and that is stored in a local
 * cache. startElement reads the numeric ID and ORD attributes of a GENRE element, characters
 * gathers its text into the genre name, and endElement clears the current tag when that element
 * closes. The shared mCurrentTag field links the three callbacks, so they must arrive in parser
 * order. The parsed id and name become a ContentValues row for the genres table, and instances
 * sort by their order value.
 */
package com.dalbevio.engine.datatypes.gracenote;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dalbevio.database.tablebuilders.GenresDataTableBuilder;
import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IGenre;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeries;
import com.dalbevio.sdjcore.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Gracenote work Genre
 * 
 * 
 */

public class Genre extends BaseType<IGenre.XmlElementName> implements IGenre{

	


	private static final long serialVersionUID = -7579091536839570997L;

	
	private static final String TAG = AvWork.class.getName();
	
	/**
	 * ID
	 */
	private int mId;

	/**
	 * Order
	 */
	private short mOrder;
	
	/**
	 * Genre
	 */
	private String mGenre;
	
	/**
	 * Current Tag
	 */
	private XmlElementName mCurrentTag;
	
	/**
	 * Default Constructor
	 */
	protected Genre() {
		super(IGenre.XmlElementName.values());
		
	}
	
	@Override
	public short getOrder() {
		return mOrder;
	}

	
	@Override
	public int getId(){
		return mId;
	}
	
	@Override
	public String getGenre(){
		return mGenre;
	}
	
	
	@Override
	public int compareTo(IGenre otherGenre) {
		// Both orders are shorts, so their difference always fits in an int without overflow. For
		// orders 2 and 5 the result is -3, which places 2 first.
		return mOrder-otherGenre.getOrder();
		
	}

	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// If getTag does not recognise the element name it yields null, and the method stops
		// without reading any attributes. A nested unrecognised element therefore also stops
		// tracking of GENRE.
		mCurrentTag = getTag(localName);
		
		if(mCurrentTag==null){
			return;
		}
		
		switch(mCurrentTag){
			case GENRE:
				if(atts.getValue(ISeries.XmlAttributes.ID.name())!= null){
					// The attribute names come from ISeries.XmlAttributes. A value that does not
					// parse as an int is logged and leaves mId unchanged, which is 0 if it was
					// never set; "42" sets mId to 42.
					try {mId=Integer.valueOf(atts.getValue(ISeries.XmlAttributes.ID.name()));}catch(Exception e){Log.w(this,"Parsing attribute Genre ID FAILED",e);};
				}else{
					Log.w(this,"Parsing attribute Genre ID is null");
				}
				
				if(atts.getValue(ISeries.XmlAttributes.ORD.name())!= null){
					// This works the same way as ID: "3" gives order 3. A value that is not
					// numeric or is outside the short range, such as "40000", is logged and the
					// old order stays.
					try {mOrder=Short.valueOf(atts.getValue(ISeries.XmlAttributes.ORD.name()));}catch(Exception e){Log.w(this,"Parsing attribute Genre ORD FAILED",e);};
				}else{
					Log.w(this,"Parsing attribute Genre ORD is null");
				}
				
				break;
				
			default:
				
		}
		

	}

	/**
	 * The text is taken only while a GENRE element is open. Each call appends to mGenre, so text
	 * split by the parser is kept whole.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {		
		String tempString = new String(ch,start,length);		
		
		// Empty chunks and text that arrives outside any recognised element are dropped.
		if(mCurrentTag == null || tempString.length() ==0){
			return;
		}
		
		if (mCurrentTag==null) return;
		
		switch(mCurrentTag){
		
			case GENRE:
				mGenre= (mGenre == null) ? tempString : mGenre + tempString;
				break;
				
			default:
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// Only the close of the tag currently tracked resets it, so text that arrives after GENRE
		// closes is not added to the name.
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
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public Uri getCacheUri() {
		return GenresDataTableBuilder.CONTENT_URI;
	}

	@Override
	public Uri getCacheTruncateUri() {
		return GenresDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() {
		return GenresDataTableBuilder.CONTENT_FLUSH;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		
		// The row uses the parsed ID as the table's _ID column and the genre text as the name
		// column. A name that was never parsed is stored as null.
		contentValues.put(BaseColumns._ID, getId());		
		contentValues.put("name", getGenre());
		
		return contentValues;
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
	}
	

	

}
