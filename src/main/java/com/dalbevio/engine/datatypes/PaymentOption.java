/*
 * Holds one payment option, filled from SAX events or from a database cursor, and written back as
 * ContentValues or a short XML voucher. startElement, characters and endElement share mCurrentTag:
 * an opening element picks the field, the text fills it, and the closing element clears the
 * choice. getContentValues and loadFromCursor must use the same column names. They store the
 * payment type as its enum ordinal and the two int arrays as text produced and read back by
 * MiscUtils. The option's id is the last path segment of its cache URI.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.PaymentOptionsDataTableBuilder;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IPaymentOption;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.sdjcore.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PaymentOption extends BaseType<IPaymentOption.XmlElementName> implements IPaymentOption
{
	private static final long					serialVersionUID			= -4866314868600947974L;

	@SuppressWarnings("unused")
	private String								TAG							= PaymentOption.class.getName();

	/**
	 * The element whose text is being read, or null when text should be ignored.
	 */
	private IPaymentOption.XmlElementName		mCurrentTag;
	private String								mId;
	private String								mName;
	private String								mDescription;
	private String								mType;
	private String								mCode;
	private double								mValue;
	private String								mCurrency;

	private String								mExpiryDate;

	private boolean								mIsPrimary					= false;
	private boolean								mIsValid					= true;
	/**
	 * Exclusive implies primary: characters forces mIsPrimary to true whenever mIsExclusive is
	 * true.
	 */
	private boolean								mIsExclusive				= false;
	private String								mInvalidForLicenseExplanation;
	private int[]								mForItems;
	private int[]								mForLicenses;
	private String								mConfirmationMessage;

	private IPaymentOption.PaymentOptionType	mPaymentType;

	/**
	 * Kept when no order element arrives or its text fails to parse as an integer.
	 */
	private int									mOrder						= 101;

	private boolean								mIsPreselected				= false;

	public PaymentOption()
	{
		super(IPaymentOption.XmlElementName.values());
	}

	/**
	 * Only this constructor sets mPaymentType. getContentValues calls ordinal() on it, so it must
	 * be set before the option is cached.
	 */
	public PaymentOption(IPaymentOption.PaymentOptionType type)
	{
		this();
		mPaymentType = type;
	}

	@Override
	public String toXmlString()
	{
		// Writes only id, name, type and value inside a voucher element. A value of 5 comes out as
		// "5.0" through Double string conversion.
		StringBuilder builder = new StringBuilder(128);

		builder.append("<" + IPaymentOption.XmlElementName.voucher + ">");
		builder.append(putTags(IPaymentOption.XmlElementName.id.name(), getId() + ""));

		builder.append(putTags(IPaymentOption.XmlElementName.name.name(), getName()));

		builder.append(putTags(IPaymentOption.XmlElementName.type.name(), getType()));

		builder.append(putTags(IPaymentOption.XmlElementName.value.name(), getValue() + ""));
		builder.append("</" + IPaymentOption.XmlElementName.voucher + ">");
		return builder.toString();
	}

	public String getExpiryDateInLocalTime()
	{
		// Returns the stored text unchanged, except that an empty string is returned as null.
		return (mExpiryDate != null && mExpiryDate.length() != 0) ? mExpiryDate : null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		final String text = new String(ch, start, length);

		if(mCurrentTag != null && text.length() != 0)
		{
			switch(mCurrentTag)
			{
			case id:
				mId = text;
				break;
			case name:
				mName = text;
				break;
			case type:
				mType = text;
				break;
			case value:
				// Double.valueOf throws NumberFormatException on non-numeric text, and that
				// exception is not caught here.
				mValue = Double.valueOf(text);
				break;
			case OtherValueName:
				mDescription = text;
				break;
			case currency_symbol:
				mCurrency = text.trim();
				break;
			case code:
				mCode = text;
				break;
			case primary:
				// If exclusive=true came first, a later primary=false is overridden. For example,
				// the sequence exclusive "true" then primary "false" still leaves primary true.
				mIsPrimary = text.trim().equalsIgnoreCase("true");
				if(!mIsPrimary && mIsExclusive)
				{
					mIsPrimary = true;
				}
				break;
			case exclusive:
				mIsExclusive = text.trim().equalsIgnoreCase("true");
				if(mIsExclusive)
				{
					mIsPrimary = true;
				}
				break;
			case validForSelectedLicense:
				// Valid starts as true, and any text other than "true" (ignoring case and
				// surrounding spaces) sets it to false.
				mIsValid = text.trim().equalsIgnoreCase("true");
				break;
			case invalidForSelectedLicenseExplanation:
				mInvalidForLicenseExplanation = text;
				break;
			case messageToBeDisplayedBeforePayment:
				mConfirmationMessage = text;
				break;
			case expiry_date:
				mExpiryDate = text;
				break;
			case order:
				try
				{
					// Parsed from the trimmed text. A failure is logged and mOrder keeps its
					// previous value, 101 by default.
					mOrder = Integer.valueOf(text.trim());
				}
				catch(Exception e)
				{
					Log.e(this, "Error parsing order as integer (" + text + ")");
				}
				break;
			case preselected:
				try
				{
					// Boolean.valueOf gives true only for "true" in any case, and false for any
					// other text.
					mIsPreselected = Boolean.valueOf(text.trim());
				}
				catch(Exception e)
				{
					Log.e(this, "Error parsing preselected as boolean (" + text + ")");
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(mCurrentTag != null && mCurrentTag.equals(getTag(localName)))
		{
			mCurrentTag = null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		mCurrentTag = getTag(localName);
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException
	{
		return null;
	}

	@Override
	public String getId()
	{
		return mId;
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public String getDescription()
	{
		return mDescription;
	}

	@Override
	public String getType()
	{
		return mType;
	}

	@Override
	public String getCode()
	{
		return mCode;
	}

	@Override
	public Double getValue()
	{
		// The primitive mValue is boxed to Double, so this never returns null and yields 0.0 when
		// no value was parsed.
		return mValue;
	}

	@Override
	public Boolean isPrimary()
	{
		return mIsPrimary;
	}

	@Override
	public Boolean isValid()
	{
		return mIsValid;
	}

	@Override
	public Boolean isExclusive()
	{
		return mIsExclusive;
	}

	@Override
	public String getExpiryDate()
	{
		return mExpiryDate;
	}

	@Override
	public String getCurrency()
	{
		return mCurrency;
	}

	@Override
	public String getInvalidForLicenseExplanation()
	{
		return mInvalidForLicenseExplanation;
	}

	@Override
	public String getConfirmationMessage()
	{
		return mConfirmationMessage;
	}

	@Override
	public int[] getForItems()
	{
		return mForItems;
	}

	@Override
	public int[] getForLicenses()
	{
		return mForLicenses;
	}

	@Override
	public PaymentOptionType getPaymentType()
	{
		return mPaymentType;
	}

	@Override
	public int getOrder()
	{
		return mOrder;
	}

	@Override
	public Boolean isPreselected()
	{
		return mIsPreselected;
	}

	@Override
	public Uri getCacheUri()
	{
		// The string id is appended as the last path segment of the table's content URI.
		return Uri.withAppendedPath(PaymentOptionsDataTableBuilder.CONTENT_URI, getId());
	}

	@Override
	public ContentValues getContentValues()
	{
		// These column names must match those read in loadFromCursor.
		ContentValues contentValues = new ContentValues();

		contentValues.put("_id", getId());
		contentValues.put("name", getName());
		contentValues.put("description", getDescription());
		contentValues.put("type", getType());
		contentValues.put("code", getCode());
		contentValues.put("value", getValue());
		// Booleans go in as Boolean objects, and loadFromCursor reads them back as ints, treating
		// non-zero as true.
		contentValues.put("isPrimary", isPrimary());
		contentValues.put("validity", isValid());
		contentValues.put("exclusivity", isExclusive());
		contentValues.put("expiryDate", getExpiryDate());
		contentValues.put("currency", getCurrency());

		contentValues.put("invalidLicenceExplanation", getInvalidForLicenseExplanation());
		contentValues.put("confirmationMessage", getConfirmationMessage());

		// The int arrays are stored as text and rebuilt by commaStringToIntArray in
		// loadFromCursor.
		contentValues.put("forItems", MiscUtils.intArraytoCommaString(getForItems()));
		contentValues.put("forLicenses", MiscUtils.intArraytoCommaString(getForLicenses()));
		// Only the ordinal is stored, so reordering the PaymentOptionType constants changes how
		// existing rows are read.
		contentValues.put("paymentType", getPaymentType().ordinal());
		contentValues.put("sortOrder", getOrder());
		contentValues.put("preselected", isPreselected());

		return contentValues;
	}

	@Override
	public Uri getCacheTruncateUri()
	{
		return PaymentOptionsDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri()
	{
		return PaymentOptionsDataTableBuilder.CONTENT_FLUSH;
	}

	@Override
	public void loadFromCursor(Cursor cursor)
	{
		// getColumnIndexOrThrow throws IllegalArgumentException if any expected column is missing
		// from the cursor.
		mId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
		mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		mDescription = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		mType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
		mCode = cursor.getString(cursor.getColumnIndexOrThrow("code"));
		mValue = cursor.getDouble(cursor.getColumnIndexOrThrow("value"));
		mIsPrimary = cursor.getInt(cursor.getColumnIndexOrThrow("isPrimary")) != 0;
		mIsValid = cursor.getInt(cursor.getColumnIndexOrThrow("validity")) != 0;
		mIsExclusive = cursor.getInt(cursor.getColumnIndexOrThrow("exclusivity")) != 0;
		mExpiryDate = cursor.getString(cursor.getColumnIndexOrThrow("expiryDate"));
		mCurrency = cursor.getString(cursor.getColumnIndexOrThrow("currency"));

		mInvalidForLicenseExplanation = cursor.getString(cursor.getColumnIndexOrThrow("invalidLicenceExplanation"));
		mConfirmationMessage = cursor.getString(cursor.getColumnIndexOrThrow("confirmationMessage"));

		mForItems = MiscUtils.commaStringToIntArray(cursor.getString(cursor.getColumnIndexOrThrow("forItems")));
		mForLicenses = MiscUtils.commaStringToIntArray(cursor.getString(cursor.getColumnIndexOrThrow("forLicenses")));
		mOrder = cursor.getInt(cursor.getColumnIndexOrThrow("sortOrder"));

		// The stored ordinal indexes values() directly, and a number outside its range throws
		// ArrayIndexOutOfBoundsException.
		mPaymentType = IPaymentOption.PaymentOptionType.values()[cursor.getInt(cursor.getColumnIndexOrThrow("paymentType"))];

		mIsPreselected = (cursor.getInt(cursor.getColumnIndexOrThrow("preselected")) == 0) ? false : true;
	}
}
