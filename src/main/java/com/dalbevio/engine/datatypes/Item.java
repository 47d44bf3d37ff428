/*
 * Holds one media item and fills it in one of three ways: from SAX parser events, from a database
 * cursor, or through setters. It writes the item back out as an XML fragment, as ContentValues for
 * the item cache provider, or as Image and ItemPerson objects cached alongside it. During parsing,
 * startElement records the open tag in mCurrentTag, characters stores text in the field for that
 * tag, and endElement clears it. A licenses element switches on a mode in which events go to the
 * most recent License instead. Static comparators and sortItems order lists of IItem by title or
 * by popularity.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.ItemsDataTableBuilder;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.cache.ICacheableObject;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IItem.XmlElementName;
import com.dalbevio.engine.interfaces.datatypes.IItem.videoType;
import com.dalbevio.engine.interfaces.datatypes.IItemFile;
import com.dalbevio.engine.interfaces.datatypes.IItemXID;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.datatypes.IMutableImage;
import com.dalbevio.engine.interfaces.datatypes.IMutableItem;
import com.dalbevio.engine.interfaces.datatypes.IMutableItemPerson;
import com.dalbevio.engine.interfaces.datatypes.IPerson;
import com.dalbevio.engine.interfaces.providers.IItemProvider;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Item extends BaseType<XmlElementName> implements IMutableItem {

	/**
	 * Log tag string; the Log.w call in characters passes this object itself rather than this
	 * string.
	 */
	String TAG = "Item";
	private static final long serialVersionUID = -1837937288139752966L;

	private Context mAppContext;
	/**
	 * Tag currently open at item level; characters uses it to choose which field receives text,
	 * and null means text is ignored.
	 */
	XmlElementName mCurrentTag;

	/**
	 * Positional column list for SELECT queries; each DB_ index below must equal the position of
	 * its column here, because getItemFromCursor reads by position, not by name.
	 */
	public static final String[] COULUMNS_ORDER = { "tblItems.itemID",
			"tblItems.type", "tblItems.category",
			"tblItems.title", "tblItems.synopsis",
			"tblItems.mobileSynopsis",
			"tblItems.certificate",
			"tblItems.videoLanguage",
			"tblItems.trailerUrl",
			"tblItems.popularity", "tblItems.year",
			"tblItems.runningTime",
			"tblItems.filesize" };

	/**
	 * Cursor positions for getItemFromCursor, matching COULUMNS_ORDER entries 0 through 12.
	 */
	private final static int DB_ITEM_ID = 0;
	private final static int DB_TYPE = 1;
	private final static int DB_CATEGORY = 2;
	private final static int DB_TITLE = 3;
	private final static int DB_SYNOPSIS = 4;
	private final static int DB_MOBILE_SYNOPSIS = 5;
	private final static int DB_CERTIFICATE = 6;
	private final static int DB_VIDEO_LANG = 7;
	private final static int DB_TRAILER_URL = 8;
	private final static int DB_POPULARITY = 9;
	private final static int DB_YEAR = 10;
	private final static int DB_RUNNING_TIME = 11;
	private final static int DB_FILE_SIZE = 12;

	/**
	 * Parsed from the id element with Integer.valueOf, so a non-numeric id ends parsing with a
	 * NumberFormatException.
	 */
	public int mId;
	private String mType;
	public String mCategory;
	private String mTitle;
	private String mSynopsis;
	private String mMobileSynopsis;
	private String mCertificate;
	private String mVideoLanguage;
	private String mUriTrailer;
	/**
	 * Stays 0 unless set by a cursor or setPopularity; the XML parser never writes it.
	 */
	private int mPopularity = 0;
	private String mYear;
	private String mRunningTime;
	/**
	 * -1 remains when no filesize element or column was read, or when the filesize text failed to
	 * parse.
	 */
	private long mFileSize = -1;
	private String mISource;
	private String mCast;
	private String mDirector;

	/**
	 * Provider name kept only through setProvider and returned by getProvider.
	 */
	private String mProdiverName;

	/** IDs of the items that belong to this item. */
	private int[] mChildItems;
	/** Images associated with an item, key is the geometry string */
	private HashMap<String, String> mImageUris = new HashMap<String, String>();
	/**
	 * Returned directly by getPersons and scanned by getPersonsByType; nothing in this class adds
	 * to it.
	 */
	private List<IPerson> mPersonList = new ArrayList<IPerson>();
	/** Genres in strings */
	private List<String> mGenres = new ArrayList<String>();
	/** Helper to hold current parsed geometry in parser */
	private String mCurrentGeometry;
	/**
	 * Filled only while the licenses element is being parsed; the last entry receives delegated
	 * SAX events.
	 */
	private List<ILicense> mLicenses;
	/**
	 * True from the opening to the closing licenses element; while set, startElement leaves
	 * mCurrentTag as licenses.
	 */
	boolean parsingLicenses = false;
	/**
	 * True between a license start and its end; only then does characters forward text to the last
	 * License.
	 */
	boolean inLicense = false;
	/** List of files for this item */
	private List<IItemFile> mItemFiles = new ArrayList<IItemFile>();
	private String mPreloadCover;
	private String mPreloadFile;
	private String mPreloadThumbnail;
	private String mPreloadPromo;
	/**
	 * Boxed flag written as 1 or 0 in the persistent column and read back the same way.
	 */
	private Boolean mPersistent = false;
	/**
	 * Searched before mRentLicenseList by getLicenseById.
	 */
	private List<ILicense> mOwnLicenseList = new ArrayList<ILicense>();
	private List<ILicense> mRentLicenseList = new ArrayList<ILicense>();
	private List<IItemXID> mExternalIDs = new ArrayList<IItemXID>();

	/**
	 * Accepts every XmlElementName tag but has no Context; call setContext if one is needed later.
	 */
	public Item() {
		super(XmlElementName.values());
	}

	/**
	 * Restricts recognised tags to tagList; BaseType, whose code is not shown here, keeps that
	 * list.
	 */
	public Item(Context appContext, XmlElementName[] tagList) {
		super(tagList);
		mAppContext = appContext;
	}

	/**
	 * Returns a new list of persons that carry a type equal to the argument, ignoring case.
	 * Persons with null types are skipped, and a null argument matches none. A person listing the
	 * same type twice, for example ["actor","Actor"] with type "actor", is added twice.
	 */
	@Override
	public List<IPerson> getPersonsByType(String type) {
		List<IPerson> returnList = new ArrayList<IPerson>();

		for (int i = 0; i < mPersonList.size(); i++) {

			if (mPersonList.get(i).getTypes() != null) {
				for (String s : mPersonList.get(i).getTypes()) {

					if (s.equalsIgnoreCase(type)) {
						returnList.add(mPersonList.get(i));
					}
				}
			}

		}

		return returnList;
	}

	@Override
	public List<IPerson> getPersons() {
		// The internal list itself, so caller changes alter this item.
		return mPersonList;
	}

	/**
	 * Replaces the context given to the two-argument constructor or to getItemFromCursor.
	 */
	public void setContext(Context c) {
		mAppContext = c;
	}

	/** {@inheritDoc} */
	@Override
	public int getId() {
		return mId;
	}

	/** {@inheritDoc} */
	@Override
	public void setId(int Id) {
		mId = Id;
	}

	/** {@inheritDoc} */
	@Override
	public String getType() {
		return mType;
	}

	/** {@inheritDoc} */
	@Override
	public void setType(String type) {
		mType = type;
	}

	/** {@inheritDoc} */
	@Override
	public String getCategory() {
		return mCategory;
	}

	/** {@inheritDoc} */
	@Override
	public void setCategory(String category) {
		mCategory = category;
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return mTitle;
	}

	/** {@inheritDoc} */
	@Override
	public void setTitle(String title) {
		mTitle = title;
	}

	/** {@inheritDoc} */
	@Override
	public String getSynopsis() {
		return mSynopsis;
	}

	/** {@inheritDoc} */
	@Override
	public void setSynopsis(String synopsis) {
		mSynopsis = synopsis;
	}

	/** {@inheritDoc} */
	@Override
	public String getMobileSynopsis() {
		return mMobileSynopsis;
	}

	@Override
	public void setMobileSynopsis(String mobileSynopsis) {
		mMobileSynopsis = mobileSynopsis;

	}

	/** {@inheritDoc} */
	@Override
	public String getCertificate() {
		return mCertificate;
	}

	/** {@inheritDoc} */
	@Override
	public void setCertificate(String certificate) {
		mCertificate = certificate;
	}

	/** {@inheritDoc} */
	@Override
	public String getUriTrailer() {
		return mUriTrailer;
	}

	/** {@inheritDoc} */
	@Override
	public void setUriTrailer(String uriTrailer) {
		mUriTrailer = uriTrailer;
	}

	/** {@inheritDoc} */
	@Override
	public int getPopularity() {
		return mPopularity;
	}

	/** {@inheritDoc} */
	@Override
	public void setPopularity(int popularity) {
		mPopularity = popularity;
	}

	/** {@inheritDoc} */
	@Override
	public String getYear() {
		return mYear;
	}

	/** {@inheritDoc} */
	@Override
	public void setYear(String year) {
		mYear = year;
	}

	/** {@inheritDoc} */
	@Override
	public String getRunningTime() {
		return mRunningTime;
	}

	/** {@inheritDoc} */
	@Override
	public void setRunningTime(String runningTime) {
		mRunningTime = runningTime;
	}

	/** {@inheritDoc} */
	@Override
	public long getFileSize() {
		return mFileSize;
	}

	/** {@inheritDoc} */
	@Override
	public void setFileSize(long size) {
		mFileSize = size;
	}

	/** {@inheritDoc} */
	@Override
	public HashMap<String, String> getImageUris() {
		return mImageUris;
	}

	/** {@inheritDoc} */
	@Override
	public List<String> getGenresList() {
		return mGenres;
	}

	/**
	 * Handles SAX text. In license mode it forwards text only while inside a license. Otherwise it
	 * writes the text into the field selected by mCurrentTag. Each call assigns the field rather
	 * than appending to it.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (parsingLicenses) {
			if (inLicense) {
				mLicenses.get(mLicenses.size() - 1).characters(ch, start, length);
			}
		} else {

			// Most fields keep the text untrimmed; only id, year, geometry and filesize are
			// trimmed before use.
			final String text = new String(ch, start, length);

			if (text.length() == 0) {
				return;
			}
			if (mCurrentTag != null) {
				switch (mCurrentTag) {
				case id:
					mId = Integer.valueOf(text.trim());
					break;
				case code:
					mType = text;
					break;
				case title:
					mTitle = text;
					break;
				case year:
					mYear = text.trim();
					break;
				case cast:
					mCast = text;
					break;
				case certificate:
					mCertificate = text;
					break;
				case trailer_url:
					mUriTrailer = text;
					break;
				case director:
					mDirector = text;
					break;
				case running_time:
					mRunningTime = text;
					break;
				case synopsis:
					mSynopsis = text;
					break;
				case mobile_synopsis:
					mMobileSynopsis = text;
					break;
				case video_language:
					mVideoLanguage = text;
					break;
				case isrc:
					mISource = text;
					break;
				case category:
					mCategory = text;
					break;
				case genres:
					// Splits on commas, drops blank pieces and keeps the others as given, spaces
					// included. For example "Drama, ,Comedy" gives ["Drama", " Comedy"]. The
					// trailing comma written by toXmlString yields no extra entry, because split
					// discards trailing empty strings.
					String[] tb = text.split(",");
					if (tb != null) {
						mGenres = new ArrayList<String>();

						for (String s : tb) {
							if (s.trim().length() > 0) {
								mGenres.add(s);
							}

						}

					}
					break;
				case geometry:
					// Remembered so that the next url text inside the same img can be stored under
					// this geometry key.
					mCurrentGeometry = text.trim();
					break;
				case url:
					// A url that arrives before any geometry in its img is dropped, because
					// startElement cleared the geometry when the img opened.
					if (mCurrentGeometry != null) {
						mImageUris.put(mCurrentGeometry, text);
					}
					break;
				case filesize:
					try {
						// Any parse failure is only logged, so mFileSize keeps its earlier value,
						// -1 by default.
						mFileSize = Long.valueOf(text.trim());
					} catch (Exception e) {
						Log.w(this, "Items filesize wrong =" + text);
					}
					break;

				case items: {
					// Space-separated child ids. An empty token, as from two spaces in a row,
					// leaves 0 in its slot. For example "4  9" gives [4, 0, 9], while a
					// non-numeric token throws.
					String[] chi = text.split(" ");
					int[] chii = new int[chi.length];
					for (int i = 0; i < chi.length; i++) {
						if (chi[i].length() > 0) {

							chii[i] = Integer.valueOf(chi[i]);
						}

					}
					mChildItems = chii;
					break;
				}
				}
			}
		}

	}

	/**
	 * Closes a tag. In license mode, the closing licenses element ends the mode, a license end
	 * clears inLicense, and anything else is forwarded to the last License. Otherwise it clears
	 * mCurrentTag when the closing element matches it, so text between elements is not written
	 * into the previous field.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Fires only when img is still the current tag when an element closes; a closing geometry
		// or url child has already set mCurrentTag to null.
		if (mCurrentTag != null) {
			if (mCurrentTag.equals(XmlElementName.img)) {
				mCurrentGeometry = null;
			}
		}

		if (parsingLicenses) {
			// mCurrentTag still holds licenses here because startElement does not change it in
			// license mode, so this test matches only the closing licenses element.
			if (mCurrentTag.name().equals(localName)) {
				parsingLicenses = false;
			} else {
				if (XmlElementName.license.name().equals(localName)) {
					inLicense = false;
				} else {
					mLicenses.get(mLicenses.size() - 1).endElement(uri, localName, qName);
				}
			}
		} else {
			if (mCurrentTag != null && mCurrentTag.equals(getTag(localName))) {
				mCurrentTag = null;
			}
		}
	}

	/**
	 * Opens a tag. In license mode, each license element starts a new License that receives the
	 * following events. Otherwise it looks up the tag, turns on license mode for licenses, and
	 * resets the geometry for each img so that urls from an earlier img are not filed under a
	 * stale key.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (parsingLicenses) {
			if (XmlElementName.license.name().equals(localName)) {
				mLicenses.add(new License(ILicense.XmlElementName.values()));
				inLicense = true;
			} else {
				mLicenses.get(mLicenses.size() - 1).startElement(uri, localName, qName, atts);
			}
		} else {
			mCurrentTag = getTag(localName);
			if (mCurrentTag != null && mCurrentTag.equals(XmlElementName.licenses)) {
				parsingLicenses = true;
			} else if (mCurrentTag != null) {
				if (mCurrentTag.equals(XmlElementName.img)) {
					if (mImageUris == null) {
						mImageUris = new HashMap<String, String>();
					}
					mCurrentGeometry = null;
				}
			}
		}

	}

	/**
	 * Builds an item element with id always present, each other text field only when non-null,
	 * genres joined with a trailing comma and child ids joined with a trailing space. Both joined
	 * forms parse back through characters. For example, children [3, 8] become "3 8 " and genres
	 * [A, B] become "A,B,". The provider argument is not read.
	 */
	public String toXmlString(IItemProvider itemProvider) throws ProviderNotInitializedException,
			EngineNotInitializedException, CorruptedDataException {
		StringBuilder sb = new StringBuilder(512);
		sb.append("<" + XmlElementName.item + ">");
		sb.append(putTags(XmlElementName.id.name(), "" + mId));
		if (mTitle != null) {
			sb.append(putTags(XmlElementName.title.name(), mTitle));
		}
		if (mYear != null) {
			sb.append(putTags(XmlElementName.year.name(), "" + mYear));
		}
		if (mCast != null) {
			sb.append(putTags(XmlElementName.cast.name(), mCast));
		}
		if (mDirector != null) {
			sb.append(putTags(XmlElementName.director.name(), mDirector));
		}
		if (mRunningTime != null) {
			sb.append(putTags(XmlElementName.running_time.name(), mRunningTime));
		}
		if (mCertificate != null) {
			sb.append(putTags(XmlElementName.certificate.name(), mCertificate));
		}
		if (mSynopsis != null) {
			sb.append(putTags(XmlElementName.synopsis.name(), mSynopsis));
		}
		if (mMobileSynopsis != null) {
			sb.append(putTags(XmlElementName.mobile_synopsis.name(), mMobileSynopsis));
		}
		if (mVideoLanguage != null) {
			sb.append(putTags(XmlElementName.video_language.name(), mVideoLanguage));
		}
		if (mISource != null) {
			sb.append(putTags(XmlElementName.isrc.name(), mISource));
		}
		if (mCategory != null) {
			sb.append(putTags(XmlElementName.category.name(), mCategory));
		}
		if (mGenres != null) {
			String genres = "";
			for (String s : mGenres) {
				genres += s + ",";
			}
			sb.append(putTags(XmlElementName.genres.name(), genres));
		}
		if (mUriTrailer != null) {
			sb.append(putTags(XmlElementName.trailer_url.name(), mUriTrailer));
		}
		if (mChildItems != null) {
			String children = "";
			for (int ch : mChildItems) {
				children += ch + " ";
			}

			sb.append(putTags(XmlElementName.items.name(), children));
		}
		sb.append("</" + XmlElementName.item + ">");
		return sb.toString();
	}

	/**
	 * Creates a string out of the items columns. This is used with SELECT
	 * queries.
	 * 
	 * @return returns a comma separated, single string representing the columns
	 *         of the items
	 */
	public static final String getColumnsForSelect() {
		// Wraps the list in single spaces so it can be placed between SELECT and FROM. With the 13
		// entries it yields " tblItems.itemID, tblItems.type, … tblItems.filesize ".
		StringBuffer sb = new StringBuffer(150);
		sb.append(" ");
		for (int i = 0; i < COULUMNS_ORDER.length; i++) {

			// Appends a comma after every column but the last.
			if (i < COULUMNS_ORDER.length - 1) {
				sb.append(COULUMNS_ORDER[i] + ", ");
			} else {
				sb.append(COULUMNS_ORDER[i]);
			}

		}
		sb.append(" ");
		return sb.toString();
	}

	/**
	 * Returns an item loaded from the cursor.
	 * 
	 * @param dbCursor
	 *            cursor holding the columns in the order of COULUMNS_ORDER
	 * @param context
	 *            context given to the new item
	 * @return the loaded item
	 */
	public static Item getItemFromCursor(Cursor dbCursor, Context context) {
		// Reads by position, so the query must select getColumnsForSelect(). Unlike
		// loadFromCursor, it does not read the persistent column, which leaves mPersistent false.
		Item item = new Item(context, XmlElementName.values());
		item.mId = dbCursor.getInt(DB_ITEM_ID);
		item.mType = dbCursor.getString(DB_TYPE);
		item.mCategory = dbCursor.getString(DB_CATEGORY);
		item.mTitle = dbCursor.getString(DB_TITLE);
		item.mSynopsis = dbCursor.getString(DB_SYNOPSIS);
		item.mMobileSynopsis = dbCursor.getString(DB_MOBILE_SYNOPSIS);
		item.mCertificate = dbCursor.getString(DB_CERTIFICATE);
		item.mVideoLanguage = dbCursor.getString(DB_VIDEO_LANG);
		item.mUriTrailer = dbCursor.getString(DB_TRAILER_URL);
		item.mPopularity = dbCursor.getInt(DB_POPULARITY);
		item.mYear = dbCursor.getString(DB_YEAR);
		item.mRunningTime = dbCursor.getString(DB_RUNNING_TIME);
		item.mFileSize = dbCursor.getLong(DB_FILE_SIZE);

		return item;
	}

	/**
	 * Joins genres with ", " and no trailing separator, so [Drama, Comedy] gives "Drama, Comedy".
	 * Returns null only when the list is null, and an empty list gives "".
	 */
	public String getGenres() {
		if (mGenres != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mGenres.size(); i++) {
				sb.append(mGenres.get(i));

				if (i < mGenres.size() - 1) {
					sb.append(", ");
				}
			}
			return sb.toString();
		}
		return null;

	}

	@Override
	public String toJsonString() {
		return null;
	}

	/**
	 * Sorts the items.
	 * 
	 * @param sortType
	 *            type used for sorting: 1 by popularity/date, 2 alphabetically
	 * 
	 * @param items
	 *            a List of items to sort
	 * 
	 */
	public static void sortItems(int sortType, List<IItem> items) {

		// Sorts the list in place. Only 1 and 2 have an effect; any other value leaves the order
		// unchanged.
		switch (sortType) {
		case 1:
			Collections.sort(items, popularityDateComparator);
			break;
		case 2:
			Collections.sort(items, alphabeticalComparator);
			break;
		default:
			break;
		}

	}

	/** Comparator for sorting by title */
	public static Comparator<IItem> alphabeticalComparator = new Comparator<IItem>() {

		// Orders items by title, ignoring case. A null title sorts before any non-null title, and
		// two null titles compare equal. For example, null, "beta" and "Alpha" sort as null,
		// "Alpha", "beta".
		@Override
		public int compare(IItem object1, IItem object2) {

			int ret = 0;

			if (object1.getTitle() == null && object2.getTitle() == null) {
				ret = 0;
			} else {
				if (object1.getTitle() == null) {
					ret = -1;

				} else {

					if (object2.getTitle() == null) {
						ret = 1;
					} else {
						// case insensitive
						ret = object1.getTitle().compareToIgnoreCase(object2.getTitle());
					}
				}
			}
			return ret;
		}

	};

	/**
	 * Comparator for sorting by popularity/date. Note that this method will
	 * call the Comparable of alphabetical ordering if popularity is the same.
	 */
	public static Comparator<IItem> popularityDateComparator = new Comparator<IItem>() {

		// Ascending popularity, so 3 comes before 5, with ties broken by alphabeticalComparator.
		// The ordering uses popularity alone and no date field.
		@Override
		public int compare(IItem object1, IItem object2) {
			int ret = 0;
			ret = new Integer(object1.getPopularity()).compareTo(object2.getPopularity());
			if (ret == 0) {
				// call the next method to get an alphabetical
				// comparator
				ret = alphabeticalComparator.compare(object1, object2);
			}
			return ret;
		}

	};

	@Override
	public videoType getVideoType() {
		// Only a category equal to "tv", ignoring case, gives tv; any other value, null included,
		// gives movie.
		return "tv".equalsIgnoreCase(mCategory) ? videoType.tv : videoType.movie;
	}

	/**
	 * Debug dump of the fields, including parser state, with no separator between the header and
	 * the first field.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(200);
		sb.append("========= " + mId + "===========");
		sb.append("inLicense= " + inLicense);
		sb.append("\nmAppContext=" + this.mAppContext);
		sb.append("\nmCast= " + mCast);
		sb.append("\nmCategory= " + mCategory);
		sb.append("\nmCertificate= " + mCertificate);
		sb.append("\nmChildItems= " + mChildItems);
		sb.append("\nmCurrentGeometry= " + mCurrentGeometry);
		sb.append("\nmCurrentTag= " + mCurrentTag);
		sb.append("\nmDirector= " + mDirector);

		sb.append("\nmFileSize= " + mFileSize);
		sb.append("\nmGenres= " + mGenres);
		sb.append("\nmId = " + mId);
		sb.append("\nmImageUris= " + mImageUris);
		sb.append("\nmISource= " + mISource);
		sb.append("\nmLicenses= " + mLicenses);
		sb.append("\nmMobileSynopsis= " + mMobileSynopsis);
		sb.append("\nmPopularity= " + mPopularity);
		sb.append("\nmPreloadCover= " + mPreloadCover);
		sb.append("\nmPreloadFile= " + mPreloadFile);
		sb.append("\nmPreloadPromo= " + mPreloadPromo);
		sb.append("\nmPreloadThumbnail= " + mPreloadThumbnail);
		sb.append("\nmRunningTime= " + mRunningTime);
		sb.append("\nmSynopsis= " + mSynopsis);
		sb.append("\nmTitle= " + mTitle);
		sb.append("\nmType= " + mType);
		sb.append("\nmUriTrailer= " + mUriTrailer);
		sb.append("\nmVideoLanguage= " + mVideoLanguage);
		sb.append("\nmYear= " + mYear);
		sb.append("\nparsingLicenses= " + parsingLicenses);

		sb.append("************* " + mId + "***************");
		return sb.toString();
	}

	@Override
	public List<IItemFile> getDeviceCompatibileFilesForThisItemLicense(Context context, ILicense license,
			int deviceTypeId) {
		return null;
	}

	@Override
	public List<IItemFile> getDeviceCompatibleFiles(Context context, int deviceTypeId) {
		return null;
	}

	@Override
	public List<IItemFile> getFilesForThisItemLicense(Context context, ILicense license) {
		return null;
	}

    @Override
    public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {

        // Serialises without a provider; the output depends only on this item's fields.
        return toXmlString(null);
    }

    @Override
    public void setChildItemIds(int[] itemIds) {

        mChildItems = itemIds;
    }

    @Override
    public void setChildItemIds(String arrayOfItemIdsCommaDelimited) {

        if (arrayOfItemIdsCommaDelimited != null) {
            final String[] itemArray = arrayOfItemIdsCommaDelimited.split(",");
            mChildItems = new int[itemArray.length];
            for (int i = 0; i < mChildItems.length; i++) {
                mChildItems[i] = Integer.parseInt(itemArray[i]);
            }
        }
    }

    @Override
    public void setCast(String castCommaDelimited) {

        // Stored as one comma-separated string and split into actor entries by
        // getAdditionalCacheableObjects.
        mCast = castCommaDelimited;
    }

    @Override
    public void setDirectors(String directorsCommaDelimited) {

        mDirector = directorsCommaDelimited;
    }

	@Override
	public String getImageUriByGeometry(String geometry) {

		// Returns null when no image was stored under this geometry.
		if (mImageUris.containsKey(geometry)) {
			return mImageUris.get(geometry);
		}

		return null;
	}

	@Override
	public Uri getCacheUri() {
		// Appends the item id to the provider's content URI, so id 42 addresses row 42.
		return ContentUris.withAppendedId(ItemsDataTableBuilder.CONTENT_URI, getId());

	}

	@Override
	public Uri getCacheTruncateUri() {
		return ItemsDataTableBuilder.CONTENT_TRUNCATE;
	}

	@Override
	public Uri getCacheFlushUri() {
		return ItemsDataTableBuilder.CONTENT_FLUSH;
	}

	/**
	 * Column names here must match those read by loadFromCursor, since the two round-trip through
	 * the cache provider. Persistent is written as 1 or 0.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("itemID", getId());
		contentValues.put("type", getType());
		contentValues.put("category", getCategory());
		contentValues.put("title", getTitle());
		contentValues.put("synopsis", getSynopsis());
		contentValues.put("mobileSynopsis", getMobileSynopsis());
		contentValues.put("certificate", getCertificate());
		contentValues.put("trailerUrl", getUriTrailer());
		contentValues.put("popularity", getPopularity());
		contentValues.put("year", getYear());
		contentValues.put("runningTime", getRunningTime());
		contentValues.put("filesize", getFileSize());
		contentValues.put("persistent", (getPersistent() ? 1 : 0));
		return contentValues;

	}

	/**
	 * Looks columns up by name, so column order does not matter, unlike getItemFromCursor. Any
	 * value other than 1 in the persistent column reads as false.
	 */
	@Override
	public void loadFromCursor(Cursor cursor) {
		int columnIndex;
		columnIndex = cursor.getColumnIndex("itemID");
		setId(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndex("type");
		setType(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex("category");
		setCategory(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex("title");
		setTitle(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex("synopsis");
		setSynopsis(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex("mobileSynopsis");
		setMobileSynopsis(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex("certificate");
		setCertificate(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex("trailerUrl");
		setUriTrailer(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex("popularity");
		setPopularity(cursor.getInt(columnIndex));

		columnIndex = cursor.getColumnIndex("year");
		setYear(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex("runningTime");
		setRunningTime(cursor.getString(columnIndex));

		columnIndex = cursor.getColumnIndex("filesize");
		setFileSize(cursor.getLong(columnIndex));

		columnIndex = cursor.getColumnIndex("persistent");
		setPersistent(cursor.getInt(columnIndex) == 1 ? true : false);
	}

	@Override
	public int[] getChildItemsIds() {
		return mChildItems;
	}

	@Override
	public void setPersistent(Boolean persistValue) {
		mPersistent = persistValue;
	}

	@Override
	public Boolean getPersistent() {
		return mPersistent;
	}

	@Override
	public List<ILicense> getOwnLicences() {
		return mOwnLicenseList;
	}

	@Override
	public List<ILicense> getRentLicences() {
		return mRentLicenseList;
	}

	/**
	 * Searches owned licenses, then rented ones, and returns the first id match or null.
	 */
	@Override
	public ILicense getLicenseById(int id) {
		for (int i = 0; i < mOwnLicenseList.size(); i++) {
			if (mOwnLicenseList.get(i).getId() == id) {
				return mOwnLicenseList.get(i);
			}
		}
		for (int i = 0; i < mRentLicenseList.size(); i++) {
			if (mRentLicenseList.get(i).getId() == id) {
				return mRentLicenseList.get(i);
			}
		}
		return null;
	}

	@Override
	public List<IItemXID> getExternalIds() {

		return mExternalIDs;
	}

	@Override
	public void setPreloadCover(String cover) {
		mPreloadCover = cover;
	}

	@Override
	public void setPreloadFile(String file) {
		mPreloadFile = file;
	}

	@Override
	public void setPreloadThumbnail(String thumbnail) {
		mPreloadThumbnail = thumbnail;
	}

	@Override
	public void setPreloadPromo(String promo) {
		mPreloadPromo = promo;
	}

	@Override
	public String getPreloadCover() {
		return mPreloadCover;
	}

	@Override
	public String getPreloadFile() {
		return mPreloadFile;
	}

	@Override
	public String getPreloadThumbnail() {
		return mPreloadThumbnail;
	}

	@Override
	public String getPreloadPromo() {
		return mPreloadPromo;
	}

	/**
	 * Builds the objects cached alongside this item, all linked by its id. It makes one Image per
	 * geometry key and one ItemPerson per comma-separated cast or director name, typed actor or
	 * director. Names keep their spaces, so "A, B" gives "A" and " B".
	 */
	@Override
	public List<ICacheableObject> getAdditionalCacheableObjects() {
		final List<ICacheableObject> cacheList = new ArrayList<ICacheableObject>();

		for (final String key : mImageUris.keySet()) {
			final IMutableImage newImg = new Image();
			newImg.setItemId(getId());
			newImg.setGeometry(key);
			newImg.setImageUrl(mImageUris.get(key));
			cacheList.add(newImg);
		}

		// The isEmpty check matters because "".split(",") yields one empty string, which would
		// otherwise become a nameless person.
		if (mCast != null && !mCast.isEmpty()) {
			for (String castName : mCast.split(",")) {
				IMutableItemPerson person = new ItemPerson();
				person.setItemId(getId());
				person.setName(castName);
				person.setType("actor");
				cacheList.add(person);
			}
		}

		if (mDirector != null && !mDirector.isEmpty()) {
			for (String directorName : mDirector.split(",")) {
				IMutableItemPerson person = new ItemPerson();
				person.setItemId(getId());
				person.setName(directorName);
				person.setType("director");
				cacheList.add(person);
			}
		}

		return cacheList;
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
	public String getProvider() {
		return mProdiverName;
	}

	@Override
	public void setProvider(String providerName) {
		mProdiverName = providerName;

	}
}
