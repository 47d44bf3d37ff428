/*
 * Parses a Gracenote-style XML response string through SAX into a flat list of result objects.
 * parse creates a Response, installs it as the reader's content handler and returns it once the
 * whole document has been read. While an AvWork, Contributor, User, Series or Season child is
 * open, every start, text and end event goes to that child. Otherwise the handler looks up the
 * element and either records the STATUS attribute of RESPONSE or opens a new child. When a child's
 * own closing tag arrives, it is finished and appended to mResponseList, either inside its shared
 * collection or as an entry of its own.
 */
package com.dalbevio.engine.datatypes.gracenote;

import android.content.Context;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWorks;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributors;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IResponse;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeason;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeries;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeriesList;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IUser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Response extends BaseType<IResponse.XmlElementName> implements
		IResponse, ContentHandler {

	private static final long serialVersionUID = -4330163020354031139L;
	private static final String TAG = Series.class.getName();

	/**
	 * Collections that gather finished AvWork, Contributor and Series objects; each collection is
	 * put into mResponseList at most once, the first time one of its items completes.
	 */
	IAvWorks mAvWorkList = new AvWorks();
	IContributors mContributorList = new Contributors();
	ISeriesList mSeriesList = new SeriesList();
	/**
	 * At most one of these five children is non-null at a time, because startElement creates a new
	 * one only in the branch where all five are null; the open child receives every parser event.
	 */
	IAvWork mCurrentAvWork;
	IContributor mCurrentContributor;
	ISeries mCurrentSeries;
	ISeason mSeason;
	IUser mUser;
	/**
	 * Element opened at this level; it keeps its value while a child is open, since nested start
	 * events bypass it, so endElement still knows which child it is closing.
	 */
	private IResponse.XmlElementName mCurrentTag;
	/**
	 * Results in completion order: the three collections appear once each, while every Season and
	 * User is added as a separate entry. For example, two AV_WORK elements followed by one SEASON
	 * give [mAvWorkList holding two works, the season].
	 */
	private ArrayList<IBaseType> mResponseList = new ArrayList<IBaseType>();
	/**
	 * Value of the STATUS attribute on RESPONSE; stays null when that element or attribute is
	 * absent.
	 */
	private String mResponseStatus;

	public Response() {
		super(IResponse.XmlElementName.values());
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (mCurrentAvWork != null) {
			mCurrentAvWork.startElement(uri, localName, qName, atts);
		} else if (mCurrentContributor != null) {
			mCurrentContributor.startElement(uri, localName, qName, atts);
		} else if (mUser != null) {
			mUser.startElement(uri, localName, qName, atts);
		} else if (mCurrentSeries != null) {
			mCurrentSeries.startElement(uri, localName, qName, atts);
		} else if (mSeason != null) {
			mSeason.startElement(uri, localName, qName, atts);
		} else {
			// Reached only when no child is open; an unrecognised element leaves mCurrentTag null
			// and is otherwise ignored.
			mCurrentTag = getTag(localName);
			if (mCurrentTag != null) {
				switch (mCurrentTag) {
				case RESPONSE:
					mResponseStatus = atts
							.getValue(IResponse.XmlAttributes.STATUS.name());
					break;
				// AvWork, Series and Season are created without being handed their own start
				// event, so their parsing begins with the first nested element.
				case AV_WORK:
					mCurrentAvWork = new AvWork();
					break;
				case SERIES:
					mCurrentSeries = new Series();
					break;
				case SEASON:
					mSeason = new Season();
					break;
				// Contributor and User, by contrast, are passed their own start event so they can
				// read its attributes.
				case CONTRIBUTOR:
					if (mCurrentAvWork == null) {
						mCurrentContributor = new Contributor();
						if (mCurrentContributor != null) {
							mCurrentContributor.startElement(uri, localName,
									qName, atts);
						}
					}
					break;
				case USER:
					mUser = new User();
					if (mUser != null) {
						mUser.startElement(uri, localName, qName, atts);
					}
					break;
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (mCurrentAvWork != null) {
			mCurrentAvWork.characters(ch, start, length);
		} else if (mCurrentContributor != null) {
			mCurrentContributor.characters(ch, start, length);
		} else if (mUser != null) {
			mUser.characters(ch, start, length);
		} else if (mCurrentSeries != null) {
			mCurrentSeries.characters(ch, start, length);
		} else if (mSeason != null) {
			mSeason.characters(ch, start, length);
		} else {
			String text = new String(ch, start, length);
			if ((mCurrentTag != null) && (text.length() != 0)) {
				switch (mCurrentTag) {
				case AV_WORK:
					if (mCurrentAvWork != null) {
						mCurrentAvWork.characters(ch, start, length);
					}
					break;
				case SERIES:
					if (mCurrentSeries != null) {
						mCurrentSeries.characters(ch, start, length);
					}
					break;
				case SEASON:
					if (mSeason != null) {
						mSeason.characters(ch, start, length);
					}
					break;

				case CONTRIBUTOR:
					if (mCurrentContributor != null) {
						mCurrentContributor.characters(ch, start, length);
					}
					break;
				case USER:
					if (mUser != null) {
						mUser.characters(ch, start, length);
					}
				}
			}

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Looked up on every end event because the dispatch tests below must recognise the closing
		// tag of the open child.
		IResponse.XmlElementName temptag = getTag(localName);

		// A child gets every end event except its own closing tag; that one falls through to the
		// switch, which finishes the child and nulls its field so that later events return to this
		// level.
		if (mCurrentAvWork != null
				&& temptag != IResponse.XmlElementName.AV_WORK) {
			mCurrentAvWork.endElement(uri, localName, qName);
		} else if (mCurrentContributor != null
				&& temptag != IResponse.XmlElementName.CONTRIBUTOR) {
			mCurrentContributor.endElement(uri, localName, qName);
		} else if (mUser != null && temptag != IResponse.XmlElementName.USER) {
			mUser.endElement(uri, localName, qName);
		} else if (mSeason != null
				&& temptag != IResponse.XmlElementName.SEASON) {
			mSeason.endElement(uri, localName, qName);
		} else if (mCurrentSeries != null
				&& temptag != IResponse.XmlElementName.SERIES) {
			mCurrentSeries.endElement(uri, localName, qName);
		} else if (mCurrentTag != null) {
			switch (mCurrentTag) {
			case AV_WORK:

				if (mCurrentAvWork != null) {
					mCurrentAvWork.endElement(uri, localName, qName);
					mAvWorkList.add(mCurrentAvWork);

					// The contains check adds each collection only once; later works go into the
					// list that is already held.
					if (!mResponseList.contains(mAvWorkList)) {
						mResponseList.add(mAvWorkList);
					}
					mCurrentAvWork = null;
				}
				break;
			case SERIES:

				if (mCurrentSeries != null) {
					mCurrentSeries.endElement(uri, localName, qName);
					mSeriesList.add(mCurrentSeries);

					if (!mResponseList.contains(mSeriesList)) {
						mResponseList.add(mSeriesList);
					}
					mCurrentSeries = null;
				}
				break;
			case SEASON:
				if (mSeason != null) {
					mSeason.endElement(uri, localName, qName);
					// Seasons and users are not grouped, so each completed one becomes its own
					// entry.
					mResponseList.add(mSeason);
					mSeason = null;
				}
				break;
			case CONTRIBUTOR:

				if (mCurrentContributor != null) {
					mCurrentContributor.endElement(uri, localName, qName);
					mContributorList.add(mCurrentContributor);

					if (!mResponseList.contains(mContributorList)) {
						mResponseList.add(mContributorList);
					}
					mCurrentContributor = null;
				}
				break;
			case USER:
				if (mUser != null) {
					mUser.endElement(uri, localName, qName);
					mResponseList.add(mUser);
					mUser = null;
				}
				break;

			}

			// Clears the level tag only when the closing element is the one that set it, so the
			// end of an unknown element leaves it in place.
			if (mCurrentTag.equals(getTag(localName))) {
				mCurrentTag = null;
			}
		}
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {
		return null;
	}

	public String getResponseStatus() {
		return mResponseStatus;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void initialize(IConfiguration config) {
	}

	@Override
	public void checkCofigurationInitialized()
			throws ConfigurationNotInitialized {
	}

	@Override
	public IConfiguration getConfig() throws ConfigurationNotInitialized {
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
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

	@Override
	public IBaseType getObjectFromJson(String dataString)
			throws EngineNotInitializedException {
		return null;
	}

	@Override
	public IBaseType getObjectFromXml(String dataString) {
		return null;
	}

	/**
	 * Parses the xml and returns a response
	 * 
	 * @param xmlString
	 *            - string containing Gracenote xml.
	 * @param context
	 *            - unused.
	 * @return a populated Response object
	 * @throws IOException
	 * @throws SAXException
	 */
	public static Response parse(String xmlString, Context context)
			throws IOException, SAXException {
		Response response = new Response();
		// The property is JVM-wide, so later no-argument XMLReaderFactory.createXMLReader calls
		// also get this driver class.
		System.setProperty("org.xml.sax.driver",
				"org.xmlpull.v1.sax2.Driver");
		XMLReader reader = XMLReaderFactory.createXMLReader();
		try {
			// Turns off loading of external general and parameter entities; the driver may reject
			// these feature requests, and the catch absorbs that.
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (SAXException e) {
			// The driver does not support these features; it does not
			// resolve external entities either.
		}
		reader.setContentHandler(response);
		// Parsing is synchronous: all handler callbacks run before parse returns, and an
		// IOException or SAXException from the reader or the handler propagates to the caller
		// instead of a Response being returned.
		reader.parse(new InputSource(new StringReader(xmlString)));
		return response;
	}

	/**
	 * Returns the handler's own list rather than a copy, so callers see and can change the stored
	 * results.
	 */
	public ArrayList<IBaseType> getResponse() {
		return mResponseList;
	}
}
