/*
 * Holds one scene's values built from SAX events and writes part of them back out as XML. Nested
 * contributor elements are delegated to a Contributor object until their closing tag and are then
 * collected into mContributors. Every other recognised element stores its text in the matching
 * field.
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IScene;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Scene extends BaseType<IScene.XmlElementName> implements IScene {

	private static final String TAG = Scene.class.getName();
	// Element values.
	private int mSceneNum;
	private int mOffset;
	private int mDuration;
	private String mTitle;
	private String mSynopsis;
	private String mSetting;
	private String mLocation;
	private List<IContributor> mContributors = new ArrayList<IContributor>();
	private XmlElementName mCurrentTag;
	/**
	 * While non-null it receives every event except its own closing tag; mCurrentTag meanwhile
	 * stays CONTRIBUTOR, because startElement does not update it in this state.
	 */
	private IContributor mCurrentContributor;

	/**
	 * Protected, so instances come only from this package or from subclasses.
	 */
	protected Scene() {
		super(IScene.XmlElementName.values());
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (mCurrentContributor != null) {
			mCurrentContributor.startElement(uri, localName, qName, atts);
		} else {
			mCurrentTag = getTag(localName);
			if (mCurrentTag != null) switch (mCurrentTag) {
			case CONTRIBUTOR:
				mCurrentContributor = new Contributor();
				mCurrentContributor.startElement(uri, localName, qName, atts);
				break;

			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (mCurrentContributor != null) {
			mCurrentContributor.characters(ch, start, length);
		} else {
			String text = new String(ch, start, length);
			if ((mCurrentTag != null) && (text.length() != 0)) {
				switch (mCurrentTag) {
				// Numeric fields use Integer.valueOf, so text that is not a plain integer throws
				// NumberFormatException out of the parse.
				case SCENE_NUM:
					mSceneNum = Integer.valueOf(text);
					break;
				case OFFSET:
					mOffset = Integer.valueOf(text);
					break;
				case DURATION:
					mDuration = Integer.valueOf(text);
					break;
				case TITLE:
					// Title and synopsis join every chunk SAX delivers for the element.
					mTitle = (mTitle == null) ? text : mTitle + text;
					break;
				case SYNOPSIS:
					mSynopsis = (mSynopsis == null) ? text : mSynopsis + text;
					break;
				// Setting and location keep only the most recent text chunk delivered for their
				// element.
				case SETTING:
					mSetting = text;
					break;
				case LOCATION:
					mLocation = text;
					break;
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		XmlElementName temptag = getTag(localName);
		// The contributor sees its own start event but not its closing one, which is consumed here
		// to file it in mContributors.
		if (mCurrentContributor != null && temptag != XmlElementName.CONTRIBUTOR) {
			mCurrentContributor.endElement(uri, localName, qName);
		} else {

			if (mCurrentTag != null) switch (mCurrentTag) {
			case CONTRIBUTOR:
				if (mContributors != null && mCurrentContributor != null) {
					mContributors.add(mCurrentContributor);
					mCurrentContributor = null;
				}
				break;
			}
			if (mCurrentTag != null) {
				if (mCurrentTag.equals(getTag(localName))) {
					mCurrentTag = null;
				}
			}
		}
	}

	/**
	 * Writes only the scene number, offset, duration and title, in that order, then wraps them
	 * under SCENE. Unset ints appear as 0; for example, a scene with no OFFSET element yields
	 * offset text "0".
	 */
	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException {
		StringBuilder sb = new StringBuilder(128);
		sb.append(putTags(IScene.XmlElementName.SCENE_NUM.name(), mSceneNum
				+ ""));
		sb.append(putTags(IScene.XmlElementName.OFFSET.name(), mOffset + ""));
		sb.append(putTags(IScene.XmlElementName.DURATION.name(), mDuration + ""));
		sb.append(putTags(IScene.XmlElementName.TITLE.name(), mTitle));
		return putTags(IScene.XmlElementName.SCENE.name(), sb.toString());
	}

	@Override
	public int getSceneNum() {
		return mSceneNum;
	}

	@Override
	public int getOffset() {
		return mOffset;
	}

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getSynopsis() {
		return mSynopsis;
	}

	@Override
	public String getSetting() {
		return mSetting;
	}

	@Override
	public String getLocation() {
		return mLocation;
	}

	/**
	 * Returns the internal list itself, so callers share and can change its contents.
	 */
	@Override
	public List<IContributor> getContributors() {
		return mContributors;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {
		return null;
	}

}
