/*
 * Implements Item with real storage for three fields only: the id, the type and the title, each
 * set and read back unchanged. Every other setter discards its argument, and every other getter
 * returns null or 0 whatever was set. The XML callbacks and configuration hooks do nothing, and
 * the serialisation methods return null. So no method touches any state beyond these three fields.
 */
package com.dalbevio.engine.datatypes.gracenote;

import android.content.Context;

import com.dalbevio.engine.datatypes.Item;
import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.datatypes.IItemFile;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.interfaces.providers.IItemProvider;

import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MockItem extends Item{

	/**
	 * Starts at 0 until setId is called.
	 */
	private int id;
	private String type;
	private String title;


	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id=id;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Category is not stored: setCategory ignores its value and this always returns null.
	 * Synopsis, mobile synopsis, certificate, trailer URI, year and running time below follow the
	 * same pattern.
	 */
	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public void setCategory(String category) {
		
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title=title;
	}

	@Override
	public String getSynopsis() {
		return null;
	}

	@Override
	public void setSynopsis(String synopsis) {
		
	}

	@Override
	public String getMobileSynopsis() {
		return null;
	}

	@Override
	public void setMobileSynopsis(String mobileSynopsis) {
		
	}

	@Override
	public String getCertificate() {
		return null;
	}

	@Override
	public void setCertificate(String certificate) {
		
	}

	@Override
	public String getUriTrailer() {
		return null;
	}

	@Override
	public void setUriTrailer(String uriTrailer) {
		
	}

	/**
	 * Always returns 0, so callers that compare popularity see every such item as equal.
	 */
	@Override
	public int getPopularity() {
		return 0;
	}

	@Override
	public void setPopularity(int popularity) {
		
	}

	@Override
	public String getYear() {
		return null;
	}

	@Override
	public void setYear(String year) {
		
	}

	@Override
	public String getRunningTime() {
		return null;
	}

	@Override
	public void setRunningTime(String runningTime) {
		
	}

	/**
	 * File size reads as 0 whatever setFileSize receives.
	 */
	@Override
	public long getFileSize() {
		return 0;
	}

	@Override
	public void setFileSize(long fileSize) {
		
	}

	/**
	 * Cast and director strings are accepted and dropped, and no getter here returns them.
	 */
	@Override
	public void setCast(String castCommaDelimited) {
		
	}

	@Override
	public void setDirectors(String directorsCommaDelimited) {
		
	}

	/**
	 * Returns null, not an empty array, and neither setChildItemIds overload changes that.
	 */
	@Override
	public int[] getChildItemsIds() {
		return null;
	}

	@Override
	public void setChildItemIds(int[] itemIds) {
		
	}

	@Override
	public void setChildItemIds(String arrayOfItemIdsCommaDelimited) {
		
	}

	/**
	 * Image URIs, video type and all three file-list lookups return null, so callers must check
	 * for null before they iterate.
	 */
	@Override
	public HashMap<String, String> getImageUris() {
		return null;
	}

	@Override
	public IItem.videoType getVideoType() {
		return null;
	}

	@Override
	public List<IItemFile> getDeviceCompatibileFilesForThisItemLicense(Context context, ILicense il, int device_id) {
		return null;
	}
	
	@Override
	public List<IItemFile> getDeviceCompatibleFiles(Context context, int device_id) {
		return null;
	}

	@Override
	public List<IItemFile> getFilesForThisItemLicense(Context context, ILicense il) {
		return null;
	}

	@Override
	public String toXmlString(IItemProvider itemProvider) throws ProviderNotInitializedException,
			EngineNotInitializedException, CorruptedDataException {
		return null;
	}

	@Override
	public void initialize(IConfiguration config) {
		
	}

	/**
	 * The SAX callbacks ignore every event, so parsing XML into this object leaves id, type and
	 * title as they were.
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
	 * This check never throws, yet getConfig still returns null, so code that reads the config
	 * after the check gets null.
	 */
	@Override
	public void checkCofigurationInitialized()
			throws ConfigurationNotInitialized {
		
	}

	@Override
	public IConfiguration getConfig() throws ConfigurationNotInitialized {
		return null;
	}

	/**
	 * The serialisation and factory methods all return null instead of text or a new object.
	 */
	@Override
	public String toXmlString() throws EngineNotInitializedException,
			ProviderNotInitializedException, CorruptedDataException {
		return null;
	}

	@Override
	public String toJsonString() {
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
	public IBaseType getObjectFromJson(String dataString)
			throws EngineNotInitializedException {
		return null;
	}

	@Override
	public IBaseType getObjectFromXml(String dataString) {
		return null;
	}

}
