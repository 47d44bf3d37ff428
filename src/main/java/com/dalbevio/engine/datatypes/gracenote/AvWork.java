/*
 * Parses one GraceNote AV work from SAX events into fields, lists and child objects, and serves
 * the results through getters. The work itself handles elements only when no child is open.
 * Otherwise startElement, characters and endElement forward each event to the first open child,
 * checked in a fixed order: video disc set, rating or contributor, genre, contribution, series,
 * season, scene and URL group. When a child's own closing tag arrives, endElement appends or keeps
 * the child and clears its field, so later events return to the work. Many item-style getters read
 * from the IItem passed to linkToItem, falling back to null or 0 when none is linked.
 */
package com.dalbevio.engine.datatypes.gracenote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.enums.GraceNoteURLType;
import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IItemFile;
import com.dalbevio.engine.interfaces.datatypes.IItemXID;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IPerson;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContribution;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IGenre;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableXID;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IRating;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IScene;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeason;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeries;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IURLGroup;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IVideoDiscSet;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IXID;
import com.dalbevio.engine.utils.GraceNoteUtils;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Represents GraceNote AV Work.
 * <p>
 * AVWork instance object will traverse down all necessary sub-parsers and
 * aggregate the parsing runs from those parsers. The work is delegated and
 * output is gathered recursively. One can see that this is a hierarchical
 * rundown of sub-parsers. The sequence is top to bottom and the gathering of
 * outputs is bottom to top.
 * 
 */
public class AvWork extends BaseType<IAvWork.XmlElementName> implements
		IMutableAvWork {

	private static final String TAG = AvWork.class.getName();

	private static final long serialVersionUID = 8031813359128785268L;

	/**
	 * ID of the object
	 */
	private int mId;

	/**
	 * GN ID String
	 */
	private String mGnId;

	/**
	 * Title string
	 */
	private String mTitle;

	/**
	 * Date type string
	 */
	private String mDateType;

	/**
	 * Date string
	 */
	private String mDate;

	/**
	 * Production Type ID Integer
	 */
	private int mProductionTypeId;

	/**
	 * Production Type String
	 */
	private String mProductionType;

	/**
	 * List of GN Genre
	 */
	private List<IGenre> mGNGenres;
	/**
	 * List of Contributors
	 */
	private List<IContributor> mContributors;

	/**
	 * A season object
	 */
	private ISeason mSeason;

	/**
	 * A series object
	 */
	private ISeries mSeries;

	/**
	 * A list of videoDiscSets
	 */
	private List<IVideoDiscSet> mDiscSet;

	/**
	 * List of scenes
	 */
	List<IScene> mScenes;

	/**
	 * List of Ratings
	 */
	private List<IRating> mRatings;

	/**
	 * Duration time units
	 */
	private String mDurationUnits;

	/**
	 * Duration time unit of time amount
	 */
	private int mDuration;

	/**
	 * Rank of the AVWork XML.
	 */
	private short mRank;

	/**
	 * Built at a CONTRIBUTION start tag and fed events only while mIsInContributionTag is true;
	 * the field is not cleared at the end tag, so getContribution still returns it afterwards.
	 */
	private Contribution mContribution;

	/**
	 * Synopsis text, joined from every character chunk of a SYNOPSIS element; getMobileSynopsis
	 * returns this same value.
	 */
	private String mSynopsis;

	/**
	 * Read from the LANG attribute of the SYNOPSIS start tag; SAX getValue yields null when the
	 * attribute is absent.
	 */
	private String mSynopsisLanguage;
	

	/**
	 * Current tag we are in.
	 */
	private IAvWork.XmlElementName mCurrentTag;

	/**
	 * Stored XIDs
	 */
	private List<IXID> mXIDList;

	private String mType;
	private String mCategory;
	private String mMobileSynopsis;
	private String mCertificate;
	private int mPopularity;
	private String mYear;
	private long mFileSize;
	/**
	 * Size-to-URL map for the IMAGE_GALLERY URL element now open; it is appended to
	 * mGalleryURLList at that element's end tag and then cleared.
	 */
	private HashMap<String, String> mCurrentGalleryURL;
	/**
	 * One map per gallery image; stays null until the first IMAGE_GALLERY URL, and
	 * getGalleryImageURLList rebuilds it from URL groups when any were parsed.
	 */
	private List<HashMap<String, String>> mGalleryURLList;
	/**
	 * Raw IMAGE_GALLERY URL groups, kept unconverted until getGalleryImageURLList turns each into
	 * a map and sets this field to null.
	 */
	private List<IURLGroup> mGalleryURLGroupList;
	/**
	 * Last URLGROUP of type IMAGE; a later one replaces it, and getImageUriByGeometry converts it
	 * into mImageURL on first use.
	 */
	private IURLGroup mImageURLGroup;
	
	/**
	 * Contributor currently being parsed
	 */
	private Contributor mCurrentContributor;

	/**
	 * Rating currently being parsed
	 */
	private Rating mCurrentRating;
	/**
	 * Map from size name, as converted by GraceNoteUtils.convertImageSize, to URL; all IMAGE URL
	 * elements share it, so a later URL of the same size overwrites an earlier one.
	 */
	private HashMap<String, String> mImageURL;

	/**
	 * The item which the object is linked to. Used as a fallback source for
	 * item data; may be null.
	 */
	private IItem mItem;

	/**
	 * Scene open between a SCENE start tag and its end tag, at which point it is added to mScenes
	 * and cleared.
	 */
	IScene mCurrentScene;

	/**
	 * XID open between its start and end tags; its data source comes from the start tag, its value
	 * from the text, and it joins mXIDList at the end tag.
	 */
	private IMutableXID mCurrentXID;

	/**
	 * Checked first in startElement, characters and endElement, so while it is set every event
	 * goes to the disc set, even tags the work itself knows; only the VIDEODISCSET end tag hands
	 * control back.
	 */
	private IVideoDiscSet mCurrrentVideoDiskSet;

	/**
	 * Parsed from the URL element's TYPE attribute and reset to null at the URL end tag; it picks
	 * which map the URL text goes into.
	 */
	private GraceNoteURLType mCurrentURLType;

	/**
	 * SIZE attribute of the open URL element; convertImageSize turns it into the map key.
	 */
	private String mCurrentURLSize;

	/**
	 * Text of the last URL element of type SCENEDATA.
	 */
	private String mSceneDataURL;

	/**
	 * Read when a URLGROUP ends to decide whether the group becomes the image group, joins the
	 * gallery list, or is dropped.
	 */
	private GraceNoteURLType mCurrentURLGroupType;

	/**
	 * URL group receiving events between its start and end tags; its start tag is not forwarded to
	 * it.
	 */
	private IURLGroup mCurrentURLGroup;

	/**
	 * Set between SERIES start and end tags. Routing checks this flag rather than whether mSeries
	 * is null, because mSeries stays set after the end tag so getSeries can return it.
	 */
	private boolean isInSeriesTag;
	/**
	 * Same role as isInSeriesTag, for SEASON and mSeason.
	 */
	private boolean isInSeasonTag;
	/**
	 * True only between CONTRIBUTION start and end tags; gates event forwarding to mContribution.
	 */
	private boolean mIsInContributionTag;
	/**
	 * Written by setPersistent; getPersistent takes its answer from the linked item instead.
	 */
	private Boolean mPersistent;
	/**
	 * Stays -1 unless an EPISODE_NUM element's text parses as an integer.
	 */
	private int mEpisodeNumber=-1;

	/**
	 * Every list a getter or an end tag appends to is created here, so those paths never see null;
	 * the image map and the gallery lists are created on first use.
	 */
	protected AvWork() {
		super(IAvWork.XmlElementName.values());

		mScenes = new ArrayList<IScene>();
		mGNGenres = new ArrayList<IGenre>();
		mContributors = new ArrayList<IContributor>();
		mCurrentContributor = null;

		mRatings = new ArrayList<IRating>();
		mCurrentRating = null;

		mId = 0;
		mPersistent = false;
		mXIDList = new ArrayList<IXID>();
		mDiscSet = new ArrayList<IVideoDiscSet>();

	}

	@Override
	public IBaseType getObjectFromJson(String dataString)
			throws EngineNotInitializedException {
		// Just null.
		return null;
	}

	@Override
	public IBaseType getObjectFromXml(String dataString) {
		// Just null.
		return null;
	}

	@Override
	public ContentValues getContentValues() {
		// Just null.
		return null;
	}

	@Override
	public Uri getCacheUri() {
		// Just null.
		return null;
	}

	@Override
	public Uri getCacheTruncateUri() {
		// Just null.
		return null;
	}

	@Override
	public Uri getCacheFlushUri() {
		// Just null.
		return null;
	}

	/**
	 * A child's own start tag is handled here, not in the child. The child is created here;
	 * rating, contributor and genre also receive this start event so they can read its attributes,
	 * while contribution, series, season, scene, disc set and URL group only get the events nested
	 * inside.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		if (mCurrrentVideoDiskSet != null)
			mCurrrentVideoDiskSet.startElement(uri, localName, qName, atts);
		else if (mCurrentContributor != null) {
			mCurrentContributor.startElement(uri, localName, qName, atts);
		} else if (mCurrentRating != null) {
			mCurrentRating.startElement(uri, localName, qName, atts);
		} else if (mGenre != null)
			mGenre.startElement(uri, localName, qName, atts);
		else if (mContribution != null && mIsInContributionTag)
			mContribution.startElement(uri, localName, qName, atts);
		else if (mSeries != null && isInSeriesTag)
			mSeries.startElement(uri, localName, qName, atts);
		else if (mSeason != null && isInSeasonTag)
			mSeason.startElement(uri, localName, qName, atts);
		else if (mCurrentScene != null)
			mCurrentScene.startElement(uri, localName, qName, atts);
		else if(mCurrentURLGroup!=null)
			mCurrentURLGroup.startElement(uri, localName, qName, atts);
		else {

			// Element names with no XmlElementName constant are ignored.
			mCurrentTag = getTag(localName);
			if (mCurrentTag != null) {
				switch (mCurrentTag) {

				case AV_WORK:
					// A missing RANK attribute leaves the rank at 0. Text that is not a number, or
					// is outside the short range such as "40000", makes Short.valueOf throw; the
					// error is logged and the rank is left unchanged.
					String rank = atts
							.getValue(XmlAttributes.RANK.name());
					if (rank != null) {
						try {
							setRank(Short.valueOf(rank));
						} catch (Exception e) {
							Log.w(this, "Parsing attribute AvWork RANK FAILED",
									e);
						}
					}
					break;
				case DATE:
					// Only the date type comes from the start tag; the date itself arrives later
					// through characters.
					mDateType = atts.getValue(XmlAttributes.TYPE.name());
					break;
				case DURATION:
					mDurationUnits = atts.getValue(XmlAttributes.UNITS.name());
					break;
				case RATING:
					// The new rating is handed this same RATING start event, then gets every event
					// until the RATING end tag.
					mCurrentRating = new Rating();

					if (mCurrentRating != null)
						mCurrentRating.startElement(uri, localName, qName, atts);

					break;
				case PRODUCTION_TYPE:

					try {
						// A missing ID attribute hands null to Integer.valueOf, which throws
						// NumberFormatException; that is logged and the previous id is kept.
						setProductionTypeId(Integer.valueOf(atts
								.getValue(XmlAttributes.ID.name())));
					} catch (Exception e) {
						Log.w(this, "Parsing attribute Production Type Id FAILED", e);
					}
					break;
				case GENRE:

					// The genre stays active, and receives the events nested in it, until the
					// GENRE end tag adds it to mGNGenres.
					mGenre = new Genre();
					mGenre.startElement(uri, localName, qName, atts);

					break;
				// GN_ID, TITLE and SYNOPSIS clear their field here because characters appends
				// chunks to any non-null value. SAX may split one text node across several calls.
				case GN_ID:
					mGnId = null;
					break;
				case TITLE:
					mTitle = null;
					break;
				case SYNOPSIS:
					mSynopsis = null;
					mSynopsisLanguage = atts
							.getValue(XmlAttributes.LANG.name());
					break;

				case CONTRIBUTOR:

					mCurrentContributor = new Contributor();

					if (mCurrentContributor != null)
						mCurrentContributor.startElement(uri, localName, qName,
								atts);

					break;
				case CONTRIBUTION:
					mIsInContributionTag = true;
					// A fresh Contribution replaces any earlier one; this start event is not
					// forwarded to it.
					mContribution = new Contribution();
					break;

				case XID:
					// The data source comes from the DATASOURCE attribute; the XID value is filled
					// in from the element's text.
					mCurrentXID = new XID();
					if (mCurrentXID != null)
						mCurrentXID.setDataSource(atts
								.getValue(XmlAttributes.DATASOURCE.name()));
					break;

				case URL:
					// GraceNoteURLType.valueOf throws IllegalArgumentException for an unknown TYPE
					// and NullPointerException when TYPE is missing; neither is caught here, so
					// the exception leaves startElement.
					mCurrentURLType =GraceNoteURLType.valueOf( atts.getValue(XmlAttributes.TYPE.name()));
					mCurrentURLSize = atts.getValue(XmlAttributes.SIZE.name());
					switch (mCurrentURLType) {
					case IMAGE:
						// All IMAGE URLs share one map keyed by size, unlike gallery URLs.
						if (mImageURL == null)
							mImageURL = new HashMap<String, String>();
						break;
					case IMAGE_GALLERY:
						if (mGalleryURLList == null)
							mGalleryURLList = new ArrayList<HashMap<String, String>>();

						// Each IMAGE_GALLERY URL gets its own map, which becomes one entry of the
						// gallery list at the end tag.
						mCurrentGalleryURL = new HashMap<String, String>();

						break;

					default:
						break;
					}
					break;
				case VIDEODISCSET:
					// Created without this start event; every later event goes to it until the
					// VIDEODISCSET end tag.
					mCurrrentVideoDiskSet = new VideoDiscSet();
					break;

				case SERIES:
					// A fresh Series replaces the old one; the flag routes nested events to it.
					isInSeriesTag=true;
					mSeries = new Series();
					break;
				case SEASON:
					isInSeasonTag=true;

					mSeason = new Season();
					break;
				case SCENE:
					mCurrentScene = new Scene();
					break;
				case URLGROUP:
					// The gallery group list is created at the first URLGROUP of any type. Its
					// TYPE goes through the same valueOf rules as URL, and this case then falls
					// into default, which only breaks.
					if(mGalleryURLGroupList==null)
						mGalleryURLGroupList=new ArrayList<IURLGroup>();
					mCurrentURLGroup=new URLGroup();
					mCurrentURLGroupType=GraceNoteURLType.valueOf(atts.getValue(XmlAttributes.TYPE.name()));
				default:
					break;
				}
			}
		}
	}

	/**
	 * The order differs from startElement: the rating is checked before the contributor. Text goes
	 * to the first active child without regard to which tag is open, and the work keeps the text
	 * only when no child is active.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if(mCurrrentVideoDiskSet!=null)
			mCurrrentVideoDiskSet.characters(ch,start,length);
		else if (mCurrentRating != null) {
			mCurrentRating.characters(ch, start, length);
			return;
		} else if (mCurrentContributor != null) {
			mCurrentContributor.characters(ch, start, length);
			return;
		}else if(mGenre!=null)
			mGenre.characters(ch, start, length);
		else if(mContribution!=null &&mIsInContributionTag){
			mContribution.characters(ch, start, length);
			return;
		}
		else if(mSeries!=null && isInSeriesTag){
			mSeries.characters(ch, start, length);
			return;
		}else if(mSeason!=null && isInSeasonTag){
			mSeason.characters(ch, start, length);
			return;
		}else if (mCurrentScene != null)
			mCurrentScene.characters(ch, start, length);
		else if(mCurrentURLGroup!=null)
			mCurrentURLGroup.characters(ch, start, length);
		else{
			
			String text = new String(ch, start, length);
			// Empty chunks are ignored. GN ID, title and synopsis chunks are joined; for other
			// tags each non-empty chunk replaces the previous value of the field.
			if (mCurrentTag != null && text.length() != 0) {
				switch (mCurrentTag) {

				case GN_ID:
					setGnId(mGnId == null ? text : mGnId + text);
					break;
				case TITLE:
					// With chunks "Star " and "Wars", the first call stores "Star " and the second
					// stores "Star Wars".
					setTitle(mTitle == null ? text : mTitle + text);
					break;
				case DATE:
					// Unlike title, each non-empty date chunk replaces the stored date instead of
					// adding to it.
					setDate(text);
					break;
				case DURATION:
	
					try {
						// The number is stored as is, whatever unit mDurationUnits holds. A
						// whitespace-only chunk is non-empty, so it reaches Integer.valueOf and
						// the failure is logged.
						setDurationMinutes(Integer.valueOf(text));
					} catch (Exception e) {
						Log.w(this, "Parsing attribute AV_WORK Duration FAILED", e);
					}
					break;
				case PRODUCTION_TYPE:
	
					mProductionType = text;
					break;
				case SYNOPSIS:
					setSynopsis(mSynopsis == null ? text : mSynopsis + text);
					break;
				case XID:
					// Each text chunk replaces the XID value rather than appending to it.
					if(mCurrentXID!=null)
						mCurrentXID.setValue(text);
					break;
				case URL:
					switch (mCurrentURLType) {
					case IMAGE:
						// The key is the converted size name that getImageUriByGeometry later
						// looks up as a geometry name.
						mImageURL.put(
								GraceNoteUtils.convertImageSize(mCurrentURLSize),
								text);
						break;
					case IMAGE_GALLERY:
						if (mCurrentGalleryURL != null)
							mCurrentGalleryURL.put(
									GraceNoteUtils
											.convertImageSize(mCurrentURLSize),
									text);
						break;

					case SCENEDATA:
						// Each chunk replaces the scene data URL.
						mSceneDataURL = text;
						break;
					default:
						break;
					}

					break;
				case EPISODE_NUM:
					try{
						// Text that does not parse is logged, and the number keeps its previous
						// value (-1 if none).
						mEpisodeNumber=Integer.valueOf(text);
					}catch(Exception e){
						Log.w(this, "Parsing attribute AV_WORK EPISODE_NUM Duration FAILED", e);

					}
					break;

				default:
					break;
				}

			}
		}


	}

	/**
	 * temptag is the closing element's tag. An active child gets the event unless this is the
	 * child's own end tag; in that case control drops to the work's switch, which stores the
	 * child. Here genre and contribution are checked after scene and URL group.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		IAvWork.XmlElementName temptag=getTag(localName);
		if(mCurrrentVideoDiskSet!=null && temptag!=IAvWork.XmlElementName.VIDEODISCSET)
			mCurrrentVideoDiskSet.endElement(uri, localName, qName);
		else if (mCurrentRating != null && temptag != IAvWork.XmlElementName.RATING)
			mCurrentRating.endElement(uri, localName, qName);

		else if (mCurrentContributor != null && temptag != IAvWork.XmlElementName.CONTRIBUTOR)
			mCurrentContributor.endElement(uri, localName, qName);
		else if(mSeries!=null && isInSeriesTag && temptag!=IAvWork.XmlElementName.SERIES)
			mSeries.endElement(uri, localName, qName);
		else if(mSeason!=null && isInSeasonTag && temptag!=IAvWork.XmlElementName.SEASON)
			mSeason.endElement(uri, localName, qName);
		else if (mCurrentScene != null && temptag!=IAvWork.XmlElementName.SCENE)
			mCurrentScene.endElement(uri, localName, qName);
		else if(mCurrentURLGroup!=null && temptag!=IAvWork.XmlElementName.URLGROUP)
			mCurrentURLGroup.endElement(uri, localName, qName);
		else if (mGenre!=null && temptag!=IAvWork.XmlElementName.GENRE)
			mGenre.endElement(uri, localName, qName);				
		else if(mIsInContributionTag && mContribution!=null&& temptag!=IAvWork.XmlElementName.CONTRIBUTION)
			mContribution.endElement(uri, localName, qName);
		else{
		// The switch uses mCurrentTag, not temptag. While a child is active its nested tags never
		// reach startElement's switch, so mCurrentTag still names the child's own tag, e.g.
		// RATING, when its end tag arrives.
		if (mCurrentTag != null) {

			switch (mCurrentTag) {

			case RATING:
				if (mCurrentRating != null) {
					// Clearing the field sends later events back to the work.
					mRatings.add(mCurrentRating);
					mCurrentRating = null;
				}
				break;
			case GENRE:
				mGNGenres.add(mGenre);
				mGenre = null;
				break;
			case CONTRIBUTOR:
				if (mCurrentContributor != null) {
					mContributors.add(mCurrentContributor);
					mCurrentContributor = null;
				}
				break;
			case CONTRIBUTION:
				// Only the flag is cleared; mContribution stays for getContribution.
				mIsInContributionTag=false;
				break;
			case XID:
				if(mXIDList!=null){
					// The XID is appended even if its value was never set.
					mXIDList.add(mCurrentXID);
					mCurrentXID=null;
				}
				break;
			case URL:
				switch (mCurrentURLType) {
				case IMAGE_GALLERY:
					// The gallery map for this URL is stored once here; clearing it stops the next
					// URL from sharing it.
					if (mGalleryURLList != null && mCurrentGalleryURL != null) {
						mGalleryURLList.add(mCurrentGalleryURL);
					}
					mCurrentGalleryURL = null;
					break;
				default:
					break;
				}

				// Cleared so a later URL starts from its own TYPE and SIZE.
				mCurrentURLType = null;
				mCurrentURLSize = null;

				break;
			case VIDEODISCSET:
				if(mCurrrentVideoDiskSet!=null){
					// Unlike other children, the disc set also receives its own end event before
					// it is stored.
					mCurrrentVideoDiskSet.endElement(uri, localName, qName);
					mDiscSet.add(mCurrrentVideoDiskSet);
					mCurrrentVideoDiskSet=null;
				}
				break;
			case SERIES:
				// mSeries is kept for getSeries; only event routing stops.
				isInSeriesTag=false;
				break;
			case SEASON:
				isInSeasonTag=false;

				break;
			case SCENE:
				if (mScenes != null) {
					// Clearing mCurrentScene ends forwarding to it.
					mScenes.add(mCurrentScene);
					mCurrentScene = null;
				}

				break;

			case URLGROUP:
				// An IMAGE group replaces any earlier one, IMAGE_GALLERY groups are appended, and
				// other types are dropped; in every case the open group is cleared.
				if(mCurrentURLGroupType!=null){
					switch(mCurrentURLGroupType){
					case IMAGE:
						mImageURLGroup=mCurrentURLGroup;
						break;
					case IMAGE_GALLERY:
						if(mGalleryURLGroupList!=null && mCurrentURLGroup!=null)
							mGalleryURLGroupList.add(mCurrentURLGroup);
						break;
					default:
						break;

					}
					mCurrentURLGroupType=null;
				}
				mCurrentURLGroup=null;
				break;

			default:
				break;

			}

			// Cleared only when this end tag matches the open tag. For example, after </TITLE> the
			// tag is null, so whitespace between elements is not taken as title text.
			if (mCurrentTag.equals(getTag(localName))) {
				mCurrentTag = null;
			}
		}
		}
	}

	/**
	 * Only the GN ID and title are written, each wrapped by putTags, inside an AV_WORK element;
	 * the StringBuilder's initial capacity of 2 grows as needed.
	 */
	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException {

		StringBuilder tagContent = new StringBuilder(2);

		tagContent.append(putTags(IAvWork.XmlElementName.GN_ID.name(), mGnId));
		tagContent.append(putTags(IAvWork.XmlElementName.TITLE.name(), mTitle));

		return putTags(IAvWork.XmlElementName.AV_WORK.name(), tagContent.toString());
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public String getGnId() {
		return mGnId;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getDateType() {
		return mDateType;
	}

	@Override
	public String getDate() {
		return mDate;
	}

	@Override
	public String getProductionType() {

		return mProductionType;
	}

	@Override
	public int getProductionTypeId() {
		return mProductionTypeId;
	}

	@Override
	public List<IGenre> getGenreObjects() {

		return mGNGenres;
	}

	@Override
	public List<IContributor> getContributors() {
		return mContributors;
	}

	@Override
	public ISeries getSeries() {
		return mSeries;
	}

	@Override
	public ISeason getSeason() {
		return mSeason;
	}

	@Override
	public List<IRating> getRatings() {
		return mRatings;
	}

	@Override
	public String getDurationUnits() {
		return mDurationUnits;
	}

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public int compareTo(IAvWork that) {

		// Both ranks are shorts, so their difference fits an int. For example, rank 1 against rank
		// 3 gives -2, and lower ranks sort first.
		return mRank - that.getRank();
	}

	@Override
	public Short getRank() {
		return mRank;
	}

	@Override
	public Contribution getContribution() {

		return mContribution;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public String getMobileSynopsis() {
		return mSynopsis;
	}

	@Override
	public String getCertificate() {
		// This and the following item getters delegate to the linked item and return null, or 0
		// for numbers, when no item is linked.
		return mItem != null ? mItem.getCertificate() : null;

	}

	@Override
	public String getUriTrailer() {
		return mItem != null ? mItem.getUriTrailer() : null;

	}
	

	@Override
	public int getPopularity() {
		return mItem != null ? mItem.getPopularity() : 0;

	}

	@Override
	public String getYear() {
		return mItem != null ? mItem.getYear() : null;

	}

	@Override
	public String getRunningTime() {
		return mItem != null ? mItem.getRunningTime() : null;

	}

	@Override
	public long getFileSize() {
		return mItem != null ? mItem.getFileSize() : 0;

	}

	@Override
	public int[] getChildItemsIds() {
		return mItem != null ? mItem.getChildItemsIds() : null;

	}

	@Override
	public IItem.videoType getVideoType() {
		return mItem != null ? mItem.getVideoType() : null;
	}

	@Override
	public List<IItemFile> getDeviceCompatibileFilesForThisItemLicense(
			Context context, ILicense license, int deviceId) {
		return mItem != null ? mItem.getDeviceCompatibleFiles(context,
				deviceId) : null;
	}

	@Override
	public List<IItemFile> getDeviceCompatibleFiles(Context context, int deviceId) {

		return mItem != null ? mItem.getDeviceCompatibleFiles(context,deviceId) : null;
	}

	@Override
	public List<IItemFile> getFilesForThisItemLicense(Context context,
			ILicense license) {
		return mItem != null ? mItem.getFilesForThisItemLicense(context,
				license) : null;
	}

	@Override
	public String getImageUriByGeometry(String geometryName) {

		// Converting the IMAGE group replaces the map filled from IMAGE URL elements. If the key
		// is missing, or no map exists, the linked item is asked; for example, "large" absent from
		// the map uses the item's "large" URL.
		String imageUrl = null;
		// URL groups are converted to a map lazily on first access
		if(mImageURLGroup!=null){
			mImageURL=mImageURLGroup.getURLMap();
			mImageURLGroup=null;
			
		}
		if (mImageURL != null && mImageURL.containsKey(geometryName))
			imageUrl = mImageURL.get(geometryName);

		else if (mItem != null)
			imageUrl = mItem.getImageUriByGeometry(geometryName);

		return imageUrl;
	}

	@Override
	public List<HashMap<String, String>> getGalleryImageURLList() {
		// Gallery groups are converted once: each group's map is added in order, then the group
		// list is dropped, so later calls return the same list. With no groups, the maps from
		// IMAGE_GALLERY URL elements are returned, or null if there were none.
		if (mGalleryURLGroupList != null) {
			mGalleryURLList = new ArrayList<HashMap<String, String>>();
			for (IURLGroup urlGroup : mGalleryURLGroupList) {
				mGalleryURLList.add(urlGroup.getURLMap());
			}

			mGalleryURLGroupList = null;
		}
		return mGalleryURLList;
	}

	@Override
	public String getSceneDataURL() {

		return mSceneDataURL;
	}

	@Override
	public List<IPerson> getPersonsByType(String contributorTypeString) {
		// Types are matched with equalsIgnoreCase, so "director" matches "Director". A contributor
		// is added once for each matching contribution, so one with two matching contributions
		// appears twice.
		List<IPerson> returnList = new ArrayList<IPerson>();

		if (mContributors != null && !mContributors.isEmpty())
			for (int i = 0; i < mContributors.size(); i++) {
				if (mContributors.get(i).getContributions() != null)
					for (IContribution contr : mContributors.get(i)
							.getContributions()) {
						if (contr.getContributionType().equalsIgnoreCase(
								contributorTypeString))
							returnList.add(mContributors.get(i));
					}
			}

		// Falls back to the item's list only when no contributor matched; that list is returned as
		// the item gives it.
		if (mItem != null && returnList.isEmpty())
			returnList = mItem.getPersonsByType(contributorTypeString);

		return returnList;
	}

	@Override
	public List<ILicense> getOwnLicences() {

		return mItem != null ? mItem.getOwnLicences() : null;
	}

	@Override
	public List<ILicense> getRentLicences() {
		return mItem != null ? mItem.getRentLicences() : null;
	}

	@Override
	public ILicense getLicenseById(int licenseId) {
		return mItem != null ? mItem.getLicenseById(licenseId) : null;
	}

	@Override
	public Boolean getPersistent() {
		// Without a linked item this is Boolean.FALSE; mPersistent is not consulted.
		return mItem != null ? mItem.getPersistent() : Boolean.valueOf(false);
	}

	@Override
	public void setId(int id) {
		mId = id;

	}

	@Override
	public void setType(String type) {
		mType = type;

	}

	@Override
	public void setCategory(String category) {
		mCategory = category;

	}

	@Override
	public void setTitle(String title) {
		mTitle = title;

	}

	@Override
	public void setSynopsis(String synopsis) {
		mSynopsis = synopsis;

	}

	@Override
	public void setMobileSynopsis(String mobileSynopsys) {
		mMobileSynopsis = mobileSynopsys;

	}

	@Override
	public void setCertificate(String certificate) {
		mCertificate = certificate;

	}

	@Override
	public void setUriTrailer(String uri) {

	}

	@Override
	public void setPopularity(int popularity) {
		mPopularity = popularity;

	}

	@Override
	public void setYear(String year) {
		mYear = year;

	}

	@Override
	public void setFileSize(long filesize) {
		mFileSize = filesize;

	}

	@Override
	public void setCast(String castString) {

	}

	@Override
	public void setDirectors(String directorsString) {

	}

	@Override
	public void setChildItemIds(int[] array) {

	}

	@Override
	public void setChildItemIds(String childItemString) {

	}

	@Override
	public HashMap<String, String> getImageUris() {
		// must be null.
		return null;
	}

	@Override
	public void setPersistent(Boolean persist) {
		mPersistent = persist;

	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		// must be null.
	}

	@Override
	public void setRunningTime(String runningTime) {

	}

	@Override
	public List<IPerson> getPersons() {
		// A new list on each call, holding the parsed contributors in parse order; the adds
		// compile because IContributor is an IPerson.
		List<IPerson> personlist = new ArrayList<IPerson>();

		for (IContributor contr : mContributors) {
			personlist.add(contr);

		}

		return personlist;
	}

	@Override
	public void setGnId(String gnid) {
		mGnId = gnid;

	}

	@Override
	public void setDate(String date) {
		mDate = date;

	}

	@Override
	public void setProductionType(String productionType) {
		mProductionType = productionType;

	}

	@Override
	public void setProductionTypeId(int productionTypeId) {
		mProductionTypeId = productionTypeId;

	}

	@Override
	public void setDurationMinutes(int durationUnits) {
		// Stores the number as given; its unit is whatever mDurationUnits says.
		mDuration = durationUnits;

	}

	@Override
	public void setRank(Short rank) {
		mRank = rank;

	}

	@Override
	public String getSynopsis() {

		return mSynopsis;
	}

	@Override
	public void initialize(IConfiguration configuration) {
	}

	@Override
	public void checkCofigurationInitialized()
			throws ConfigurationNotInitialized {

	}

	@Override
	public IConfiguration getConfig() throws ConfigurationNotInitialized {
		// Not implemented
		return null;
	}

	@Override
	public String toDbString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {
		return null;
	}

	@Override
	public IBaseType fromDbString(String dataString)
			throws EngineNotInitializedException {
		return null;
	}

	@Override
	public ContentValues getExtendedContentValues() {
		// Just null.
		return null;
	}

	@Override
	public HashMap<Uri, List<ContentValues>> getCustomContentValues() {
		// Just null.
		return null;
	}

	/**
	 * Genre open between a GENRE start tag and its end tag, which appends it to mGNGenres and
	 * clears the field.
	 */
	private IGenre mGenre;

	@Override
	public List<IXID> getXIDLIST() {
		return mXIDList;
	}

	@Override
	public String getETAG() {
		// not implemented
		return null;
	}

	@Override
	public void setETAG(String eTag) {

	}

	@Override
	public void linkToItem(IItem item) {
		// Replaces any earlier link; passing null turns off every item fallback.
		mItem = item;

	}

	@Override
	public List<IVideoDiscSet> getVideoDiscSet() {
		return mDiscSet;
	}

	@Override
	public List<String> getGenresList() {
		// Genre names in parse order; the linked item's list is used only when no genre was
		// parsed.
		List<String> returnedGenres = new ArrayList<String>();
		for (IGenre gen : mGNGenres)
			returnedGenres.add(gen.getGenre());

		if (mItem != null && returnedGenres.isEmpty())
			returnedGenres = mItem.getGenresList();
		return returnedGenres;
	}

	@Override
	public List<IItemXID> getExternalIds() {
		// External IDs come only from the linked item; parsed XIDs are exposed by getXIDLIST
		// instead.
		if (mItem != null) {
			return mItem.getExternalIds();
		}
		return null;
	}

	@Override
	public int getEpisodeNumber() {
		return mEpisodeNumber;
	}

	@Override
	public List<IScene> getScenes() {
		return mScenes;
	}


	@Override
	public String getProvider() {
		return mItem!=null?mItem.getProvider():null;
	}

	@Override
	public void setProvider(String providerName) {
		
	}

	@Override
	public String getSynopsisLanguage() {
		return mSynopsisLanguage;
	}

	@Override
	public void setPreloadCover(String path) {
		
		
	}

	@Override
	public void setPreloadFile(String path) {
		
		
	}

	@Override
	public void setPreloadThumbnail(String path) {
		
		
	}

	@Override
	public void setPreloadPromo(String path) {
		
		
	}

	@Override
	public String getPreloadCover() {
		
		return null;
	}

	@Override
	public String getPreloadFile() {
		
		return null;
	}

	@Override
	public String getPreloadThumbnail() {
		return null;
	}

	@Override
	public String getPreloadPromo() {
		return null;
	}

	@Override
	public List<ICacheableObject> getAdditionalCacheableObjects() {
		return null;
	}

}
