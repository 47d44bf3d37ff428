/*
 * Parses an IVA entry and sends nested SAX events to its current Link or Content child until that
 * child's element closes. Links can carry their own entries, so getImageURL and getDisplayTitle
 * walk a small tree of entries and links. getTrailerURL adds an expiry and an MD5 hash to the
 * content URL, built from the security token, customer id and expiry time held in Configuration. A
 * static counter gives every instance a sequential id.
 */
package com.dalbevio.engine.datatypes.gracenote.iva;

import android.content.Context;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IContent;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IEntry;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IIVA;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.ILink;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.sdjcore.MiscUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Entry extends BaseType<IEntry.XmlElementName> implements IEntry {
	private final static String TAG = Entry.class.getName();
	/**
	 * Shared by all instances and incremented in the constructor, so the first Entry gets id 1,
	 * the next 2, and so on.
	 */
	static int nId = 1;
	public int id;
	List<ILink> mLinks;
	IContent mContent;
	
	/**
	 * Non-null from a link start tag until Entry sees the matching link end tag; while it is set,
	 * every event goes to this link first.
	 */
	ILink mCurrentLink;
	private IEntry.XmlElementName mCurrentTag;
		
	/**
	 * True only between a content start tag and its end tag; mContent stays set after that so the
	 * getters can read it.
	 */
	boolean isInContentTag;
	
	public Entry() {
		super(IEntry.XmlElementName.values());
		mLinks = new ArrayList<ILink>();
		id = nId++;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Routing order matters: an open link takes events before content, and only when neither
		// is open does Entry read the tag itself.
		if (mCurrentLink != null) {
			mCurrentLink.startElement(uri, localName, qName, attributes);
		} else if (mContent != null && isInContentTag) {
			mContent.startElement(uri, localName, qName, attributes);
		} else {
			// Only tags read here update mCurrentTag, so it stays at link or content while a child
			// handles nested elements.
			mCurrentTag = getTag(localName);
			if (mCurrentTag != null) {
				switch (mCurrentTag) {
				case link:
					// Added to mLinks as soon as the tag opens, with its title attribute, so later
					// text and nested events fill the object already in the list.
					mCurrentLink = new Link(attributes.getValue(IEntry.XmlAttributes.title.name()));
					mLinks.add(mCurrentLink);
					break;
				case content:
					// A second content element replaces the first Content object.
					mContent = new Content();
					isInContentTag = true;
					break;
				default:
					break;
				}
			}
		}
	}
		
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (mCurrentLink != null) {
			mCurrentLink.characters(ch, start, length);	
		} else if (mContent != null && isInContentTag) {
			mContent.characters(ch, start, length);    
		} else {
			String chars =new String(ch, start, length);
			// No element is handled here, so text directly inside entry-level tags is ignored.
			if (mCurrentTag != null && chars.length() != 0) {
				switch (mCurrentTag) {
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {}
	
	@Override
	public boolean endElementWithReply(String uri, String localName, String qName) {
		boolean processed = false;
		// An end tag that the open child does not claim falls through to Entry's own check. For
		// example, Content returns false for the content end tag, which then matches mCurrentTag
		// content here and clears isInContentTag.
		if (mCurrentLink != null && mCurrentLink.endElementWithReply(uri, localName, qName)) {
			processed = true;
		} else if (mContent != null && isInContentTag && mContent.endElementWithReply(uri, localName, qName)) {
			processed = true;
		} else {
			IEntry.XmlElementName tag = getTag(localName);
			if (mCurrentTag != null && mCurrentTag.equals(tag)) {
				switch (tag) {
				case link:
					// Ends routing to the link; the Link object stays in mLinks.
					mCurrentLink = null;
					break;
				case content:
					isInContentTag = false;
					break;
				default:
					break;
				}
				mCurrentTag = null;
				processed = true;
			}
		}
		return processed; 
	}
	
	@Override
	public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException {
		final StringBuilder tContent = new StringBuilder();
		return putTags(IIVA.XmlElementName.title.name(), tContent.toString());
	}
	
	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}
	
	@Override
	public List<ILink> getLinks() {
		return mLinks;
	}
	
	@Override
	public IContent getContent() {
		return mContent;
	}
	
	@Override
	public String getPublishId() {
		if (mContent != null) {
			return mContent.getPublishId();
		}
		return null;
	}
	
	@Override
	public String getImageURL() {
		for (ILink link : mLinks) {
			// Searches two levels: a link titled VideoAsset that has an entry, then that entry's
			// links titled VideoAssetScreenCapture, and returns the first content URL that is not
			// null.
			if ("VideoAsset".equals(link.getTitle()) && link.getEntry() != null) {
				for (ILink innerLink : link.getEntry().getLinks()) {
					if ("VideoAssetScreenCapture".equals(innerLink.getTitle()) && innerLink.getEntry() != null && innerLink.getEntry().getContent() != null && innerLink.getEntry().getContent().getURL() != null) {
						return innerLink.getEntry().getContent().getURL();
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public String getTrailerURL(Context context) {
		// Null unless content with a URL has been parsed; otherwise returns the signed URL.
		return mContent != null && mContent.getURL() != null ? getIVAVideoUrl(mContent.getURL(), context) : null;
	}

	@Override
	public String getRate() {
		return mContent != null ? mContent.getRate() : null;
	}

	@Override
	public String getDisplayTitle() {
		String ret = null;
		for (ILink link : mLinks) {
			// Stops at the first VideoAsset link whose entry has content, even if that content's
			// display title is null.
			if ("VideoAsset".equals(link.getTitle()) && link.getEntry() != null && link.getEntry().getContent() != null) {
				ret = link.getEntry().getContent().getDisplayTitle();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * The hash input is the token joined directly to the URL, followed by the customer id and
	 * expiry. The returned URL carries the customer id, expiry and hash but not the token.
	 */
	private static String getIVAVideoUrl(String URL, Context context) {
		// Adds the expiry time (e) and the MD5 hash (h) that IVA expects
		String clientCreds = Configuration.getInstance(context).getString(Configuration.KEY_IVA_SECURITY_TOKEN)+URL;

		// Integer division turns milliseconds into whole epoch seconds. For example, 1600000000500
		// ms gives 1600000000, and a configured expiry of 600 gives e=1600000600.
		Long currentSec = Calendar.getInstance().getTimeInMillis()/1000;
		String expire = String.valueOf(currentSec + Configuration.getInstance(context).getInteger(Configuration.KEY_IVA_EXPIRE_TIME));
		clientCreds = String.format("%s&customerid=%s&e=%s", clientCreds, Configuration.getInstance(context).getString(Configuration.KEY_IVA_CUSTOMERID), expire);
		// Hashed over exactly the string built above, so the order of token, URL, customer id and
		// expiry must stay the same as in the returned URL's query.
		String localHash = MiscUtils.getMd5Hash(clientCreds);
		
		// IVA video
		return String.format("%s&customerid=%s&e=%s&h=%s",URL, Configuration.getInstance(context).getString(Configuration.KEY_IVA_CUSTOMERID), expire, localHash);
	}
}
