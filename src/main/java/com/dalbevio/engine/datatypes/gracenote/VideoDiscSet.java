/*
 * Parses a disc-set XML fragment into id, title, edition, aspect ratio with its type, and a map of
 * image URLs. startElement records the open element and, for ASPECT_RATIO and URL, reads
 * attributes at once, because characters no longer sees them. A URL's size is converted and held
 * in mCurrentUrlSize until the URL text arrives, and that text is then stored under that size.
 * endElement clears the open element only when the closing name matches it, and
 * getImageUriByGeometry looks URLs up by the converted size.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IMutableVideoDiscSet;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IVideoDiscSet;
import com.dalbevio.engine.utils.GraceNoteUtils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VideoDiscSet extends BaseType<IVideoDiscSet.XmlElementName> implements IMutableVideoDiscSet {

	private String mId;
	private String mTitle;
	private String mEdition;
	private String mAspectRatio;
	private String mAspectRatioType;
	
	/**
	 * Attribute values carried from a URL start tag to the characters callback of the same
	 * element; they are overwritten at each URL start tag.
	 */
	private String mCurrentUrlType;
	private String mCurrentUrlSize;
	private XmlElementName mCurrentTag;
	
	/**
	 * Keyed by the size after convertImageSize, so lookups must use that same form; a later URL
	 * with the same size replaces the earlier one.
	 */
	private HashMap<String, String> mImageUris;

	protected VideoDiscSet() {
		super(XmlElementName.values());
		mImageUris = new HashMap<String, String>();
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getEdition() {
		return mEdition;
	}

	@Override
	public String getAspectRatio() {
		return mAspectRatio;
	}

	@Override
	public String getAspectRatioType() {
		return mAspectRatioType;
	}

	@Override
	public void setId(String id) {
		this.mId = id;
	}

	@Override
	public void setName(String name) {
		// Stores into mTitle, which getTitle returns, so a TITLE element and a direct setName call
		// write the same field.
		this.mTitle = name;
	}

	@Override
	public void setEdition(String edition) {
		this.mEdition = edition;
	}

	@Override
	public void setAspectRatio(String aspectRatio) {
		this.mAspectRatio = aspectRatio;
	}

	@Override
	public void setAspectType(String aspectType) {
		this.mAspectRatioType = aspectType;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		mCurrentTag = getTag(localName);
		if (mCurrentTag != null) {
			switch (mCurrentTag) {
			case ASPECT_RATIO:
				// Attribute names are the enum constant names of IContributor.XmlAttributes, so
				// the XML attribute must be spelled exactly like the constant.
				setAspectType(attributes.getValue(IContributor.XmlAttributes.TYPE.name()));
				break;
			case URL:
				mCurrentUrlType = attributes.getValue(IContributor.XmlAttributes.TYPE.name());
				mCurrentUrlSize = GraceNoteUtils.convertImageSize(attributes.getValue(IContributor.XmlAttributes.SIZE.name()));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String chars =new String(ch, start, length);
		if (mCurrentTag != null && chars.length() != 0) {
			switch (mCurrentTag) {
			case GN_ID:
				setId(chars);
				break;
			case TITLE:
				setName(chars);
				break;
			case EDITION:
				setEdition(chars);
				break;
			case ASPECT_RATIO:
				setAspectRatio(chars);
				break;
			case URL:
				mImageUris.put(mCurrentUrlSize, chars);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		XmlElementName tag = getTag(localName);
		// A closing tag that differs from the open one leaves it set; for example, text after the
		// end of a nested element that is not the open one is still assigned to the open element.
		if (mCurrentTag != null && mCurrentTag.equals(tag)) {
			mCurrentTag = null;
		}
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException, ProviderNotInitializedException, CorruptedDataException {
		return null;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

	@Override
	public String getImageUriByGeometry(String imageSize) {
		// Returns null both for an unknown size and for a size that was never parsed.
		if (mImageUris.containsKey(imageSize)) {
			return mImageUris.get(imageSize);
		}
		return null;
	}

}
