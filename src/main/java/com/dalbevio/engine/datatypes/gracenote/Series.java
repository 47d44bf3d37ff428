/*
 * Builds one series record from SAX parse events and can write it back out as XML. Each of
 * startElement, characters and endElement first hands the event to an open child builder, checked
 * in the order AV work, contributor, season, genre. If none is open, an open contribution gets it,
 * and otherwise the event is handled here using mCurrentTag. A child builder is created at its own
 * start tag and receives every event until that tag closes, when it is appended to its list and
 * cleared. So events must come in document order from one parser. toXmlString writes the scalar
 * fields, genres, AV works and seasons inside a SERIES element.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.enums.GraceNoteURLType;
import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IGenre;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableXID;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeason;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeries;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IXID;
import com.dalbevio.engine.utils.GraceNoteUtils;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Series extends BaseType<ISeries.XmlElementName> implements ISeries
{

    private static final long serialVersionUID = -4330163020354031139L;
    private static final String TAG = Series.class.getName();
    /**
     * Image URLs keyed by the converted size string, created on the first IMAGE URL start tag and
     * shared by every later IMAGE URL. It stays null when the series has none, which
     * getImageUriByGeometry allows for.
     */
    private HashMap<String, String> mImageURL;

    /**
     * Holds the most recent contribution builder. mIsInContributionTag is true only between the
     * CONTRIBUTION start and end tags, so events are routed there only while it is open, yet the
     * object stays readable afterwards.
     */
    private Contribution mContribution;
    private boolean mIsInContributionTag;

    /**
     * One map per IMAGE_GALLERY URL element, each keyed by converted size; mCurrentGalleryURL is
     * the map being filled until its URL element ends.
     */
    private List<HashMap<String, String>> mGalleryURLList = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> mCurrentGalleryURL;
    private List<IGenre> mGenres = new ArrayList<IGenre>();
    private List<IContributor> mContributors = new ArrayList<IContributor>();
    private List<ISeason> mSeasons = new ArrayList<ISeason>();
    private List<IAvWork> mAvWorks = new ArrayList<IAvWork>();
    private List<IXID> mXIDList = new ArrayList<IXID>();

    /**
     * Tag being read at this level. While a child builder is open, startElement forwards events
     * and leaves this unchanged, so it still names the child's element when that element closes.
     */
    private XmlElementName mCurrentTag;

    /**
     * Open child builders; a non-null one takes every event until its own closing tag reaches
     * endElement here.
     */
    private AvWork mAvWork;
    private Contributor mContributor;
    private Season mSeason;
    private IGenre mGenre;
    private IMutableXID mCurrentXID;

    private String mGnId;
    private String mTitle;
    private String mDateType;
    private String mDate;
    private String mProductionType;
    /**
     * Stays 0 when no PRODUCTION_TYPE element was seen, and keeps its earlier value when the ID
     * attribute cannot be parsed.
     */
    private int mProductionTypeId;
    private String mSynopsis;

    /**
     * Size and type of the URL element being read, set at its start tag and cleared at its end
     * tag.
     */
    private String mCurrentURLSize;
    private GraceNoteURLType mCurrentURLType;

    public Series()
    {
        super(XmlElementName.values());
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // The first non-null builder in this order gets the text, matching the routing in
        // startElement and endElement.
        if (mAvWork != null)
        {
            mAvWork.characters(ch, start, length);
        }
        else if (mContributor != null)
        {
            mContributor.characters(ch, start, length);
        }
        else if (mSeason != null)
        {
            mSeason.characters(ch, start, length);
        }
        else if (mGenre != null)
        {
            mGenre.characters(ch, start, length);
        }
        else
        {
            if (mContribution != null && mIsInContributionTag)
            {
                mContribution.characters(ch, start, length);
            }
            else
            {
                String text = new String(ch, start, length);
                // Empty character runs are skipped so they do not overwrite a value already read.
                // Title and synopsis pieces are appended, because the parser may split one run into
                // several pieces; other fields keep only their last piece.
                if (mCurrentTag != null && text.length() != 0)
                {
                    switch (mCurrentTag)
                    {
                    case GN_ID:
                        mGnId = text;
                        break;
                    case TITLE:
                        mTitle = (mTitle == null) ? text : mTitle + text;
                        break;
                    case DATE:
                        mDate = text;
                        break;
                    case PRODUCTION_TYPE:
                        mProductionType = text;
                        break;
                    case SYNOPSIS:
                        mSynopsis = (mSynopsis == null) ? text : mSynopsis + text;
                        break;
                    case URL:
                        // The URL type was read from the TYPE attribute in startElement; types
                        // other than IMAGE and IMAGE_GALLERY are read but stored nowhere.
                        switch (mCurrentURLType)
                        {
                        case IMAGE:
                            // mImageURL is non-null here because the IMAGE start tag created it. A
                            // second IMAGE URL with the same size replaces the first one.
                            mImageURL.put(GraceNoteUtils.convertImageSize(mCurrentURLSize), text);
                            break;
                        case IMAGE_GALLERY:
                            if (mCurrentGalleryURL != null)
                            {
                                mCurrentGalleryURL.put(GraceNoteUtils.convertImageSize(mCurrentURLSize), text);
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    case XID:
                        if (mCurrentXID != null)
                        {
                            mCurrentXID.setValue(text);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // The closing tag name decides whether a child is finished. A child's own closing tag is
        // not forwarded but falls through to the switch below, which stores the child.
        XmlElementName temptag = getTag(localName);
        if (mAvWork != null && temptag != XmlElementName.AV_WORK)
        {
            mAvWork.endElement(uri, localName, qName);
        }
        else if (mContributor != null && temptag != XmlElementName.CONTRIBUTOR)
        {
            mContributor.endElement(uri, localName, qName);
        }
        else if (mSeason != null && temptag != XmlElementName.SEASON)
        {
            mSeason.endElement(uri, localName, qName);
        }
        else if (mGenre != null && temptag != XmlElementName.GENRE)
        {
            mGenre.endElement(uri, localName, qName);
        }
        else
        {
            // Same check for a contribution: its own CONTRIBUTION end tag drops through so the
            // flag below can be cleared.
            if (mIsInContributionTag && mContribution != null && temptag != XmlElementName.CONTRIBUTION)
            {
                mContribution.endElement(uri, localName, qName);
            }
            else
            {
                // For GENRE, AV_WORK, CONTRIBUTOR and SEASON, mCurrentTag still names the child's
                // element, because it was not updated while the child was open.
                if (mCurrentTag != null)
                {
                    switch (mCurrentTag)
                    {
                    case GENRE:
                        mGenres.add(mGenre);
                        // IGenre values must be mutually comparable. The list is re-sorted after
                        // each add, so it is always in order once any genre has been read.
                        Collections.sort(mGenres);
                        mGenre = null;
                        break;
                    case AV_WORK:
                        mAvWorks.add(mAvWork);
                        mAvWork = null;
                        break;
                    case CONTRIBUTOR:
                        mContributors.add(mContributor);
                        mContributor = null;
                        break;
                    case SEASON:
                        mSeasons.add(mSeason);
                        mSeason = null;
                        break;
                    case URL:
                        // Only gallery URLs are collected per element. IMAGE URL elements all add
                        // their size to the single mImageURL map.
                        switch (mCurrentURLType)
                        {
                        case IMAGE_GALLERY:
                            if (mGalleryURLList != null && mCurrentGalleryURL != null)
                            {
                                mGalleryURLList.add(mCurrentGalleryURL);
                            }
                            mCurrentGalleryURL = null;
                            break;
                        default:
                            break;
                        }
                        // Clearing type and size here means text that follows the URL element is
                        // no longer stored as a URL.
                        mCurrentURLType = null;
                        mCurrentURLSize = null;
                        break;
                    case CONTRIBUTION:
                        mIsInContributionTag = false;
                        break;
                    case XID:
                        if (mXIDList != null)
                        {
                            mXIDList.add(mCurrentXID);
                            mCurrentXID = null;

                        }
                        break;
                    default:
                        break;
                    }
                    // mCurrentTag is cleared only when the closing tag matches it, so an end tag
                    // for some other element leaves it set.
                    if (mCurrentTag != null && mCurrentTag.equals(getTag(localName)))
                    {
                        mCurrentTag = null;
                    }
                }
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        if (mAvWork != null)
        {
            mAvWork.startElement(uri, localName, qName, atts);
        }
        else if (mContributor != null)
        {
            mContributor.startElement(uri, localName, qName, atts);
        }
        else if (mSeason != null)
        {
            mSeason.startElement(uri, localName, qName, atts);
        }
        else if (mGenre != null)
        {
            mGenre.startElement(uri, localName, qName, atts);
        }
        else
        {
            if (mContribution != null && mIsInContributionTag)
            {
                mContribution.startElement(uri, localName, qName, atts);
            }
            else
            {

                // Replaced on every start tag at this level; when getTag returns null, none of the
                // cases below run.
                mCurrentTag = getTag(localName);
                if (mCurrentTag != null)
                {
                    switch (mCurrentTag)
                    {
                    case DATE:
                        mDateType = atts.getValue(XmlAttributes.TYPE.name());
                        break;
                    case TITLE:
                        // Cleared so the appending in characters starts fresh for each TITLE
                        // element; SYNOPSIS is reset the same way.
                        mTitle = null;
                        break;
                    case SYNOPSIS:
                        mSynopsis = null;
                        break;
                    case PRODUCTION_TYPE:
                        try
                        {
                            // A missing or non-numeric ID makes Integer.valueOf throw. The
                            // exception is caught and logged, and the earlier value is kept.
                            mProductionTypeId = Integer.valueOf(atts.getValue(XmlAttributes.ID.name()));
                        }
                        catch (Exception e)
                        {
                            Log.w(this, "Parsing attribute Production Type Id FAILED", e);
                        }
                        break;
                    case GENRE:
                        // The new child also gets this start tag so it can read the element's own
                        // attributes; GENRE, AV_WORK, CONTRIBUTOR and SEASON all work this way.
                        mGenre = new Genre();
                        mGenre.startElement(uri, localName, qName, atts);
                        break;
                    case AV_WORK:
                        mAvWork = new AvWork();
                        mAvWork.startElement(uri, localName, qName, atts);
                        break;
                    case CONTRIBUTOR:
                        mContributor = new Contributor();
                        mContributor.startElement(uri, localName, qName, atts);
                        break;
                    case SEASON:
                        mSeason = new Season();
                        mSeason.startElement(uri, localName, qName, atts);
                        break;
                    case URL:
                        // Enum valueOf throws IllegalArgumentException for an unknown TYPE value
                        // and NullPointerException when TYPE is absent, and neither is caught in
                        // this method.
                        mCurrentURLType = GraceNoteURLType.valueOf(atts.getValue(XmlAttributes.TYPE.name()));
                        mCurrentURLSize = atts.getValue(XmlAttributes.SIZE.name());
                        switch (mCurrentURLType)
                        {
                        case IMAGE:
                            if (mImageURL == null)
                            {
                                mImageURL = new HashMap<String, String>();
                            }
                            break;
                        case IMAGE_GALLERY:
                            // Each gallery URL element gets its own map, which endElement adds to
                            // mGalleryURLList.
                            mCurrentGalleryURL = new HashMap<String, String>();
                            break;
                        default:
                            break;
                        }
                        break;
                    case CONTRIBUTION:
                        mIsInContributionTag = true;
                        // A new Contribution replaces any earlier one, so getContribution returns
                        // the last CONTRIBUTION element read.
                        mContribution = new Contribution();
                        break;
                    case XID:
                        mCurrentXID = new XID();
                        if (mCurrentXID != null)
                        {
                            // The XID's data source comes from the start tag, and its value is
                            // filled in by characters.
                            mCurrentXID.setDataSource(atts.getValue(XmlAttributes.DATASOURCE.name()));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException,
            CorruptedDataException
    {
        StringBuilder tagContent = new StringBuilder(128);

        tagContent.append(putTags(XmlElementName.GN_ID.name(), mGnId));
        tagContent.append(putTags(XmlElementName.TITLE.name(), mTitle));
        tagContent.append(putTags(XmlElementName.SYNOPSIS.name(), mSynopsis));
        // DATE carries its TYPE attribute, and PRODUCTION_TYPE carries its numeric ID written as
        // text, for example "0" when no ID was parsed.
        tagContent.append(putTags(XmlElementName.DATE.name(), mDate, new String[][]
        {
            { XmlAttributes.TYPE.name(), mDateType }
        }));
        tagContent.append(putTags(XmlElementName.PRODUCTION_TYPE.name(), mProductionType, new String[][]
        {
            { XmlAttributes.ID.name(), "" + mProductionTypeId }
        }));

        for (int i = 0; i < mGenres.size(); i++)
        {
            IGenre genre = mGenres.get(i);
            // Each genre is written with its order, cast to int, and its id as attributes, in the
            // list's sorted order.
            tagContent.append(putTags(XmlElementName.GENRE.name(), genre.getGenre(), new String[][]
            {
                { XmlAttributes.ORD.name(), "" + (int) genre.getOrder() },
                { XmlAttributes.ID.name(), "" + genre.getId() }
            }));
        }

        // AV works and seasons write their own XML, which is appended as nested elements.
        for (IAvWork avWork : mAvWorks)
        {
            tagContent.append(avWork.toXmlString());
        }

        for (IContributor contributor : mContributors)
        {
        }
        for (ISeason season : mSeasons)
        {
            tagContent.append(season.toXmlString());
        }

        // All content is wrapped in one SERIES element.
        return putTags(XmlElementName.SERIES.name(), tagContent.toString());
    }

    @Override
    public String toJsonString() throws EngineNotInitializedException
    {
        return null;
    }

    @Override
    public void initialize(IConfiguration config)
    {

    }

    @Override
    public IConfiguration getConfig() throws ConfigurationNotInitialized
    {
        return null;
    }

    @Override
    public void checkCofigurationInitialized() throws ConfigurationNotInitialized
    {

    }

    @Override
    public String getGnId()
    {
        return mGnId;
    }

    @Override
    public String getTitle()
    {
        return mTitle;
    }

    @Override
    public String getDateType()
    {
        return mDateType;
    }

    @Override
    public String getDate()
    {
        return mDate;
    }

    @Override
    public String getProductionType()
    {
        return mProductionType;
    }

    @Override
    public int getProductionTypeId()
    {
        return mProductionTypeId;
    }

    @Override
    public List<IGenre> getGenreObjects()
    {
        // The getters return the live lists, so changes made by callers show up in this object.
        return mGenres;
    }

    @Override
    public String getSynopsis()
    {
        return mSynopsis;
    }

    @Override
    public List<IContributor> getContributors()
    {
        return mContributors;
    }

    @Override
    public List<ISeason> getSeasons()
    {
        return mSeasons;
    }

    @Override
    public List<IAvWork> getAvWorks()
    {
        return mAvWorks;
    }

    @Override
    public String toDbString() throws EngineNotInitializedException, ProviderNotInitializedException,
            CorruptedDataException
    {
        return null;
    }

    @Override
    public IBaseType fromDbString(String dataString) throws EngineNotInitializedException
    {
        return null;
    }

    @Override
    public IBaseType getObjectFromJson(String dataString) throws EngineNotInitializedException
    {
        return null;
    }

    @Override
    public String getImageUriByGeometry(String wxh)
    {
        // Returns null when no IMAGE URLs were parsed or when none has the given key. The key must
        // be in the converted-size form used while parsing.
        return (mImageURL != null && mImageURL.containsKey(wxh)) ? mImageURL.get(wxh) : null;
    }

    @Override
    public List<HashMap<String, String>> getGalleryImageURLList()
    {
        // Returns the live gallery list, one size-to-URL map per gallery URL element in document
        // order.
        return mGalleryURLList;
    }

    @Override
    public Contribution getContribution()
    {
        return mContribution;
    }

    @Override
    public List<IXID> getXIDLIST()
    {
        return mXIDList;
    }

}
