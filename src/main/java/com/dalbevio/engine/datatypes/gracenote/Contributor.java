/*
 * Builds one contributor record from SAX parse events and then turns it into database rows.
 * startElement, characters and endElement share mCurrentTag, the element now open, plus several
 * pending objects. While a Mediagraphy or Contribution child is pending, each event except that
 * child's own closing tag goes to it, so nested elements never touch this object's fields.
 * Contributions, contributor types and mediagraphies are lists created on first use and stay null
 * when the input had none, while XIDs, dates, places and gallery maps start empty. After parsing,
 * getContentValues gives the contributor row and getCustomContentValues gives the image rows keyed
 * by GnId.
 */
package com.dalbevio.engine.datatypes.gracenote;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.gracenote.ImageTableBuilder;
import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.enums.GraceNoteURLType;
import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContribution;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributorType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableContributorType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableXID;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IXID;
import com.dalbevio.engine.utils.GraceNoteUtils;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Contributor extends BaseType<IContributor.XmlElementName> implements IMutableContributor, IBaseType {

    private static final long serialVersionUID = -4502178469447458354L;

    private static final String TAG = Contributor.class.getName();

    private int mRank;

    private String mName;

    private String mGnId;

    private List<IContribution> mContributions;

    private static final int DEFAULT_ID = 0;

    /**
     * One map per IMAGE_GALLERY URL element, from converted size to URL, in document order.
     */
    private List<HashMap<String, String>> mGalleryURLList = new ArrayList<HashMap<String, String>>();
    private IMutableXID mCurrentXID;

    /**
     * Single map from converted size to URL shared by every IMAGE URL element; null until the
     * first one is seen.
     */
    private HashMap<String, String> mImageURL;


    /**
     * Set by a URL start tag, read by characters and reset by the URL end tag.
     */
    private GraceNoteURLType mCurrentURLType;
    private String mCurrentURLSize;
    private HashMap<String, String> mCurrentGalleryURL;
    /**
     * One instance reused by getContentValues and getExtendedContentValues, so both return the
     * same object.
     */
    private ContentValues mContentValues = new ContentValues();

    public Contributor() {
        super(IContributor.XmlElementName.values());
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
                             final Attributes atts) throws SAXException {
        // At most one of mMediagraphy and mContribution is non-null, because each is only created
        // in the branch below, which runs only when both are null.
        if (mMediagraphy != null) {
            mMediagraphy.startElement(uri, localName, qName, atts);
        } else if (mContribution != null) {
            mContribution.startElement(uri, localName, qName, atts);
        } else {
            // An unknown element name sets mCurrentTag to null, so its text is dropped until the
            // next known start tag.
            mCurrentTag = getTag(localName);
            if (mCurrentTag == null) {
                return;
            }
            switch (mCurrentTag) {
                case CONTRIBUTOR:
                    String rank = atts.getValue(XmlAttributes.RANK.name());
                    if (rank != null) {
                        try {
                            // A RANK of "3" gives 3; a non-numeric value is logged and the rank
                            // keeps its earlier value, 0 by default.
                            mRank = Integer.valueOf(rank);
                        } catch (Exception e) {
                            Log.w(this, "Parsing attribute Contributor RANK FAILED", e);
                        }
                    }
                    break;
                case CONTRIBUTION:
                    if (mContributions == null) {
                        mContributions = new ArrayList<IContribution>();
                    }
                    // The CONTRIBUTION start event itself is not passed to the new Contribution;
                    // it only receives the events nested inside it.
                    mContribution = new Contribution();
                    break;
                case CONTRIBUTOR_TYPE:
                    if (mContributorTypes == null) {
                        mContributorTypes = new ArrayList<IContributorType>();
                    }
                    mContributorType = new ContributorType();
                    try {
                        // A missing ID attribute makes Integer.valueOf(null) throw
                        // NumberFormatException, which is caught and logged, leaving the id at 0.
                        mContributorType.setId(Integer.valueOf(atts.getValue(XmlAttributes.ID.name())));
                    } catch (Exception e) {
                        Log.w(this, "Parsing attribute Contributor_Type ID FAILED", e);
                    }
                    try {
                        // Same handling as the id: a missing or non-numeric RANK leaves the type's
                        // rank at 0.
                        mContributorType.setRank(Integer.valueOf(atts.getValue(XmlAttributes.RANK.name())));
                    } catch (Exception e) {
                        Log.w(this, "Parsing attribute Contributor_Type ID FAILED", e);
                    }
                    break;
                case PLACE:
                case DATE:
                    try {
                        // TYPE must match a ContributorEventType constant name exactly; otherwise
                        // the event type stays null, since each PLACE or DATE end resets it.
                        mCurrentContributorEventType = IContributorType.ContributorEventType.valueOf(atts
                                .getValue(XmlAttributes.TYPE.name()));
                    } catch (Exception e) {
                        Log.w(this, "Parsing attribute Contributor " + mCurrentTag + " TYPE FAILED", e);
                    }
                    break;
                case MEDIAGRAPHY:
                    mMediagraphy = new Mediagraphy();
                    // Unlike CONTRIBUTION, the MEDIAGRAPHY start event is forwarded, so the child
                    // sees its own root element and attributes.
                    mMediagraphy.startElement(uri, localName, qName, atts);
                    break;
                case XID:
                    mCurrentXID = new XID();
                    if (mCurrentXID != null) {
                        // Only the data source comes from the start tag; the value is filled in by
                        // characters and the XID is stored at its end tag.
                        mCurrentXID.setDataSource(atts.getValue(XmlAttributes.DATASOURCE.name()));
                    }
                    break;
                case URL:
                    // TYPE is not guarded: a missing or unknown value makes valueOf throw, and
                    // that exception leaves startElement.
                    mCurrentURLType = GraceNoteURLType.valueOf(atts.getValue(XmlAttributes.TYPE.name()));
                    mCurrentURLSize = atts.getValue(XmlAttributes.SIZE.name());
                    switch (mCurrentURLType) {
                        case IMAGE:
                            // The first IMAGE URL element creates the map. Later IMAGE elements
                            // add their sizes to it.
                            if (mImageURL == null) {
                                mImageURL = new HashMap<String, String>();
                            }
                            break;
                        case IMAGE_GALLERY:
                            // Each gallery URL gets a fresh map, so each IMAGE_GALLERY element
                            // becomes its own entry in mGalleryURLList.
                            mCurrentGalleryURL = new HashMap<String, String>();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {

        if (mMediagraphy != null) {
            mMediagraphy.characters(ch, start, length);
        } else if (mContribution != null) {
            mContribution.characters(ch, start, length);
        } else {

            // SAX may split one text node across several calls. Name, GnId and biography append
            // each chunk. The other fields keep only the last chunk.
            final String text = new String(ch, start, length);
            if (mCurrentTag != null && text.length() != 0) {
                switch (mCurrentTag) {
                    case NAME:
                        mName = (mName == null) ? text : mName + text;
                        break;
                    case GN_ID:
                        mGnId = (mGnId == null) ? text : mGnId + text;
                        break;
                    case BIOGRAPHY:
                        mBiography = (mBiography == null) ? text : mBiography + text;
                        break;
                    case CONTRIBUTOR_TYPE:
                        // Uses the type object created by the CONTRIBUTOR_TYPE start tag.
                        mContributorType.setName(text);
                        break;
                    case PLACE:
                        // Keyed by the event type read from the start tag; a second PLACE with the
                        // same type replaces the first.
                        mContributorPlaces.put(mCurrentContributorEventType, text);
                        break;
                    case DATE:
                        mContributorDates.put(mCurrentContributorEventType, text);
                        break;
                    case XID:
                        if (mCurrentXID != null) {
                            mCurrentXID.setValue(text);
                        }
                        break;
                    case URL:
                        switch (mCurrentURLType) {
                            case IMAGE:
                                // The key is the size attribute after convertImageSize; two IMAGE
                                // URLs whose sizes convert to the same key keep only the later
                                // URL.
                                mImageURL.put(GraceNoteUtils.convertImageSize(mCurrentURLSize), text);
                                break;
                            case IMAGE_GALLERY:
                                if (mCurrentGalleryURL != null) {
                                    mCurrentGalleryURL.put(GraceNoteUtils.convertImageSize(mCurrentURLSize), text);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        // The tag is resolved before routing so that a pending child's own closing tag is handled
        // here instead of being forwarded.
        IContributor.XmlElementName temptag = getTag(localName);

        // When the closing MEDIAGRAPHY or CONTRIBUTION tag arrives, mCurrentTag still holds that
        // tag, because nested start tags never reached this object; that is what lets the switch
        // below store the child.
        if (mMediagraphy != null && temptag != IContributor.XmlElementName.MEDIAGRAPHY) {
            mMediagraphy.endElement(uri, localName, qName);
        } else if (mContribution != null && temptag != IContributor.XmlElementName.CONTRIBUTION) {
            mContribution.endElement(uri, localName, qName);
        } else {
            if (mCurrentTag != null)
                switch (mCurrentTag) {
                    case CONTRIBUTION:
                        // The list was created by the matching start tag, so it is non-null here.
                        mContributions.add(mContribution);
                        mContribution = null;
                        break;
                    case CONTRIBUTOR_TYPE:
                        mContributorTypes.add(mContributorType);
                        mContributorType = null;
                        break;
                    case XID:
                        if (mXIDList != null) {
                            // mXIDList is initialized at its declaration, so each parsed XID is
                            // appended.
                            mXIDList.add(mCurrentXID);
                            mCurrentXID = null;
                        }
                        break;
                    case MEDIAGRAPHY:
                        if (mMediagraphies == null) {
                            mMediagraphies = new ArrayList<Mediagraphy>();
                        }
                        mMediagraphies.add(mMediagraphy);
                        mMediagraphy = null;
                        // mCurrentTag is cleared below by this closing tag.
                        break;
                    case PLACE:
                    case DATE:
                        mCurrentContributorEventType = null;
                        break;
                    // Only gallery maps move to the list here; the IMAGE map stays in mImageURL
                    // across URL elements.
                    case URL:
                        switch (mCurrentURLType) {
                            case IMAGE_GALLERY:
                                if (mGalleryURLList != null && mCurrentGalleryURL != null) {
                                    mGalleryURLList.add(mCurrentGalleryURL);
                                }
                                mCurrentGalleryURL = null;
                                break;
                            default:
                                break;
                        }
                        mCurrentURLType = null;
                        mCurrentURLSize = null;
                        break;
                    default:
                        break;
                }
            // The tag is cleared only on its own closing tag. After NAME closes, mCurrentTag is
            // null, so whitespace between child elements is ignored.
            if (mCurrentTag != null && mCurrentTag.equals(getTag(localName))) {
                mCurrentTag = null;
            }
        }
    }

    @Override
    public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException,
            CorruptedDataException {
        final StringBuilder sb = new StringBuilder(128);
        // The list stays null if no CONTRIBUTION element was parsed.
        if (mContributions != null) {
            for (final IContribution contribution : mContributions) {
                sb.append(contribution.toXmlString());
            }
        }
        return null;
    }

    @Override
    public int getRank() {
        return mRank;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getGnId() {
        return mGnId;
    }

    /**
     * Null when no CONTRIBUTION element was parsed.
     */
    @Override
    public List<IContribution> getContributions() {
        return mContributions;
    }

    private IContributor.XmlElementName mCurrentTag;

    private Contribution mContribution;

    private String mBiography;

    /**
     * One date per event type; package visible, unlike most fields.
     */
    Map<IContributorType.ContributorEventType, String> mContributorDates = new HashMap<IContributorType.ContributorEventType, String>();

    Map<IContributorType.ContributorEventType, String> mContributorPlaces = new HashMap<IContributorType.ContributorEventType, String>();

    private List<IXID> mXIDList = new ArrayList<IXID>();

    /**
     * Non-null only between a MEDIAGRAPHY start tag and its end tag, while events are being routed
     * to it.
     */
    Mediagraphy mMediagraphy;

    /**
     * Created when the first mediagraphy closes; null if there were none.
     */
    List<Mediagraphy> mMediagraphies;

    List<IContributorType> mContributorTypes;

    /**
     * The type being filled between a CONTRIBUTOR_TYPE start tag and its end tag.
     */
    IMutableContributorType mContributorType;

    IContributorType.ContributorEventType mCurrentContributorEventType;

    @Override
    public String getBiography() {
        return mBiography;
    }

    /**
     * Plain holder for id, rank and name of one contributor type; its cache methods return null or
     * do nothing. As a non-static inner class, each instance keeps a reference to its enclosing
     * Contributor.
     */
    public class ContributorType implements IMutableContributorType {

        private int mId;
        private int mRank;
        private String mName;

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public int getRank() {
            return mRank;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public void setId(int id) {
            mId = id;
        }

        @Override
        public void setRank(int rank) {
            mRank = rank;
        }

        @Override
        public void setName(String name) {
            mName = name;

        }

        @Override
        public List<ICacheableObject> getAdditionalCacheableObjects() {

            return null;
        }

        @Override
        public ContentValues getExtendedContentValues() {
            return null;
        }

        @Override
        public HashMap<Uri, List<ContentValues>> getCustomContentValues() {
            return null;
        }

        @Override
        public String getETAG() {
            return null;
        }

        @Override
        public void setETAG(String etagString) {

        }

        @Override
        public Uri getCacheUri() {
            return null;
        }

        @Override
        public Uri getCacheTruncateUri() {
            return null;
        }

        @Override
        public Uri getCacheFlushUri() {
            return null;
        }

        @Override
        public ContentValues getContentValues() {
            return null;
        }

        @Override
        public void loadFromCursor(Cursor cursor) {

        }

    }

    @Override
    public String getImageUriByGeometry(String geometry) {
        // The geometry must equal a key produced by convertImageSize during parsing; returns null
        // when no IMAGE URL was parsed or the size is absent.
        if (mImageURL != null && mImageURL.containsKey(geometry)) {
            return mImageURL.get(geometry);
        }
        return null;
    }

    @Override
    public List<HashMap<String, String>> getGalleryImageURLList() {
        // Never null, possibly empty; each map holds the sizes of one gallery image.
        return mGalleryURLList;
    }

    @Override
    public Map<IContributorType.ContributorEventType, String> getDates() {
        return mContributorDates;
    }

    @Override
    public List<IXID> getXIDLIST() {
        // Never null; holds XIDs in the order their end tags were seen.
        return mXIDList;
    }

    @Override
    public Map<IContributorType.ContributorEventType, String> getPlaces() {
        return mContributorPlaces;
    }

    @Override
    public List<Mediagraphy> getMediagraphies() {
        // Null when no MEDIAGRAPHY element was parsed.
        return mMediagraphies;
    }

    @Override
    public List<IContributorType> getContributorTypes() {
        // Null when no CONTRIBUTOR_TYPE element was parsed.
        return mContributorTypes;
    }

    @Override
    public Set<String> getTypes() {
        return null;
    }

    @Override
    public String getETAG() {
        return null;
    }

    @Override
    public void setETAG(String etagString) {
    }

    @Override
    public void initialize(IConfiguration config) {
    }

    @Override
    public void checkCofigurationInitialized() throws ConfigurationNotInitialized {
    }

    @Override
    public IConfiguration getConfig() throws ConfigurationNotInitialized {
        return null;
    }

    @Override
    public Uri getCacheUri() {
        return null;
    }

    @Override
    public Uri getCacheTruncateUri() {
        return null;
    }

    @Override
    public Uri getCacheFlushUri() {
        return null;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
    }

    @Override
    public ContentValues getContentValues() {
        // Writes into the shared instance, so repeated calls overwrite the same four keys; "_id"
        // holds the GnId text, not a numeric id.
        mContentValues.put("_id", getGnId());
        mContentValues.put("name", getName());
        mContentValues.put("biography", getBiography());
        mContentValues.put("rank", getRank());

        return mContentValues;
    }

    @Override
    public String toJsonString() throws EngineNotInitializedException {
        return null;
    }

    @Override
    public String toDbString() throws EngineNotInitializedException, ProviderNotInitializedException,
            CorruptedDataException {
        return null;
    }

    @Override
    public IBaseType fromDbString(String dataString) throws EngineNotInitializedException {
        return null;
    }

    @Override
    public IBaseType getObjectFromJson(String dataString) throws EngineNotInitializedException {
        return null;
    }

    @Override
    public IBaseType getObjectFromXml(String dataString) {
        return null;
    }

    @Override
    public int getId() {
        // getId always returns 0; the image rows below take the GnId as their parentId.
        return DEFAULT_ID;

    }

    @Override
    public void setId(int id) {

    }

    /**
     * Ignored; the name is only filled from NAME text during parsing.
     */
    @Override
    public void setName(String name) {

    }

    @Override
    public void setType(String type) {

    }

    @Override
    public List<ICacheableObject> getAdditionalCacheableObjects() {
        return null;
    }

    @Override
    public ContentValues getExtendedContentValues() {
        // Same object that getContentValues fills; it holds no values until getContentValues has
        // been called.
        return mContentValues;
    }

    @Override
    public HashMap<Uri, List<ContentValues>> getCustomContentValues() {
        // Example: IMAGE sizes small and large plus two gallery maps of three sizes each give 2 +
        // 6 = 8 rows under one key. With no images the map still holds the key with an empty list.
        HashMap<Uri, List<ContentValues>> resultSet = new HashMap<Uri, List<ContentValues>>();
        List<ContentValues> contentValueList = new ArrayList<ContentValues>();
        if (mImageURL != null) {
            for (String key : mImageURL.keySet()) {
                ContentValues imageContentValues = new ContentValues();
                imageContentValues.put("parentId", getGnId());
                imageContentValues.put("parentType", "contributor");
                imageContentValues.put("geometry", key);
                imageContentValues.put("type", "image");
                imageContentValues.put("url", mImageURL.get(key));
                contentValueList.add(imageContentValues);
            }
        }
        resultSet.put(ImageTableBuilder.CONTENT_URI, contentValueList);

        List<ContentValues> galleryCV = new ArrayList<ContentValues>();

        // mGalleryURLList is set at declaration and never reassigned, so no null check is needed.
        for (HashMap<String, String> hashMap : mGalleryURLList) {
            for (String key : hashMap.keySet()) {
                ContentValues imageContentValues = new ContentValues();
                imageContentValues.put("parentId", getGnId());
                imageContentValues.put("parentType", "contributor");
                imageContentValues.put("geometry", key);
                imageContentValues.put("url", hashMap.get(key));
                imageContentValues.put("type", "image");
                galleryCV.add(imageContentValues);
            }
        }

        // Image and gallery rows share the same table URI
        contentValueList.addAll(galleryCV);

        return resultSet;
    }

}
