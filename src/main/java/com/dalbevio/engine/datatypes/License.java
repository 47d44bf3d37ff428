/*
 * Holds one sales license and fills it from three sources: SAX callbacks over a license XML
 * element, a positional cursor whose columns come from tblLicenses and tblItemLicenses, and a
 * cache cursor read by column name. While parsing, startElement sets mCurrentTag and opens the
 * list or child object for channels, attributes and files. characters then writes the text into
 * the field that mCurrentTag selects, and endElement appends the finished child to its list and
 * clears the tag. The license id is pushed into children already collected when the id text
 * arrives. getContentValues and loadFromCursor form the cache round trip, and toXmlString writes
 * the scalar fields back out.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.LicensesDataTableBuilder;
import com.dalbevio.engine.interfaces.datatypes.IChannels;
import com.dalbevio.engine.interfaces.datatypes.IItemFile;
import com.dalbevio.engine.interfaces.datatypes.ILicense.XmlElementName;
import com.dalbevio.engine.interfaces.datatypes.ILicense.type;
import com.dalbevio.engine.interfaces.datatypes.ILicenseAttribute;
import com.dalbevio.engine.interfaces.datatypes.ILicenseChannel;
import com.dalbevio.engine.interfaces.datatypes.IMutableItemFile;
import com.dalbevio.engine.interfaces.datatypes.IMutableLicenceAttribute;
import com.dalbevio.engine.interfaces.datatypes.IMutableLicense;
import com.dalbevio.engine.interfaces.datatypes.IMutableLicenseChannel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class License extends BaseType<XmlElementName> implements
IMutableLicense {

    private static final long serialVersionUID = -7267742335726059623L;

    /**
     * Zero-based cursor positions read by getLicenseFromCursor; each equals the index of its
     * column in COULUMNS_ORDER, so reordering one requires reordering the other.
     */
    private static final int DB_LICENCE_ID = 0;
    private static final int DB_PRICE = 1;
    private static final int DB_CURRENCY_SYMBOL = 2;
    private static final int DB_NAME = 3;
    private static final int DB_DESCRIPTION = 4;
    private static final int DB_PLAYTIME = 5;
    private static final int DB_SELL_FROM = 6;
    private static final int DB_SELL_BY = 7;
    /**
     * Select list in the order the DB_ constants expect; the last two columns come from
     * tblItemLicenses, so the query must join that table.
     */
    public static final String[] COULUMNS_ORDER = new String[] { "tblLicenses.licenseID",
        "tblLicenses.price",
        "tblLicenses.curencySymbol",
        "tblLicenses.name",
        "tblLicenses.description",
        "tblLicenses.playtime",
        "tblItemLicenses.sell_from",
        "tblItemLicenses.sell_by" };

    private String mName;
    private String mDescription;
    private double mPrice;
    private String mPlayTime;
    /**
     * Sell window bounds in epoch milliseconds; only getLicenseFromCursor and the setters fill
     * them, so after XML parsing or loadFromCursor both stay 0.
     */
    private long mSellFrom;
    private long mSellBy;
    private String mCurrency;
    private String mReserved;

    /**
     * Element currently open in the parse; it is null between elements or for names getTag does
     * not map, and characters ignores text while it is null.
     */
    private XmlElementName mCurrentTag;

    /**
     * Each mIsIn flag is set together with its mCurrent object in startElement, and both are
     * cleared in endElement once the child is appended to its list.
     */
    private boolean mIsInChannel = false;

    private IMutableLicenseChannel mCurrentChannel = null;

    private boolean mIsInAtttribute = false;

    private IMutableLicenceAttribute mCurrentAttribute = null;

    private boolean mIsInFile = false;

    private IMutableItemFile mCurrentLicenseFile = null;

    private int mId = 0;

    /**
     * Both channel lists receive the same LicenseChannel objects; they stay null until a channels
     * element starts, so getChannels and getLicenseChannels may return null.
     */
    private List<ILicenseChannel> mLicenseChannelList = null;

    private List<IChannels> mChannelList = null;

    /**
     * XML attribute names read in startElement; channel ids and file ids both come from the
     * attribute named id.
     */
    private String CHANNEL_LANGUAGE = "lang";

    private String CHANNEL_ID = "id";

    private String ATTRIBUTE_NAME = "name";

    private String ATTRIBUTE_FILE_ID = "id";

    private Boolean mPersistent = false;

    private List<ILicenseAttribute> mAttributeList = null;

    private List<IItemFile> mLicenceFiles;

    public License() {
        super(XmlElementName.values());
    }

    /**
     * Lets subclasses hand BaseType a different tag set, where the public constructor passes every
     * XmlElementName value.
     */
    protected License(XmlElementName[] tags) {
        super(tags);
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setId(int Id) {
        mId = Id;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public void setDescription(String descriptionText) {
        mDescription = descriptionText;
    }

    @Override
    public Double getPrice() {
        return mPrice;
    }

    @Override
    public void setPrice(Double price) {
        // mPrice is a primitive, so a null argument throws NullPointerException on unboxing.
        mPrice = price;
    }

    @Override
    public String getPlayTime() {
        return mPlayTime;
    }

    @Override
    public void setPlayTime(String playTime) {
        mPlayTime = playTime;
    }

    @Override
    public long getSellFrom() {
        return mSellFrom;
    }

    @Override
    public void setSellFrom(long sellFromDate) {
        mSellFrom = sellFromDate;
    }

    @Override
    public long getSellBy() {
        return mSellBy;
    }

    @Override
    public void setSellBy(long sellFromBy) {
        mSellBy = sellFromBy;
    }

    @Override
    public String getCurrency() {
        return mCurrency;
    }

    @Override
    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    @Override
    public List<IChannels> getChannels() {
        return mChannelList;
    }

    @Override
    public String getReserved() {
        return mReserved;
    }

    @Override
    public void setReserved(String reserved) {
        mReserved = reserved;
    }

    @Override
    public XmlElementName getCurrentTag() {
        return mCurrentTag;
    }

    @Override
    public void setCurrentTag(XmlElementName tags) {
        mCurrentTag = tags;
    }

    @Override
    public String toXmlString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("<" + XmlElementName.license + ">");
        // The id is always written, even when 0; the other fields are skipped when null, and price
        // is skipped when 0, so a free license has no price_amount element. Sell dates, channels,
        // attributes and files are not written.
        sb.append(putTags(XmlElementName.id.name(), "" + mId));
        if (mName != null) {
            sb.append(putTags(XmlElementName.name.name(), mName));
        }
        if (mDescription != null) {
            sb.append(putTags(XmlElementName.description.name(), mDescription));
        }
        if (mPrice != 0) {
            sb.append(putTags(XmlElementName.price_amount.name(), "" + mPrice));
        }
        if (mPlayTime != null) {
            sb.append(putTags(XmlElementName.play_time.name(), mPlayTime));
        }
        if (mCurrency != null) {
            sb.append(putTags(XmlElementName.currency_symbol.name(), mCurrency));
        }
        sb.append("</" + XmlElementName.license + ">");
        return sb.toString();
    }

    @Override
    public String toJsonString() {
        return null;
    }

    @Override
    public boolean isInWindow() {

        // Both bounds are exclusive: with mSellFrom 1000 and mSellBy 2000, a now of 1500 gives
        // true and a now of 2000 gives false; with the default mSellBy of 0 the result is always
        // false.
        long now = System.currentTimeMillis();

        // true while the current time lies strictly inside the sell window
        return mSellFrom < now && mSellBy > now;
    }

    public type getLicenseType() {
        if (mPlayTime == null) {
            return type.unknown;
        }
        // Matching ignores case, so a play time of "Infinite" yields own and "48h" yields rent;
        // the fixed English locale keeps the lowercasing independent of the device language.
        return mPlayTime.toLowerCase(Locale.ENGLISH).contains("infinite") ? type.own : type.rent;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        final String text = new String(ch, start, length);

        // Empty text chunks and text outside a mapped element are dropped.
        if (mCurrentTag != null && text.length() != 0) {
            switch (mCurrentTag) {
            case id:
                // Integer.valueOf throws NumberFormatException for non-numeric id text. Only
                // attributes and channels already appended when this text arrives receive the id;
                // ones appended later are not updated here.
                mId = Integer.valueOf(text);

                if (mAttributeList != null) {
                    for (int i = 0; i < mAttributeList.size(); i++) {
                        ((IMutableLicenceAttribute) mAttributeList.get(i)).setLicenseId(mId);
                    }
                }

                if (mChannelList != null) {
                    for (int i = 0; i < mChannelList.size(); i++) {
                        ((IMutableLicenseChannel) mChannelList.get(i)).setLicenseID(mId);
                    }
                }
                break;

            case name:
                mName = text;
                break;

            case description:
                mDescription = text;
                break;

            case price_amount:
                mPrice = Double.valueOf(text);
                break;
            case play_time:
                mPlayTime = text;
                break;

            case currency_symbol:
                mCurrency = text;
                break;

            case channel:
                if (mCurrentChannel != null) {
                    mCurrentChannel.setName(text);
                }
                break;
            case attribute:
                if (mCurrentAttribute != null) {
                    mCurrentAttribute.setValueAsString(text);
                }
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A child closes only while mCurrentTag still names it, that is when it had no nested
        // element of its own. A channel is appended without a null check on the lists, so it must
        // sit inside a channels element, which creates them.
        if (mIsInChannel && mCurrentTag != null && mCurrentTag.equals(XmlElementName.channel)) {
            mIsInChannel = false;
            mChannelList.add(mCurrentChannel);
            mLicenseChannelList.add(mCurrentChannel);
            mCurrentChannel = null;
        } else if (mIsInAtttribute && mCurrentTag != null && mCurrentTag.equals(XmlElementName.attribute)) {
            mIsInAtttribute = false;
            // Attributes and files met outside their container element are discarded rather than
            // appended.
            if (mAttributeList != null) {
                mAttributeList.add(mCurrentAttribute);
            }
            mCurrentAttribute = null;
        }else if(mIsInFile && mCurrentTag != null && mCurrentTag.equals(XmlElementName.file)){
            mIsInFile = false;
            if(mLicenceFiles !=null){
                mLicenceFiles.add(mCurrentLicenseFile);
            }
            mCurrentLicenseFile = null;
        }

        // The tag is cleared only when the closing element maps to the open one, so whitespace
        // after a closed element is not applied to it.
        if(mCurrentTag!=null && mCurrentTag.equals(getTag(localName))){
            mCurrentTag = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Every start overwrites mCurrentTag, with null for unmapped names.
        mCurrentTag = getTag(localName);
        
        if (mCurrentTag != null && mCurrentTag.equals(XmlElementName.channels)) {
            // A channels element starts both lists afresh, dropping channels from any earlier
            // channels element; the attributes and files containers do the same for their lists.
            mChannelList = new ArrayList<IChannels>();
            mLicenseChannelList = new ArrayList<ILicenseChannel>();
        } else if (mCurrentTag != null && mCurrentTag.equals(XmlElementName.channel)) {
            mIsInChannel = true;

            mCurrentChannel = new LicenseChannel();

            if (mCurrentChannel != null) {
                // A missing or non-numeric id attribute makes Integer.parseInt throw
                // NumberFormatException, which aborts the parse.
                mCurrentChannel.setId((Integer.parseInt(atts.getValue(CHANNEL_ID))));
                mCurrentChannel.setLanguage(atts.getValue(CHANNEL_LANGUAGE));
            }
        } else if (mCurrentTag != null && mCurrentTag.equals(XmlElementName.attributes)) {
            mAttributeList = new ArrayList<ILicenseAttribute>();
        } else if (mCurrentTag != null && mCurrentTag.equals(XmlElementName.attribute)) {

            mIsInAtttribute = true;
            mCurrentAttribute = new LicenseAttribute();
            if (mCurrentAttribute != null) {
                mCurrentAttribute.setTypeAsString(atts.getValue(ATTRIBUTE_NAME));
            }
        } else if(mCurrentTag != null && mCurrentTag.equals(XmlElementName.files)){
            mLicenceFiles = new ArrayList<IItemFile>();
        }else if (mCurrentTag != null && mCurrentTag.equals(XmlElementName.file)) {
            mIsInFile = true;
            mCurrentLicenseFile = new ItemFile();

            if (mCurrentLicenseFile != null) {
                mCurrentLicenseFile.setId(Integer.parseInt(atts.getValue(ATTRIBUTE_FILE_ID)));
            }
        }
    }

    /**
     * Builds " a, b, ..., h " from COULUMNS_ORDER with a space on each side, so the result can be
     * placed between SELECT and FROM without extra spacing.
     */
    public static final String getColumnsForSelect() {
        final StringBuffer selection = new StringBuffer(50);
        selection.append(" ");
        for (int i = 0; i < COULUMNS_ORDER.length; i++) {
            if (i < COULUMNS_ORDER.length - 1) {
                selection.append(COULUMNS_ORDER[i] + ", ");
            } else {
                selection.append(COULUMNS_ORDER[i]);
            }
        }
        selection.append(" ");

        return selection.toString();
    }

    /**
     * Reads columns by position, so the cursor must come from a query whose select list is
     * getColumnsForSelect; a sell date that does not match getDateFromString's pattern throws
     * ParseException.
     */
    public static License getLicenseFromCursor(Cursor c) throws ParseException {
        License license = new License(XmlElementName.values());

        license.mId = c.getInt(DB_LICENCE_ID);
        license.mPrice = c.getDouble(DB_PRICE);
        license.mCurrency = c.getString(DB_CURRENCY_SYMBOL);
        license.mPlayTime = c.getString(DB_PLAYTIME);
        license.mName = c.getString(DB_NAME);
        license.mDescription = c.getString(DB_DESCRIPTION);
        license.mSellFrom = getDateFromString(c.getString(DB_SELL_FROM));
        license.mSellBy = getDateFromString(c.getString(DB_SELL_BY));

        return license;
    }

    public static long getDateFromString(String date) throws ParseException {
        // The text is read as year-month-day with 24-hour time in the device's default time zone
        // and returned as epoch milliseconds; a new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date parseDate = formatter.parse(date);
        long ret = parseDate.getTime();
        return ret;
    }

    @Override
    public Uri getCacheUri() {

        // The id is appended as the last path segment, so the URI depends on the id set before the
        // call.
        return ContentUris.withAppendedId(LicensesDataTableBuilder.CONTENT_URI, getId());
    }

    @Override
    public Uri getCacheTruncateUri() {
        return LicensesDataTableBuilder.CONTENT_TRUNCATE;
    }

    @Override
    public Uri getCacheFlushUri() {
        return  LicensesDataTableBuilder.CONTENT_FLUSH;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues mContentValues = new ContentValues();
        
        mContentValues.put("_id", getId());
        mContentValues.put("price", getPrice());
        mContentValues.put("currencySymbol", getCurrency());
        mContentValues.put("name", getName());
        mContentValues.put("description", getDescription());
        mContentValues.put("playtime", getPlayTime());
        // window stores whether the license is on sale at the moment of this call rather than the
        // dates, so the cached value does not change as time passes.
        mContentValues.put("window", isInWindow() ? 1:0);
        mContentValues.put("persistent", isPersistent() ? 1:0);
        mContentValues.put("eTag", getETAG());
        
        return mContentValues;
    }

    @Override
    public void loadFromCursor(Cursor mCursor) {
        // Restores the columns written by getContentValues except window; sell dates are not in
        // the row, so isInWindow on a license loaded here returns false.
        setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
        setPrice(mCursor.getDouble(mCursor.getColumnIndex("price")));
        setCurrency(mCursor.getString(mCursor.getColumnIndex("currencySymbol")));
        setName(mCursor.getString(mCursor.getColumnIndex("name")));
        setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
        setPlayTime(mCursor.getString(mCursor.getColumnIndex("playtime")));
        // Only a stored 1 means persistent; any other value reads as false.
        setPersistent(mCursor.getInt(mCursor.getColumnIndex("persistent")) == 1 ? true:false);
        setETAG(mCursor.getString(mCursor.getColumnIndex("eTag")));
        
    }

    @Override
    public boolean isPersistent() {
        return mPersistent;
    }

    @Override
    public void setPersistent(Boolean isPersistent) {
        this.mPersistent = isPersistent;
    }

    @Override
    public List<ILicenseAttribute> getAttributes() {
        // Attributes and files are created on first access so these getters never return null,
        // unlike getLicenseChannels.
        if(mAttributeList ==null){
            mAttributeList = new ArrayList<ILicenseAttribute>();
        }
        return mAttributeList;
    }

    @Override
    public List<ILicenseChannel> getLicenseChannels() {
        return mLicenseChannelList;
    }

    @Override
    public List<IItemFile> getFiles() {
        if(mLicenceFiles == null){
            mLicenceFiles = new ArrayList<IItemFile>();
        }
        return mLicenceFiles;
    }
}
