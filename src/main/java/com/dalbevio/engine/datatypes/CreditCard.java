/*
 * Represents a stored payment card that can be filled either from XML through the SAX callbacks or
 * from a database row through loadFromCursor. It can be written out as an XML fragment by
 * toXmlString or as a ContentValues row by getContentValues. The SAX path shares one piece of
 * state, mCurrentTag: startElement sets it, characters reads it to route text into a field, and
 * endElement clears it. The cache URIs tie each instance to the credit-card table, and getCacheUri
 * is keyed by the id, so the id has to be loaded before that URI is built.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.CreditCardsDataTableBuilder;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.ICreditCard;
import com.dalbevio.sdjcore.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CreditCard extends BaseType<ICreditCard.XmlElementName>
implements ICreditCard
{
	private static final long serialVersionUID = 3910494986270309265L;
	
	private String TAG = CreditCard.class.getName();
	
	private String mId;
	private String mTitle;
	private String mCardHolder;
	private String mNumber;
	private String mType;
	private String mExpiryDate;
	private String mCity;
	private String mCountry;
	private String mState;
	private String mPostCode;
	private String mAddress;
	/**
	 * Filled only from a database row, since characters has no case for it.
	 */
	private String mConfirmationMessage;
	/**
	 * Kept when the XML has no order element or its text does not parse as an integer.
	 */
	private int mOrder = 100;
	/**
	 * Only loadFromCursor changes this, so an instance built from XML stays valid.
	 */
	private boolean mIsValid = true;
	private boolean mPreselected = false;
	
	/**
	 * The element whose text is being read, or null between elements, so text that arrives outside
	 * a known element is dropped.
	 */
	private ICreditCard.XmlElementName mCurrentTag;
	
	
	
	public CreditCard()
	{
		super(ICreditCard.XmlElementName.values());
	}

	@Override
	public String toXmlString() {
		// Writes a creditcard element with its children in this fixed order. Order, preselected,
		// validity and the confirmation message are not written into this fragment.
		StringBuilder sb = new StringBuilder(128);
		sb.append("<" + ICreditCard.XmlElementName.creditcard + ">");
		sb.append(putTags(ICreditCard.XmlElementName.id.name(), mId + ""));
		sb.append(putTags(ICreditCard.XmlElementName.cardholder.name(), mCardHolder));
		sb.append(putTags(ICreditCard.XmlElementName.number.name(), mNumber));
		sb.append(putTags(ICreditCard.XmlElementName.type.name(), mType));
		sb.append(putTags(ICreditCard.XmlElementName.expiry_date.name(), mExpiryDate));
		sb.append(putTags(ICreditCard.XmlElementName.city.name(),mCity));
		sb.append(putTags(ICreditCard.XmlElementName.state.name(),mState));
		sb.append(putTags(ICreditCard.XmlElementName.country.name(),mCountry));
		sb.append(putTags(ICreditCard.XmlElementName.postcode.name(),mPostCode));
		sb.append(putTags(ICreditCard.XmlElementName.street.name(),mAddress));
		sb.append(putTags(ICreditCard.XmlElementName.card_nick_name.name(), mTitle));
		sb.append("</" + ICreditCard.XmlElementName.creditcard + ">");
		return sb.toString();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		String tempChars = new String(ch, start, length);
		// A null current tag means the text sits outside any element opened by startElement, or
		// after its closing tag, so it is not stored anywhere.
		if (mCurrentTag != null)
		{
			// Ignore empty chunks
			if (tempChars.length() != 0)
			{
				switch (mCurrentTag)
				{
					case id:
						mId = tempChars;
						break;
					case cardholder:
						mCardHolder = tempChars;
						break;
					case number:
						mNumber = tempChars;
						break;
					case type:
						mType = tempChars;
						break;
					case expiry_date:
						mExpiryDate = tempChars;
						break;
					case city:
						mCity = tempChars;
						break;
					case country:
						mCountry = tempChars;
						break;
					case state:
						mState = tempChars;
						break;
					case postcode:
						mPostCode = tempChars;
						break;
					case street:
						mAddress = tempChars;
						break;
					case card_nick_name:
						mTitle = tempChars;
						break;
					case order:
						try
						{
							// Trims first, so " 5 " gives 5. Text such as "abc" throws, is logged,
							// and leaves mOrder at its previous value, which is 100 for a new
							// instance.
							mOrder = Integer.valueOf(tempChars.trim());
						}
						catch (Exception e)
						{
							Log.e(this, "Error parsing order as integer (" + tempChars + ")");
						}
						break;
					case preselected:
						try
						{
							// Boolean.valueOf gives true only for "true" in any letter case, so "
							// TRUE " gives true after trimming and "yes" gives false.
							mPreselected = Boolean.valueOf(tempChars.trim());
						}
						catch (Exception e)
						{
							Log.e(this, "Error parsing preselected as boolean (" + tempChars + ")");
						}
						break;
				}
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		// Clean current tag if closing current tag
		if ((mCurrentTag != null) && (mCurrentTag.equals(getTag(localName))))
		{
			mCurrentTag = null;
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException 
	{
		// Runs for every element, including the outer creditcard element; characters decides which
		// fields the resolved tag fills.
		mCurrentTag = getTag(localName);

	}

	@Override
	public String getId() 
	{
		return mId;
	}
	
	/**
	 * Private setters used by loadFromCursor to copy a database row into this instance.
	 */
	@SuppressWarnings("unused")
	private void setId(String id)
	{
		mId = id;
	}

    @Override
    public String toJsonString() throws EngineNotInitializedException
    {
        return null;
    }
	
	
	@Override
	public String getTitle()
	{
		return mTitle;
	}
	@SuppressWarnings("unused")
	private void setTitle(String title)
	{
		mTitle = title;
	}
	
	@Override
	public String getCardHolder()
	{
		return mCardHolder;
	}
	@SuppressWarnings("unused")
	private void setCardHolder(String cardHolder)
	{
		mCardHolder = cardHolder;
	}
	
	@Override
	public String getNumber()
	{
		return mNumber;
	}
	@SuppressWarnings("unused")
	private void setNumber(String number)
	{
		mNumber = number;
	}
	
	@Override
	public String getType()
	{
		return mType;
	}
	@SuppressWarnings("unused")
	private void setType(String cardType)
	{
		mType = cardType;
	}
	
	@Override
	public String getExpiryDate()
	{
		return mExpiryDate;
	}
	@SuppressWarnings("unused")
	private void setExpiryDate(String expiryDate)
	{
		mExpiryDate = expiryDate;
	}
	
	@Override
	public String getCity()
	{
		return mCity;
	}
	@SuppressWarnings("unused")
	private void setCity(String cityName)
	{
		mCity = cityName;
	}
	
	@Override
	public String getCountry()
	{
		return mCountry;
	}
	@SuppressWarnings("unused")
	private void setCountry(String countryName)
	{
		mCountry = countryName;
	}
	
	@Override
	public String getState()
	{
		return mState;
	}
	@SuppressWarnings("unused")
	private void setState(String stateName)
	{
		mState = stateName;
	}
	
	@Override
	public String getPostCode()
	{
		return mPostCode;
	}
	@SuppressWarnings("unused")
	private void setPostCode(String postCode)
	{
		mPostCode = postCode;
	}
	
	@Override
	public String getAddress()
	{
		return mAddress;
	}
	@SuppressWarnings("unused")
	private void setAddress(String address)
	{
		mAddress = address;
	}
	
	@Override
	public String getConfirmationMessage() {
		return mConfirmationMessage;
	}
	@SuppressWarnings("unused")
	private void setConfirmationMessage(String confirmationMessage) {
		mConfirmationMessage = confirmationMessage;
	}
	
	@Override
	public int getOrder()
	{
		return mOrder;
	}
	@SuppressWarnings("unused")
	private void setOrder(int order)
	{
		mOrder = order;
	}
	
	@Override 
	public boolean isValid()
	{
		return mIsValid;
	}
	@SuppressWarnings("unused")
	private void setValid(boolean valid)
	{
		mIsValid = valid;
	}
	
	@Override
	public boolean isPreselected() 
	{
		return mPreselected;
	}
	@SuppressWarnings("unused")
	private void setPreselected(boolean preSelected) 
	{
		mPreselected = preSelected;
	}
	
	@Override
	public ContentValues getContentValues() 
	{
		// The keys match the column names that loadFromCursor reads, so a row written here loads
		// back into the same fields. The two booleans are put as Boolean values, and
		// loadFromCursor reads them back as integers where any nonzero value means true.
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("_id",
						  this.getId());
		contentValues.put("title",
						  this.getTitle());
		contentValues.put("cardHolder", 
						  this.getCardHolder());
		contentValues.put("number",
						  this.getNumber());
		contentValues.put("type",
						  this.getType());
		contentValues.put("expiryDate",
						  this.getExpiryDate());
		contentValues.put("city",
						  this.getCity());
		contentValues.put("country",
						  this.getCountry());
		contentValues.put("state",
						  this.getState());
		contentValues.put("postCode",
						  this.getPostCode());
		contentValues.put("address",
						  this.getAddress());
		contentValues.put("confirmationMessage",
						  this.getConfirmationMessage());
		contentValues.put("sortOrder",
			      		  this.getOrder());
		contentValues.put("validity",
						  this.isValid());
		contentValues.put("preselected",
						  this.isPreselected());
		
		return contentValues;
	}

	@Override
	public Uri getCacheTruncateUri() 
	{
		return CreditCardsDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() 
	{
		return CreditCardsDataTableBuilder.CONTENT_FLUSH;
	}

	@Override
	public Uri getCacheUri() 
	{
		// Adds the id as the last path segment, so an id of "42" gives the content URI followed by
		// "/42".
		return Uri.withAppendedPath(CreditCardsDataTableBuilder.CONTENT_URI,
				this.getId());
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must move the cursor to a row
	 * first. getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is
	 * absent from the query.
	 */
	@Override
	public void loadFromCursor(Cursor cursor) 
	{
		// Load the data from the database
		this.setId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
		this.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		this.setCardHolder(cursor.getString(cursor.getColumnIndexOrThrow("cardHolder")));
		this.setNumber(cursor.getString(cursor.getColumnIndexOrThrow("number")));
		this.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
		this.setExpiryDate(cursor.getString(cursor.getColumnIndexOrThrow("expiryDate")));
		this.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
		this.setCountry(cursor.getString(cursor.getColumnIndexOrThrow("country")));
		this.setState(cursor.getString(cursor.getColumnIndexOrThrow("state")));
		this.setPostCode(cursor.getString(cursor.getColumnIndexOrThrow("postCode")));
		this.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
		this.setConfirmationMessage(cursor.getString(cursor.getColumnIndexOrThrow("confirmationMessage")));
		this.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("sortOrder")));
		// Integer flags: 0 means false and any other value means true, so 1 and 2 both give true.
		this.setValid(cursor.getInt(cursor.getColumnIndexOrThrow("validity")) != 0);
		this.setPreselected(cursor.getInt(cursor.getColumnIndexOrThrow("preselected")) == 0 ? false : true);
	}

}
