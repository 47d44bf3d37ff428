/*
 * Holds one user license entry (id, status code, status data, description, and the linked license
 * and item) and converts it between SAX-parsed XML, an XML string, and Android ContentValues and
 * Cursor rows for the user licenses content provider. During parsing, startElement, characters and
 * endElement share mCurrentTag and the mIsInLicense and mIsInItem flags. Once a license or item
 * element opens, every event is forwarded to that nested object until its closing tag clears the
 * flag. Status time and expiry interval come from date text inside the data field, where
 * "Infinite" means no end date. Static comparators order licenses by title, server order or
 * popularity, and order items by category level and then title.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.UserLicensesDataTableBuilder;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IMutableItem;
import com.dalbevio.engine.interfaces.datatypes.IUserLicense;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Log;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * UserLicense - any type of license
 */

public class UserLicense extends BaseType<IUserLicense.XmlElementName> implements IUserLicense {
    private final String TAG = UserLicense.class.getName();

    private static final long serialVersionUID = -1332860528065031168L;

    private int mId;
    /**
     * Status code from the XML code element or the cursor's ordinal column; it picks which data
     * segment holds the date and whether the license counts as valid.
     */
    private LicenseCode mState;
    /**
     * Status data: a '|'-separated string whose segments carry a date or "Infinite", plus a
     * description for overactivated licenses.
     */
    private String mData;
    private String mDescription;

    /**
     * While true, SAX events go to mLicense instead of this object; it is set by startElement and
     * cleared when the license element closes.
     */
    private boolean mIsInLicense = false;
    /**
     * Same routing role as mIsInLicense, for the nested item element; license routing is checked
     * first in every handler.
     */
    private boolean mIsInItem = false;

    /**
     * The element of this object whose text characters() is reading; it is null between elements,
     * so stray whitespace is ignored.
     */
    private IUserLicense.XmlElementName mCurrentTag;

    @Override
    public String getData() {
        return mData;
    }

    protected boolean getIsInLicense() {
        return mIsInLicense;
    }

    protected boolean getIsInItem() {
        return mIsInItem;
    }

    private IItem mItem;

    public void setId(int id) {
        mId = id;
    }

    @Override
    public void setState(IUserLicense.LicenseCode state) {
        this.mState = state;
    }

    @Override
    public void setItem(IItem item) {
        this.mItem = item;
    }

    public void setData(String dataString) {
        this.mData = dataString;
    }

    private static final String ITEM_ID = "itemID";

    private Integer mLicenceId;

    private Integer mItemId;

    private long mLicenseOrderOnServer;

    private ILicense mLicense;

    public void setItemId(int itemID) {
        this.mItemId = itemID;
    }

    public void setLicenseId(int licenseID) {
        this.mLicenceId = licenseID;
    }

    public void setisInItem(boolean isInItem) {
        this.mIsInItem = isInItem;
    }

    public void setIsInLicense(boolean isInLicense) {
        this.mIsInLicense = isInLicense;
    }

    /**
     * Returns the time the license status refers to, taken from the status data
     * (segment 1 for overactivated licenses, segment 0 otherwise).
     *
     * @return - the parsed time, or -1 if it is infinite, missing or invalid
     */
    @Override
    public long getLicenseStatusTime() {
        // -1 is returned for a missing segment, "Infinite", or a date that cannot be parsed, so
        // callers cannot tell these cases apart.
        long timeValue = -1L;
        String datePart = null;
        // Overactivated data puts the date in the second segment; every other state, including a
        // null state, reads the first.
        if (mState == IUserLicense.LicenseCode.overactivated) {
            datePart = getDataSegment(1);
        } else {
            datePart = getDataSegment(0);
        }
        if (datePart != null && !"Infinite".equalsIgnoreCase(datePart)) {
            // example 2011-12-06 00:58:08
            try {
                // Any exception from parsing is caught and logged, and the result stays -1.
                timeValue = License.getDateFromString(datePart);
            } catch (Exception e) {
                Log.e(this, "Status field in userLicense has invalid date format: " + datePart);
            }
        }
        return timeValue;
    }

    private String getDataSegment(int segment) {
        String datePart;
        // Segments are counted from 0 and split on '|'; a null result means the segment could not
        // be extracted and is logged below.
        datePart = MiscUtils.extractTrimmedFieldFromString(mData, segment, '|');
        if (datePart == null) {
            Log.e(this, "Could not extract segment #" + segment + " from data: " + mData);
            datePart = null;
        }
        return datePart;
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public String getDescription(Context context) {
        // isValid is always true for overactivated, so in effect only the state decides whether
        // segment 2 replaces the stored description.
        if (mState == IUserLicense.LicenseCode.overactivated && isValid(context)) {
            return getDataSegment(2);
        } else {
            return mDescription;
        }
    }

    @Override
    public boolean isValid(Context context) {
        // The context is not read; validity depends only on the state, and a null state is
        // invalid.
        return (mState == IUserLicense.LicenseCode.overactivated
                || mState == IUserLicense.LicenseCode.valid
                || mState == IUserLicense.LicenseCode.pending);
    }

    public UserLicense() {
        super(IUserLicense.XmlElementName.values());
    }

    private SimpleDateFormat mSimpleDateFormat = null;

    private SimpleDateFormat getSimpleDateFormat() {
        if (mSimpleDateFormat == null) {
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
        return mSimpleDateFormat;
    }

    public Date getDateFromString(String date) throws android.net.ParseException, java.text.ParseException {
        Date d = null;
        try {
            // On a DateParseException the stack trace is printed and null is returned, so callers
            // must handle a null Date as well as the declared exceptions.
            d = DateUtils.parseDate(date, new String[]{"yyyy-MM-dd HH:mm:ss"});
        } catch (DateParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    @Override
    public ILicense.type getType() {
        // The whole data string is compared, not one segment: exactly "Infinite" (ignoring case)
        // means owned, any other text means rented, and null means unknown.
        return mData != null
                ? "Infinite".equalsIgnoreCase(mData)
                        ? ILicense.type.own
                        : ILicense.type.rent
                : ILicense.type.unknown;
    }

    @Override
    public String toXmlString() throws ProviderNotInitializedException, EngineNotInitializedException,
            CorruptedDataException {
        final StringBuilder sb = new StringBuilder(128);
        sb.append("<" + XmlElementName.userLicense + ">");
        // The id goes out as its decimal text; code, data and description are wrapped in a status
        // element, matching the tags characters() reads back.
        sb.append(putTags(XmlElementName.id.name(), "" + getId()));
        sb.append("<" + XmlElementName.status.name() + ">");
        sb.append(putTags(XmlElementName.code.name(), getState().name()));
        sb.append(putTags(XmlElementName.data.name(), getData()));
        // Uses the context-free getDescription, so the stored description is written even for
        // overactivated licenses.
        sb.append(putTags(XmlElementName.description.name(), getDescription()));
        sb.append("</" + XmlElementName.status.name() + ">");
        // Requires both mLicense and mItem to be set, since their own XML is nested inside
        // userLicense.
        sb.append(mLicense.toXmlString());
        sb.append(mItem.toXmlString());
        sb.append("</" + XmlElementName.userLicense + ">");
        return sb.toString();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Check to see if we are inside a sub element or our own.

        if (mIsInLicense) {
            mLicense.characters(ch, start, length);
        } else if (mIsInItem) {
            mItem.characters(ch, start, length);
        } else {
            // A text run can arrive in several characters() calls, and each call overwrites the
            // field instead of appending.
            String strRead = new String(ch, start, length);

            if (mCurrentTag != null && strRead.length() != 0) {
                switch (mCurrentTag) {
                    case id:
                        // Non-numeric text makes Integer.valueOf throw NumberFormatException, and
                        // a code not named in LicenseCode makes valueOf throw
                        // IllegalArgumentException; neither is caught here.
                        mId = Integer.valueOf(strRead);
                        break;
                    case code:
                        mState = LicenseCode.valueOf(strRead);
                        break;
                    case data:
                        mData = strRead;
                        break;
                    case description:
                        mDescription = strRead;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (mIsInLicense) {
            mLicense.endElement(uri, localName, qName);
            // The closing element is passed to the nested object first, and only then is routing
            // back to this object restored.
            if (XmlElementName.license.name().equals(localName)) {
                mIsInLicense = false;
            }
        } else if (mIsInItem) {
            mItem.endElement(uri, localName, qName);
            if (XmlElementName.item.name().equals(localName)) {
                mIsInItem = false;
            }
        } else if (mCurrentTag != null && mCurrentTag.equals(getTag(localName))) {
            mCurrentTag = null;
        }

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (mIsInLicense) {
            mLicense.startElement(uri, localName, qName, atts);
        } else if (mIsInItem) {
            mItem.startElement(uri, localName, qName, atts);
        } else {
            // The tag is recorded before the checks, so license and item become mCurrentTag even
            // though their text is handled by the nested objects.
            mCurrentTag = getTag(localName);
            if (mCurrentTag.equals(XmlElementName.license)) {
                // An existing license is reused, so one set through setLicense before parsing is
                // filled in, not replaced.
                if (mLicense == null) {
                    mLicense = new License();
                }
                mIsInLicense = true;
            } else if (mCurrentTag.equals(XmlElementName.item)) {
                if (mItem == null) {
                    mItem = new Item();
                    // A new item is marked persistent when its class allows it.
                    if (mItem instanceof IMutableItem) {
                        ((IMutableItem) mItem).setPersistent(true);
                    }
                }
                mIsInItem = true;
            }
        }
    }

    public static Comparator<IUserLicense> alphabeticalComparator = new Comparator<IUserLicense>() {

        @Override
        public int compare(IUserLicense object1, IUserLicense object2) {
            int comparisonValue = 0;
            if ((object1 != null || object2 != null) && (object1 != null || object2 != null)) {
                if (object1 == null) {
                    comparisonValue = -1;
                } else if (object2 == null) {
                    comparisonValue = 1;
                } else if ((object1.getItem().getTitle() == null) && (object2.getItem().getTitle() == null)) {
                } else if (object1.getItem().getTitle() == null) {
                    comparisonValue = -1;
                } else if (object2.getItem().getTitle() == null) {
                    comparisonValue = 1;
                } else {
                    comparisonValue = object1.getItem().getTitle().compareToIgnoreCase(object2.getItem().getTitle());
                }
            }

            return comparisonValue;
        }
    };
    public static Comparator<IUserLicense> orderComparator = new Comparator<IUserLicense>() {

        @Override
        public int compare(IUserLicense object1, IUserLicense object2) {
            int comparisonValue = 0;
            if ((object1 != null || object2 != null) && (object1 != null || object2 != null)) {
                if (object1 == null) {
                    comparisonValue = -1;
                } else if (object2 == null) {
                    comparisonValue = 1;
                } else {
                    // The sign is flipped to sort descending: orders 5 and 9 give
                    // Long(5).compareTo(9) = -1, times -1 = 1, so 9 comes before 5.
                    comparisonValue = new Long(object1.getLicenseOrderOnServer())
                            .compareTo(object2.getLicenseOrderOnServer()) * -1;
                }
            }

            return comparisonValue;
        }
    };

    public static Comparator<IUserLicense> popularityDateComparator = new Comparator<IUserLicense>() {

        @Override
        public int compare(IUserLicense object1, IUserLicense object2) {
            int comparisonValue = 0;
            if ((object1 != null || object2 != null) && (object1 != null || object2 != null)) {
                if (object1 == null) {
                    comparisonValue = -1;
                } else if (object2 == null) {
                    comparisonValue = 1;

                } else {
                    // Popularity sorts ascending, and ties fall back to the alphabetical
                    // comparator, so equal popularity orders by title.
                    comparisonValue = new Integer(object1.getItem().getPopularity())
                            .compareTo(object2.getItem().getPopularity());
                    if (comparisonValue == 0) {
                        comparisonValue = alphabeticalComparator.compare(object1, object2);
                    }
                }
            }

            return comparisonValue;
        }
    };

    /**
     * Compares category items in order:
     * - by category level (see getCategoryItemLevel),
     * - by title.
     */
    public static Comparator<IItem> showTypeTitleComparator = new Comparator<IItem>() {
        @Override
        public int compare(IItem object1, IItem object2) {
            int result = 0;

            if (object1 == null && object2 == null) {
                result = 0;
            } else if (object1 == null) {
                result = -1;
            } else if (object2 == null) {
                result = 1;
            } else {
                final String showType1 = getCategoryItemLevel(object1);
                final String showType2 = getCategoryItemLevel(object2);
                // The key is "level-title": a tv item "Alpha" gives "4-Alpha" and a movie "Zed"
                // gives "2-Zed", so the movie comes first. A null title becomes "ZZZZZZZZZZ" and
                // sorts after most titles in its level.
                final String title1 = String.format("%s-%s", showType1,
                        object1.getTitle() == null ? "ZZZZZZZZZZ" : object1.getTitle()
                        );
                final String title2 = String.format("%s-%s", showType2,
                        object2.getTitle() == null ? "ZZZZZZZZZZ" : object2.getTitle()
                        );

                result = title1.compareToIgnoreCase(title2);
            }

            return result;
        }
    };

    /**
     * The codes give the order movie header (1), movies (2), tv header (3), tv (4), then
     * everything else (5); they compare as strings, so each code is a single digit.
     */
    private static String getCategoryItemLevel(IItem category_item) {
        String categoryItemType;

        // Header categories are checked before the video type, so a header item gets 1 or 3
        // whatever its video type.
        if (category_item.getCategory() != null && category_item.getCategory().equalsIgnoreCase("tv_header")) {
            categoryItemType = "3";
        } else if (category_item.getCategory() != null && category_item.getCategory().equalsIgnoreCase("movie_header")) {
            categoryItemType = "1";
        } else if (category_item.getVideoType() == IItem.videoType.tv) {
            categoryItemType = "4";
        } else if (category_item.getVideoType() == IItem.videoType.movie) {
            categoryItemType = "2";
        } else {
            categoryItemType = "5";
        }

        return categoryItemType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("UserLicense [ ");
        sb.append("id=" + mId + "; ");
        // A missing item is printed as null fields, so this works on a partly parsed object.
        if (mItem != null) {
            sb.append("itemID=" + mItem.getId() + "; title=" + mItem.getTitle() + "; ");
        } else {
            sb.append("itemID=null; title=null; ");
        }
        sb.append(" state=" + mState + "; ");
        sb.append(" data=" + mData);
        sb.append("] ");

        return sb.toString();
    }

    @Override
    public ILicense getLicense() {
        return mLicense;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public IItem getItem() {
        return mItem;
    }

    @Override
    public String toJsonString() throws EngineNotInitializedException {
        return null;
    }

    @Override
    public LicenseCode getState() {
        return mState;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public long getLicenseOrderOnServer() {
        return mLicenseOrderOnServer;
    }

    @Override
    public void setLicense(ILicense license) {
        this.mLicense = license;
    }

    @Override
    public void setLicenseOrderOnServer(long sortOrder) {
        this.mLicenseOrderOnServer = sortOrder;
    }

    @Override
    public Uri getCacheUri() {
        // Appends the license id to the provider's content URI, so each row is addressed by its
        // _id.
        return ContentUris.withAppendedId(UserLicensesDataTableBuilder.CONTENT_URI, getId());
    }

    @Override
    public Uri getCacheTruncateUri() {
        return UserLicensesDataTableBuilder.CONTENT_TRUNCATE;
    }

    @Override
    public Uri getCacheFlushUri() {
        return UserLicensesDataTableBuilder.CONTENT_FLUSH;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", getId());
        // The state is stored as its enum ordinal and read back by index in loadFromCursor, so
        // reordering LicenseCode changes the meaning of stored rows. A null state or license
        // throws NullPointerException here.
        contentValues.put("state", getState().ordinal());
        contentValues.put("data", getData());
        contentValues.put("description", getDescription());
        contentValues.put("licenseID", getLicense().getId());
        contentValues.put("sortOrder", getLicenseOrderOnServer());
        contentValues.put("isInItem", (getIsInItem() ? 1 : 0));
        contentValues.put("isInLicense", (getIsInLicense() ? 1 : 0));
        contentValues.put("sortOrder", getLicenseOrderOnServer());
        // The status time is stored for the provider's use but is not read back;
        // getLicenseStatusTime recomputes it from the data.
        contentValues.put("licenseStatusTime", getLicenseStatusTime());
        contentValues.put("eTag", getETAG());
        return contentValues;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        setETAG(cursor.getString(cursor.getColumnIndex("eTag")));
        setId(cursor.getInt(cursor.getColumnIndex("_id")));
        // Restores ids only; the license and item objects are not loaded from the cursor, so
        // getLicense and getItem stay as they were.
        setState(LicenseCode.values()[cursor.getInt(cursor.getColumnIndex("state"))]);
        setData(cursor.getString(cursor.getColumnIndex("data")));
        setDescription(cursor.getString(cursor.getColumnIndex("description")));
        setLicenseId(cursor.getInt(cursor.getColumnIndex("licenseID")));
        setLicenseOrderOnServer(cursor.getLong(cursor.getColumnIndex("sortOrder")));
        // The itemID column is optional; when it is absent, mItemId keeps its earlier value, which
        // may be null.
        if (cursor.getColumnIndex(ITEM_ID) != -1) {
            setItemId(cursor.getInt(cursor.getColumnIndex(ITEM_ID)));
        }
        setisInItem(cursor.getInt(cursor.getColumnIndex("isInItem")) == 1);
        setIsInLicense(cursor.getInt(cursor.getColumnIndex("isInLicense")) == 1);
    }

    @Override
    public int getItemId() {
        // mItemId and mLicenceId are Integers unboxed here, so calling these before they are set
        // throws NullPointerException.
        return mItemId;
    }

    @Override
    public int getLicenseId() {
        return mLicenceId;
    }

    @Override
    public Long getIntervalToUserLicenseExpiryTime(Context context) {
        Long delta = null;
        // The delta is in milliseconds and positive while expiry lies ahead: expiry at 10:00 and
        // server time at 09:00 give 3,600,000. It is null if either time is unknown or the date
        // cannot be parsed.
        Date serverTime = PreferenceUtils.getTimeFromServer(context);
        Date expiryTime = null;
        try {
            expiryTime = getLicenseStatusDate();
        } catch (java.text.ParseException e) {
            Log.e(this, "Date Parse Error " + e.getMessage(), e);
        }

        if (serverTime != null && expiryTime != null) {
            delta = expiryTime.getTime() - serverTime.getTime();
        }
        return delta;
    }

    private Date getLicenseStatusDate() throws java.text.ParseException {
        String datePartString = null;
        if (mState != null && mData != null) {
            if (mState == IUserLicense.LicenseCode.overactivated) {
                datePartString = getDataSegment(1);
            } else {
                // Unlike getLicenseStatusTime, non-overactivated states parse the whole data
                // string, not its first segment, so data holding several segments gives no date
                // here.
                datePartString = mData;
            }
        }
        if (datePartString != null && !datePartString.equalsIgnoreCase("Infinite")) {
            // example 2011-12-06 00:58:08
            try {
                return getDateFromString(datePartString);
            } catch (android.net.ParseException e) {
                // Only android.net.ParseException is caught here; a java.text.ParseException
                // passes to the caller, which logs it.
                Log.w(this, "Parsing date out of userLicense failed: " + datePartString + " mData:" + mData, e);
            }
        }
        return null;
    }
}
