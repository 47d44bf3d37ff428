/*
 * Serves a table that pairs channel ids with device ids, through the same match-code scheme as the
 * other builders on the com.dalbevio.cache authority. Callers resolve a Uri to a code on the
 * shared UriMatcher and pass it in. Each CRUD method acts only on the codes it lists, and the
 * single-row codes read the row id from the second path segment. Inserts stamp updatedTimeStamp
 * when the caller leaves it out, and an index is built on that column.
 */
package com.dalbevio.database.tablebuilders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dalbevio.database.DataTableBuilder;
import com.dalbevio.database.interfaces.IBaseColumns;

import java.util.Date;

/**
 * This class is here to store Channels associated to Devices. 
 * 
 *
 */
public class ChannelDevicesDataTableBuilder extends DataTableBuilder {

	// Cache Table Name.
	private static final String TAG = "tblChannelDevices";

	// Matcher Values.
	private static final int CHANNELDEVICES_INFO = 2001;
	/**
	 * These codes occupy the 2000 range, separate from the cache manager's 1000-range codes
	 * registered on the same matcher.
	 */
	private static final int CHANNELDEVICES = 2000;
	private static final int CHANNELDEVICES_ID = 2002;
	private static final int CHANNELDEVICES_LIST = 2003;
	private static final int CHANNELDEVICES_SQLRAW = 2004;
	private static final int CHANNELDEVICES_EXPIRED = 2005;
	private static final int CHANNELDEVICES_TRUNCATE = 2006;
	private static final int CHANNELDEVICES_FLUSH = 2007;

	// Content types and URIs.
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache" + "/" + TAG;
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache" + "/" + TAG + "s";
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG);
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "s");
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/info");
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/raw");
	/**
	 * The truncate and flush URIs both resolve to delete cases that clear the whole table.
	 */
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/flush");

	/**
	 * Column names of the channel devices table.
	 */
	public interface IColumns extends IBaseColumns {
		// Channel ID.
		public static final String CHANNEL_ID = "channelID";
		// Device ID.
		public static final String DEVICE_ID = "deviceID";
	}

	/**
	 * Registers this table's eight paths on the shared matcher as soon as the builder is
	 * constructed.
	 */
	public ChannelDevicesDataTableBuilder(UriMatcher uriMatcher,Context context) {
		super(uriMatcher,context);
		this.addMatcherUri(uriMatcher);
	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	/**
	 * Every code this class registers is reported as supported, though individual CRUD methods
	 * handle only some of them.
	 */
	@Override
	public boolean supportsMatch(int matchType) {

		boolean returnValue = false;

		switch (matchType) {
			case CHANNELDEVICES: 
			case CHANNELDEVICES_ID:
			case CHANNELDEVICES_LIST:
			case CHANNELDEVICES_EXPIRED:
			case CHANNELDEVICES_INFO:
			case CHANNELDEVICES_SQLRAW:
			case CHANNELDEVICES_TRUNCATE:
			case CHANNELDEVICES_FLUSH:{
				returnValue = true;
				break;
			}
		}
		
		return returnValue;
	}

	/**
	 * CHANNELDEVICES, TRUNCATE and FLUSH have no case here and yield null.
	 */
	@Override
	public String getType(int matchType) {

		String returnValue = null;

		switch (matchType) {

			case CHANNELDEVICES_ID: {
				returnValue = CONTENT_TYPE;
				break;
			}
			case CHANNELDEVICES_INFO: 
			
			case CHANNELDEVICES_LIST:
			case CHANNELDEVICES_SQLRAW:
			case CHANNELDEVICES_EXPIRED: {
				returnValue = CONTENTS_TYPE;
				break;
			}
		}
		
		return returnValue;
	}

	@Override
	public int delete(SQLiteDatabase db, int matchType, Uri requestUri,
			String where, String[] whereArgs) throws SQLException {

		int count = 0;

		switch (matchType) {

    		case CHANNELDEVICES_ID: {
				// For .../tblChannelDevices/12 the second segment "12" gives "_id = 12". Any
				// caller clause is then ANDed in parentheses.
				String whereid_Text = IColumns._ID + " = " + requestUri.getPathSegments().get(1);
    			if (where != null) {
    				whereid_Text = whereid_Text + " and ("+ where + ")";
    			}
    			count = db.delete(getTableName(), whereid_Text, whereArgs);
    			break;
			}
			case CHANNELDEVICES_TRUNCATE: {
				// " 1 = 1 " matches every row. The caller's where and whereArgs are ignored, and
				// the count of rows removed is returned.
				count = db.delete(getTableName(), " 1 = 1 " , null);
				break;
			}
			case CHANNELDEVICES_FLUSH: {
				count = db.delete(getTableName(), " 1 = 1 " , null);
				break;
			}
					
		
		}

		return count;

	}

	/**
	 * Only CHANNELDEVICES_ID writes anything. Any other code returns null and leaves the table
	 * unchanged.
	 */
	@Override
	public Uri insert(SQLiteDatabase db, int matchType, Uri requestUri,
			ContentValues initialValues) throws SQLException {

		Uri returnUri = null;
		long rowId = 0;

		switch (matchType) {

			case CHANNELDEVICES_ID: {

				String whereidText = requestUri.getPathSegments().get(1);
				if (whereidText != null && whereidText.length() > 0) {
					if (!initialValues.containsKey(IColumns._ID)) {
						// A caller-supplied _id wins over the path id.
						initialValues.put(IColumns._ID, whereidText);
					}
				}
				if (!initialValues.containsKey(IBaseColumns.MODIFIEDTIMESTAMP)) {
					// The value is stored as milliseconds since the epoch, which matches the
					// INTEGER column and its index.
					initialValues.put(IBaseColumns.MODIFIEDTIMESTAMP, Long.valueOf(new Date().getTime()));
				}				
				rowId = db.replace(getTableName(), null, initialValues);

				break;
			}
	
		}
		// db.replace returns -1 on failure and rowId stays 0 when nothing ran, so only a positive
		// id becomes a Uri.
		if (rowId > 0) {
			returnUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		}

		return returnUri;

	}

	@Override
	public Cursor query(SQLiteDatabase db, int matchType,Context context,
			Uri requestUri, String[] projection, String where, String[] whereArgs,
			String sortOrder) {

		Cursor c = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(getTableName());

		switch (matchType) {
		    case CHANNELDEVICES:
		    case CHANNELDEVICES_LIST:{
				c = qb.query(db, projection, where, whereArgs, null, null, sortOrder);
				// Every query here, list or single row, registers for changes on CONTENT_URI.
				c.setNotificationUri(context.getContentResolver(),CONTENT_URI);
				break;
			}
			case CHANNELDEVICES_SQLRAW: {
				// For the raw code, the where argument is run as a complete SQL statement, with
				// whereArgs bound to its ? placeholders. Projection and sortOrder are not used.
				c = db.rawQuery(where,whereArgs);
				c.setNotificationUri(context.getContentResolver(),CONTENT_URI);
				break;
			}
			case CHANNELDEVICES_INFO: {
				// INFO shares the raw-SQL path, so the caller must supply the full statement in
				// where.
				c = db.rawQuery(where,whereArgs);
				c.setNotificationUri(context.getContentResolver(),CONTENT_URI);
				break;
			}
			case CHANNELDEVICES_ID: {
				String whereid_Text = IColumns._ID + " = "+ requestUri.getPathSegments().get(1);
				if (where != null) {
					whereid_Text = whereid_Text + " and (" + where + ")";
				}

				c = qb.query(db, projection, whereid_Text, whereArgs, null, null, sortOrder);
				c.setNotificationUri(context.getContentResolver(),CONTENT_URI);

				break;
			} 
		}

		return c;
	}

	@Override
	public int update(SQLiteDatabase db, int matchType, Uri requestUri, ContentValues values, String where, String[] whereArgs) {

		int count = 0;

		// Only single-row updates are handled. Any other code changes nothing and returns 0.
		switch (matchType) {
			case CHANNELDEVICES_ID: {
				String whereId_Text = IColumns._ID + " = " + requestUri.getPathSegments().get(1);
				if (where != null) {
					whereId_Text = whereId_Text + " and (" + where + ")";
				}
				count = db.update(getTableName(), values, whereId_Text, whereArgs);
				break;
			}
		}

		return count;
	}

	@Override
	public boolean createTables(SQLiteDatabase db) {

		String s = "CREATE TABLE IF NOT EXISTS " + getTableName();

		s += " ( ";

		// AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so an id seen in a Uri
		// never refers to a later row.
		s += IColumns._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT,";
		// Etag.
		s+= IBaseColumns.ETAG + " TEXT, ";
		// Channel ID.
		s += IColumns.CHANNEL_ID + " INTEGER, "; 
		// Device ID.
		s += IColumns.DEVICE_ID  + " INTEGER, "; 
		// Updated TimeStamp.
		s += IBaseColumns.MODIFIEDTIMESTAMP + " INTEGER ";
		s += "); ";
		
		db.execSQL(s);
		return true;
	}

	@Override
	public String getTableName() {
		return TAG;
	}

	/**
	 * Builds four single-column indexes, named in the form idx_tblChannelDevices_deviceID. Without
	 * IF NOT EXISTS, calling this when they already exist makes execSQL throw.
	 */
	@Override
	public void createIndexes(SQLiteDatabase db) {
		// Device ID.
		db.execSQL("CREATE INDEX " + "idx_"+ getTableName() + "_" + IColumns.DEVICE_ID + " ON " + getTableName() +"("+IColumns.DEVICE_ID+");");
		// Channel ID.
		db.execSQL("CREATE INDEX " + "idx_"+ getTableName() + "_" + IColumns.CHANNEL_ID + " ON " + getTableName() +"("+IColumns.CHANNEL_ID+");");
		// TimeStamp.
		db.execSQL("CREATE INDEX " + "idx_"+ getTableName() + "_" + IBaseColumns.MODIFIEDTIMESTAMP + " ON " + getTableName() +"("+IBaseColumns.MODIFIEDTIMESTAMP+");");
		// Etag.
		db.execSQL("CREATE INDEX " + "idx_"+ getTableName() + "_" + IBaseColumns.ETAG + " ON " + getTableName() +"("+IBaseColumns.ETAG+");");
	}

	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {

		// The numeric "#" pattern is registered first, but it cannot match the literal expired,
		// info or sql paths, so their codes stay reachable.
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/#", CHANNELDEVICES_ID);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/", CHANNELDEVICES);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "s/", CHANNELDEVICES_LIST);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/expired", CHANNELDEVICES_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/info", CHANNELDEVICES_INFO);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/raw", CHANNELDEVICES_SQLRAW);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate", CHANNELDEVICES_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/flush", CHANNELDEVICES_FLUSH);
	}

	 @Override
	public boolean dropTables(SQLiteDatabase db) {
		// The table must exist. A missing table makes execSQL throw SQLException.
		String s = "";
		s += "drop table " + getTableName() + ";";
		db.execSQL(s + "");
		return true;
	}
}
