/*
 * Carries one purchase transaction across three forms: SAX callbacks parse it from XML,
 * toXmlString writes it back, and getContentValues and loadFromCursor move it to and from the
 * transaction table that getCacheUri addresses. During parsing, startElement sets mCurrentTag,
 * characters converts the open element's text into the matching field, and endElement clears the
 * tag once that element closes. The item id and title come only from a cursor whose query joins
 * item data, and they are read by qualified column names.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.TransactionDataTableBuilder;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IMutableTransaction;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.sdjcore.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Transaction extends BaseType<ITransaction.XmlElementName> implements IMutableTransaction {

	/** The TAG. */
	private String TAG = Transaction.class.getName();

	/**
	 * These are qualified names, so the cursor passed to loadFromCursor must expose columns named
	 * exactly tblItems.title and tblUserLicenseItems.itemID, as a query joining those tables
	 * would. Otherwise getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	private static final String ITEM_TITLE = "tblItems.title";
	private static final String ITEM_ID = "tblUserLicenseItems.itemID";
	private static final long serialVersionUID = -7146016846608900705L;

	private int mId;
	private String mDate;
	private String mLastDigits;
	private int mUserLicenseId;
	private String mStatus;
	private String mOrderNumber;
	private double mVoucherAmount;
	private double mCredidCardAmount;
	private String mTerritory;
	private double mNetAmount;
	private double mTaxAmount;
	private double mGrossAmount;
	private String mCurrency;

	private String mTitle;
	/**
	 * Stays -1 until loadFromCursor or setItemId sets it.
	 */
	private int mItemId = -1;

	private XmlElementName mCurrentTag;
	public double mCarrierAmount;

	/**
	 * Default constructor.
	 */
	public Transaction() {
		super(XmlElementName.values());
	}

	@Override
	public String toXmlString() {
		final StringBuilder sb = new StringBuilder(128);
		sb.append("<" + XmlElementName.transaction + ">");
		// Numbers become text by string concatenation: an id of 42 gives "42" and a double of 10
		// gives "10.0". A null territory is also concatenated and so is written as the text
		// "null", while null string fields are passed to putTags as null.
		sb.append(putTags(XmlElementName.id.name(), "" + getId()));
		sb.append(putTags(XmlElementName.date.name(), getDate()));
		sb.append(putTags(XmlElementName.last4digits.name(), getLastDigits()));
		sb.append(putTags(XmlElementName.userLicenseID.name(), "" + getUserLicenseId()));
		sb.append(putTags(XmlElementName.status.name(), getStatus()));
		sb.append(putTags(XmlElementName.order_number.name(), getOrderNumber()));
		sb.append(putTags(XmlElementName.voucher_amount.name(), "" + getVoucherAmount()));
		sb.append(putTags(XmlElementName.card_amount.name(), "" + getCredidCardAmount()));
		sb.append(putTags(XmlElementName.territory.name(), "" + getTerritory()));
		sb.append(putTags(XmlElementName.net_price.name(), "" + getNetAmount()));
		sb.append(putTags(XmlElementName.total_tax.name(), "" + getTaxAmount()));
		sb.append(putTags(XmlElementName.gross_price.name(), "" + getGrossAmount()));
		sb.append(putTags(XmlElementName.currency_symbol.name(), getCurrency()));
		sb.append("</" + XmlElementName.transaction + ">");
		return sb.toString();
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		final String text = new String(ch, start, length);
		// Only text inside an open element is used, and empty chunks are skipped.
		if (mCurrentTag == null || text.length() == 0) {
			return;
		}
		switch (mCurrentTag) {
			case id:
				// Numeric fields are trimmed before parsing, so padded text such as " 42 " parses.
				// Text that is still not a number throws NumberFormatException, an unchecked
				// exception that escapes this callback instead of a SAXException.
				mId = Integer.valueOf(text.trim());
				Log.d(this, "id = " + mId);
				break;
			case date:
				// String fields other than territory keep any surrounding whitespace as delivered.
				mDate = text;
				break;
			case last4digits:
				mLastDigits = text;
				Log.d(this, "mLastDigits = " + mLastDigits);
				break;
			case userLicenseID:
				mUserLicenseId = Integer.valueOf(text.trim());
				break;
			case status:
				mStatus = text;
				break;
			case order_number:
				mOrderNumber = text;
				break;
			case voucher_amount:
				mVoucherAmount = Double.valueOf(text.trim());
				break;
			case card_amount:
				mCredidCardAmount = Double.valueOf(text.trim());
				break;
			case carrier_amount:
				mCarrierAmount = Double.valueOf(text.trim());
				break;
			case territory:
				mTerritory = text.trim();
				break;
			case net_price:
				mNetAmount = Double.valueOf(text.trim());
				break;
			case total_tax:
				mTaxAmount = Double.valueOf(text.trim());
				break;
			case gross_price:
				mGrossAmount = Double.valueOf(text.trim());
				break;
			case currency_symbol:
				mCurrency = text;
				break;
			default:
				break;
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		// The tag is cleared only when the closing element maps to the open tag. Whitespace
		// between sibling elements therefore reaches characters with a null tag and is dropped.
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
	public int getId() {
		return mId;
	}

	@Override
	public String getDate() {
		return mDate;
	}

	@Override
	public String getLastDigits() {
		return mLastDigits;
	}

	@Override
	public int getUserLicenseId() {
		return mUserLicenseId;
	}

	@Override
	public String getStatus() {
		return mStatus;
	}

	@Override
	public String getOrderNumber() {
		return mOrderNumber;
	}

	@Override
	public double getVoucherAmount() {
		return mVoucherAmount;
	}

	@Override
	public double getCredidCardAmount() {
		return mCredidCardAmount;
	}

	@Override
	public String getTerritory() {
		return mTerritory;
	}

	@Override
	public double getNetAmount() {
		return mNetAmount;
	}

	@Override
	public double getTaxAmount() {
		return mTaxAmount;
	}

	@Override
	public double getGrossAmount() {
		return mGrossAmount;
	}

	@Override
	public String getCurrency() {
		return mCurrency;
	}

	@Override
	public String getItemTitle() {
		return mTitle;
	}

	@Override
	public ContentValues getContentValues() {
		final ContentValues contentValues = new ContentValues();
		// Keys are column names that differ from the XML element names. The title is whatever
		// setTitle or loadFromCursor last set, and null otherwise.
		contentValues.put("_id", getId());
		contentValues.put("date", getDate());
		contentValues.put("last_digits", getLastDigits());
		contentValues.put("user_license_id", getUserLicenseId());
		contentValues.put("status", getStatus());
		contentValues.put("order_number", getOrderNumber());
		contentValues.put("voucher_amount", getVoucherAmount());
		contentValues.put("credit_card_amount", getCredidCardAmount());
		contentValues.put("territory", getTerritory());
		contentValues.put("net_amount", getNetAmount());
		contentValues.put("gross_amount", getGrossAmount());
		contentValues.put("currency", getCurrency());
		contentValues.put("title", getItemTitle());
		return contentValues;
	}

	@Override
	public Uri getCacheTruncateUri() {
		return TransactionDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() {
		return TransactionDataTableBuilder.CONTENT_FLUSH;
	}

	@Override
	public Uri getCacheUri() {
		// Each transaction id has its own row: id 42 gives CONTENT_URI with "/42" appended.
		return ContentUris.withAppendedId(TransactionDataTableBuilder.CONTENT_URI, getId());
	}

	@Override
	public void loadFromCursor(final Cursor cursor) {
		// Reads back, under the same names, the columns that getContentValues writes, then the two
		// joined item columns. Each column is looked up by name, so any missing column throws
		// IllegalArgumentException.
		mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		mDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
		mLastDigits = cursor.getString(cursor.getColumnIndexOrThrow("last_digits"));
		mUserLicenseId = cursor.getInt(cursor.getColumnIndexOrThrow("user_license_id"));
		mStatus = cursor.getString(cursor.getColumnIndexOrThrow("status"));
		mOrderNumber = cursor.getString(cursor.getColumnIndexOrThrow("order_number"));
		mVoucherAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("voucher_amount"));
		mCredidCardAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("credit_card_amount"));
		mTerritory = cursor.getString(cursor.getColumnIndexOrThrow("territory"));
		mNetAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("net_amount"));
		mGrossAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("gross_amount"));
		mCurrency = cursor.getString(cursor.getColumnIndexOrThrow("currency"));
		// These two values come from the joined item data, not from the transaction table itself,
		// and they go through the setters.
		setItemId(cursor.getInt(cursor.getColumnIndexOrThrow(ITEM_ID)));
		setTitle(cursor.getString(cursor.getColumnIndexOrThrow(ITEM_TITLE)));
	}

	@Override
	public void setTitle(final String title) {
		mTitle = title;
	}

	@Override
	public void setUserLicenseId(final int licenseId) {
		mUserLicenseId = licenseId;
	}

	@Override
	public void setItemId(final int itemId) {
		mItemId = itemId;
	}

	@Override
	public int getItemId() {
		return mItemId;
	}

	@Override
	public double getCarrierAmount() {
		return mCarrierAmount;
	}
}
