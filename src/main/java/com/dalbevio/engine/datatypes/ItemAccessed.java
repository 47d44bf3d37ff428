/*
 * A record of an accessed item for the items_accessed cache: item id, user licence id, extra data,
 * last access time, preload file path, queue name and last seek position. Data moves only through
 * the setters, getContentValues and loadFromCursor, and the last two use the same seven column
 * names. The SAX callbacks, configuration hooks and string conversions carry no data. getCacheUri
 * addresses one row by appending the item id to the table URI.
 */
package com.dalbevio.engine.datatypes;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.tablebuilders.ItemsAccessedDataTableBuilder;
import com.dalbevio.engine.exceptions.ConfigurationNotInitialized;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IBaseType;
import com.dalbevio.engine.interfaces.datatypes.IMutableItemAccessed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * the object of the tables : items_accessed
 */
public class ItemAccessed implements IMutableItemAccessed{

    /**
     * This value keys the row in getCacheUri, so set it before asking for that URI.
     */
    private int itemId;
    private int userLicenseId;
    private String addtionalData;
    /**
     * Stored as a string and passed through unparsed in both directions.
     */
    private String lastAccessedTime;
    private String preloadFilePath;
    private String queueName;
    /**
     * Kept as text, like the access time, with no conversion to a number.
     */
    private String lastSeekPosition;

    /**
     * No configuration is kept: getConfig returns null and the configuration check never throws.
     */
    @Override
    public void initialize(IConfiguration config) {

    }

    /**
     * The parser callbacks ignore their input, so parsing XML leaves every field unchanged.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException {

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

    }

    @Override
    public void checkCofigurationInitialized() throws ConfigurationNotInitialized {

    }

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

    @Override
    public String toDbString() throws EngineNotInitializedException, ProviderNotInitializedException,
            CorruptedDataException {
        return null;
    }

    @Override
    public IBaseType fromDbString(String dataString) throws EngineNotInitializedException {
        return null;
    }

    @Override
    public IBaseType getObjectFromJson(String dataString) throws EngineNotInitializedException {
        return null;
    }

    @Override
    public IBaseType getObjectFromXml(String dataString) throws EngineNotInitializedException {
        return null;
    }

    /**
     * No ETAG is stored: getETAG returns null and setETAG ignores its argument.
     */
    @Override
    public String getETAG() {
        return null;
    }

    @Override
    public void setETAG(String etagString) {

    }

    /**
     * Every field is put even when it is null, so a null string becomes a null column and the
     * stored row mirrors the object.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemID", getItemId());
        contentValues.put("userLicenseId", getUserLicenseId());
        contentValues.put("additionalData", getAddtionalData());
        contentValues.put("lastAccessedTime", getLastAccessedTime());
        contentValues.put("preloadFilePath", getPreloadFilePath());
        contentValues.put("queueName", getQueueName());
        contentValues.put("lastSeekPosition", getLastSeekPosition());
        return contentValues;
    }

    /**
     * No truncate or flush URI is given; both methods return null.
     */
    @Override
    public Uri getCacheTruncateUri() {
        return null;
    }

    @Override
    public Uri getCacheFlushUri() {
        return null;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor lacks, so the cursor must include all
        // seven columns. The order of the reads does not matter.
        setItemId(cursor.getInt(cursor.getColumnIndex("itemID")));
        setUserLicenseId(cursor.getInt(cursor.getColumnIndex("userLicenseId")));
        setAddtionalData(cursor.getString(cursor.getColumnIndex("additionalData")));
        setLastAccessedTime(cursor.getString(cursor.getColumnIndex("lastAccessedTime")));
        setPreloadFilePath(cursor.getString(cursor.getColumnIndex("preloadFilePath")));
        setQueueName(cursor.getString(cursor.getColumnIndex("queueName")));
        setLastSeekPosition(cursor.getString(cursor.getColumnIndex("lastSeekPosition")));
    }

    @Override
    public Uri getCacheUri() {
        // withAppendedPath adds the id as a path segment, so an itemId of 42 gives CONTENT_URI
        // with /42 appended.
        return Uri.withAppendedPath(
                ItemsAccessedDataTableBuilder.CONTENT_URI, Integer.toString(getItemId()));
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public int getUserLicenseId() {
        return userLicenseId;
    }

    @Override
    public String getAddtionalData() {
        return addtionalData;
    }

    @Override
    public String getLastAccessedTime() {
        return lastAccessedTime;
    }

    @Override
    public String getPreloadFilePath() {
        return preloadFilePath;
    }

    @Override
    public String getQueueName() {
        return queueName;
    }

    @Override
    public String getLastSeekPosition() {
        return lastSeekPosition;
    }

    @Override
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public void setUserLicenseId(int userLicenseId) {
        this.userLicenseId = userLicenseId;
    }

    @Override
    public void setAddtionalData(String addtionalData) {
        this.addtionalData = addtionalData;
    }

    @Override
    public void setLastAccessedTime(String lastAccessedTime) {
        this.lastAccessedTime = lastAccessedTime;
    }

    @Override
    public void setPreloadFilePath(String preloadFilePath) {
        this.preloadFilePath = preloadFilePath;
    }

    @Override
    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    @Override
    public void setLastSeekPosition(String lastSeekPosition) {
        this.lastSeekPosition = lastSeekPosition;
    }

}
