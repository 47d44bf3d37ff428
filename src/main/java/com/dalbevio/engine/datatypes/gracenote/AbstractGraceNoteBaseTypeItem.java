/*
 * Abstract base for GraceNote item types that joins BaseType, which takes an enum's constants,
 * with the IGraceNoteItem contract. Each accessor overridden here returns null for objects and 0
 * for numbers, the serializers return null and the three SAX callbacks do nothing. A subclass
 * inherits these defaults and overrides only what it fills, so callers should read null or 0 as
 * "not supplied".
 */
package com.dalbevio.engine.datatypes.gracenote;

import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IGenre;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IGraceNoteItem;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IRating;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeason;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstractGraceNoteBaseTypeItem<E extends Enum<E>> extends
		BaseType<E> implements IGraceNoteItem {

	/**
	 * Pinned serialization id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3123335710003707211L;

	/**
	 * Subclasses pass their enum's values() array, as Contribution does with
	 * XmlElementName.values() when it extends BaseType directly.
	 */
	protected AbstractGraceNoteBaseTypeItem(E[] values) {
		super(values);
	}

	@Override
	public String getGnId() {

		return null;
	}

	@Override
	public String getTitle() {

		return null;
	}

	@Override
	public String getDateType() {

		return null;
	}

	@Override
	public List<IRating> getRatings() {

		return null;
	}

	@Override
	public String getDate() {

		return null;
	}

	@Override
	public String getProductionType() {

		return null;
	}

	/**
	 * 0 is the default here, so a subclass that never sets a production type reports 0.
	 */
	@Override
	public int getProductionTypeId() {

		return 0;
	}

	@Override
	public List<IGenre> getGenreObjects() {

		return null;
	}

	@Override
	public String getGenres() {

		return null;
	}

	@Override
	public String getSynopsis() {

		return null;
	}

	@Override
	public List<IContributor> getContributors() {

		return null;
	}

	@Override
	public int getDuration() {

		return 0;
	}

	@Override
	public String getDurationUnits() {

		return null;
	}

	@Override
	public List<ISeason> getSeasons() {

		return null;
	}

	@Override
	public List<IAvWork> getAvWorks() {

		return null;
	}

	/**
	 * With these empty callbacks, a subclass that doesn't override them ignores every element and
	 * text chunk fed to it.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	}

	/**
	 * Declares the interface's checked exceptions so overriding subclasses may throw them while
	 * building XML.
	 */
	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {

		return null;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {

		return null;
	}

}
