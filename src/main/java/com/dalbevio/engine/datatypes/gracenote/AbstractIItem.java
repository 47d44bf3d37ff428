/*
 * Abstract IItem implementation whose members all fall back to defaults: nulls for objects, 0 for
 * numbers, and empty bodies for initialize, the SAX callbacks and the configuration check. Because
 * nothing is kept from initialize, getConfig returns null and checkCofigurationInitialized never
 * throws. A subclass extends it to implement only the item members it needs. The body matches
 * AbstractGraceNoteItem member for member.
 */
package com.dalbevio.engine.datatypes.gracenote;

import android.content.Context;

import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IItemFile;
import com.dalbevio.engine.interfaces.datatypes.ILicense;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstractIItem implements IItem {

	/**
	 * Nothing is stored, so a configuration passed here is lost.
	 */
	@Override
	public void initialize(IConfiguration config) {

	}

	@Override
	public int getId() {

		return 0;
	}

	@Override
	public String getType() {

		return null;
	}

	/**
	 * Returns null, not an empty array, so callers iterating child ids need a null check.
	 */
	@Override
	public int[] getChildItemsIds() {

		return null;
	}

	/**
	 * All three file queries ignore their Context, license and device id and return null instead
	 * of an empty list.
	 */
	@Override
	public List<IItemFile> getDeviceCompatibileFilesForThisItemLicense(
			Context context, ILicense license, int deviceId) {

		return null;
	}

	@Override
	public List<IItemFile> getDeviceCompatibleFiles(Context context,
			int deviceId) {

		return null;
	}

	@Override
	public List<IItemFile> getFilesForThisItemLicense(Context context,
			ILicense license) {

		return null;
	}

	@Override
	public String getUriTrailer() {

		return null;
	}

	@Override
	public long getFileSize() {

		return 0;
	}

	@Override
	public int getPopularity() {

		return 0;
	}

	@Override
	public String getMobileSynopsis() {

		return null;
	}

	@Override
	public String getCategory() {

		return null;
	}

	/**
	 * SAX events are dropped, so parsing into a subclass that keeps these callbacks collects
	 * nothing.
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

	@Override
	public void checkCofigurationInitialized() throws ConfigurationNotInitialized {

	}

	/**
	 * Stays null even after initialize, since the configuration is never kept.
	 */
	@Override
	public IConfiguration getConfig() throws ConfigurationNotInitialized {

		return null;
	}

	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {

		return null;
	}

	@Override
	public String toJsonString() throws EngineNotInitializedException {

		return null;
	}

	/**
	 * Produces no database text; fromDbString likewise ignores its input, so a round trip yields
	 * null.
	 */
	@Override
	public String toDbString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {

		return null;
	}

	@Override
	public IBaseType fromDbString(String dbString)
			throws EngineNotInitializedException {

		return null;
	}

	@Override
	public IBaseType getObjectFromJson(String jsonString)
			throws EngineNotInitializedException {

		return null;
	}

	@Override
	public IBaseType getObjectFromXml(String xmlString)
			throws EngineNotInitializedException {

		return null;
	}
}
