/*
 * Builds a season record from SAX parse events and can write part of it back as XML. startElement,
 * characters and endElement share the current tag and whichever child object (AvWork, Series or
 * Genre) is open. While a child is open, every event is forwarded to it instead of being handled
 * here. When the child's own closing tag arrives, endElement files it into its list and clears the
 * reference. toXmlString writes only the id, title and season number inside a SEASON element.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IGenre;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableXID;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeason;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IVideoDiscSet;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IXID;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Season extends BaseType<ISeason.XmlElementName> implements ISeason {

	private static final long serialVersionUID = 4327159310255725902L;
	private static final String TAG = Season.class.getName();

	/**
	 * Stays non-null after the SERIES element closes. Only isInSeriesTag decides whether events
	 * are still forwarded to it.
	 */
	Series mSeries;
	private String mGnId;
	private int mSeasonNum;
	private String mTitle;
	private String mProductionType;
	private int mProductionTypeId;

	private List<IGenre> mGenres = new ArrayList<IGenre>();
	private List<IAvWork> mAvWorks = new ArrayList<IAvWork>();
	private List<IXID> mXIDList = new ArrayList<IXID>();
	private List<IVideoDiscSet> mDiscSet = new ArrayList<IVideoDiscSet>();

	/**
	 * Last tag opened at this level, not inside a child. It picks how text is stored and which
	 * child endElement files. It is reset once the matching closing tag is seen.
	 */
	private ISeason.XmlElementName mCurrentTag;
	private boolean isInSeriesTag;
	private IMutableXID mCurrentXID;
	private IGenre mGenre;
	private IAvWork mAvWork;

	protected Season() {super(ISeason.XmlElementName.values());}

	@Override
	public List<IXID> getXIDLIST() {return mXIDList;}

	@Override
	public List<IVideoDiscSet> getVideoDiscSet() {return mDiscSet;}

	@Override
	public void startElement(final String uri, final String localName, final String qName,
			final Attributes atts) throws SAXException {

		// AvWork is checked first, then the series (only while inside its tag), then the genre.
		// The early returns keep a child's inner tags from overwriting this object's fields.
		if (mAvWork != null) {
			mAvWork.startElement(uri, localName, qName, atts);
			return;
		} else if (mSeries != null && isInSeriesTag) {
			mSeries.startElement(uri, localName, qName, atts);
			return;
		} else if (mGenre != null) {
			mGenre.startElement(uri, localName, qName, atts);
			return;
		}

		mCurrentTag = getTag(localName);

		if (mCurrentTag != null) {
			switch (mCurrentTag) {
			case PRODUCTION_TYPE:
				try {
					// A missing or non-numeric ID attribute throws inside Integer.valueOf. The
					// exception is logged and the previous id is kept, which is 0 if none was
					// parsed.
					mProductionTypeId = Integer.valueOf(atts.getValue(ISeason.XmlAttributes.ID.name()));
				} catch (Exception e) {
					Log.w(this, "Parsing attribute Production Type Id FAILED", e);
				}
				break;
			case GENRE:
				mGenre = new Genre();
				// Only the genre receives its own opening tag, so it can read that element's
				// attributes. AvWork and Series start with the next inner tag.
				mGenre.startElement(uri, localName, qName, atts);
				break;
			case SERIES:
				isInSeriesTag = true;
				mSeries = new Series();
				break;
			case AV_WORK:
				mAvWork = new AvWork();
				break;
			case TITLE:
				// Clears the title so the chunks appended in characters start from an empty value.
				mTitle = null;
				break;
			case XID:
				mCurrentXID = new XID();
				if (mCurrentXID != null)
					mCurrentXID.setDataSource(atts.getValue(ISeason.XmlAttributes.DATASOURCE.name()));
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {

		if (mAvWork != null) {
			mAvWork.characters(ch, start, length);
			return;
		} else if (mSeries != null && isInSeriesTag) {
			mSeries.characters(ch, start, length);
			return;
		} else if (mGenre != null) {
			mGenre.characters(ch, start, length);
			return;
		}

		// SAX may split one text node over several calls; each call replaces the stored value
		// rather than appending, except for the title, which is appended.
		String text = new String(ch, start, length);
		// Empty chunks are skipped, so they never overwrite an id or production type.
		if (mCurrentTag != null && text.length() != 0) {

			switch (mCurrentTag) {
			case GN_ID:
				mGnId = text;
				break;
			case TITLE:
				// For example, chunks "Sea" and "son 1" give the title "Season 1".
				mTitle = (mTitle == null) ? text : mTitle + text;
				break;
			case SEASON_NUM:
				try {
					// Non-numeric text is logged and leaves the earlier season number in place.
					mSeasonNum = Integer.valueOf(text);
				} catch (Exception e) {
					Log.w(this, "Parsing attribute Season SEASON_NUM FAILED", e);
				}
				break;
				case PRODUCTION_TYPE:
					mProductionType = text;
					break;
			case XID:
				if (mCurrentXID != null)
					mCurrentXID.setValue(text);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {

		ISeason.XmlElementName temptag = getTag(localName);

		// The child's closing tag is not forwarded. It falls through to the switch below, where
		// mCurrentTag still holds the child's tag because forwarded startElement calls never
		// reached the assignment of mCurrentTag.
		if (mAvWork != null && temptag != ISeason.XmlElementName.AV_WORK) {
			mAvWork.endElement(uri, localName, qName);
			return;
		} else if (mSeries != null && isInSeriesTag && temptag != ISeason.XmlElementName.SERIES) {
			mSeries.endElement(uri, localName, qName);
			return;
		} else if (mGenre != null && temptag != ISeason.XmlElementName.GENRE) {
			mGenre.endElement(uri, localName, qName);
			return;
		}

		if (mCurrentTag != null) {
			switch (mCurrentTag) {
			case GENRE:
				if (mGenre != null) {
					mGenres.add(mGenre);
					// The whole list is re-sorted after each added genre, so it stays ordered by
					// the IGenre ordering throughout parsing.
					Collections.sort(mGenres);
					mGenre = null;
				}
				break;
			case SERIES:
				isInSeriesTag = false;
				break;
			case AV_WORK:
				if (mAvWork != null) {
					mAvWorks.add(mAvWork);
					mAvWork = null;
				}
				break;
			case XID:
				if (mXIDList != null) {
					mXIDList.add(mCurrentXID);
					mCurrentXID = null;
				}
				break;
			default:
				break;
			}
		}

		// Text arriving after a field's closing tag, such as whitespace, then matches no case and
		// is ignored.
		if (mCurrentTag != null && mCurrentTag.equals(getTag(localName)))
			mCurrentTag = null;
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException {

		StringBuilder tagContent = new StringBuilder(128);
		// Genres, AV works, XIDs and the series are not written. An unparsed season number appears
		// as "0".
		tagContent.append(putTags(ISeason.XmlElementName.GN_ID.name(), mGnId));
		tagContent.append(putTags(ISeason.XmlElementName.TITLE.name(), mTitle));
		tagContent.append(putTags(ISeason.XmlElementName.SEASON_NUM.name(), mSeasonNum + ""));

		return putTags(ISeason.XmlElementName.SEASON.name(), tagContent.toString());
	}

	// Interface Methods
	@Override
	public String getTitle() {return mTitle;}

	@Override
	public String getGnId() {return mGnId;}

	@Override
	public int getSeasonNum() {return mSeasonNum;}

	@Override
	public String getProductionType() {return mProductionType;}

	@Override
	public int getProductionTypeId() {return mProductionTypeId;}

	@Override
	public Series getSeries() {return mSeries;}

	/**
	 * Returns the same field as getSeasonNum.
	 */
	@Override
	public int getSeasonNumber() {return mSeasonNum;}

	/**
	 * Callers receive the internal list itself, so changes they make affect this object.
	 */
	@Override
	public List<IAvWork> getAvWorks() {return mAvWorks;}

	@Override
	public List<IGenre> getGenreObjects() {return mGenres;}

	@Override
	public void initialize(IConfiguration cfg) {}

	@Override
	public void checkCofigurationInitialized() throws ConfigurationNotInitialized {}

	@Override
	public IConfiguration getConfig() throws ConfigurationNotInitialized {return null;}

	/**
	 * Each JSON and database conversion here returns null.
	 */
	@Override
	public IBaseType getObjectFromJson(String data) throws EngineNotInitializedException {return null;}

	@Override
	public String toJsonString() throws EngineNotInitializedException {return null;}

	@Override
	public IBaseType fromDbString(String data) throws EngineNotInitializedException {return null;}

	@Override
	public String toDbString()
			throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {return null;}
}
