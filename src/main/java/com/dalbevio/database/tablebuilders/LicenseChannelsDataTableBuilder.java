/*
 * Maps content URIs under the com.dalbevio.cache authority onto a SQLite table that links license
 * ids to channel ids with a persistent flag, and serves the CRUD calls a provider routes here. The
 * constructor registers this table's paths on the shared UriMatcher, whose match codes then drive
 * supportsMatch and each switch. createTables precedes createIndexes. Every returned cursor
 * notifies on CONTENT_URI. insert updates the row for a license and channel pair when one exists,
 * and otherwise adds a new one.
 */
package com.dalbevio.database.tablebuilders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dalbevio.database.DataTableBuilder;
import com.dalbevio.database.interfaces.IBaseColumns;

import java.util.Date;

public class LicenseChannelsDataTableBuilder extends DataTableBuilder {

	private static final String TAG = "tblLicenseChannels";

	
	/**
	 * This table's match codes occupy the 21000 block. They come back from the UriMatcher for the
	 * paths registered in addMatcherUri and are tested by supportsMatch and the switches.
	 */
	private static final int LICENSE_CHANNELS = 21000;
	private static final int LICENSE_CHANNELS_INFO = 21001;
	private static final int LICENSE_CHANNELS_ID = 21002;
	private static final int LICENSE_CHANNELS_LIST = 21003;
	private static final int LICENSE_CHANNELS_SQLRAW = 21004;
	private static final int LICENSE_CHANNELS_EXPIRED = 21005;
	private static final int LICENSE_CHANNELS_TRUNCATE = 21006;
	private static final int LICENSE_CHANNELS_FLUSH = 21007;


	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseChannels");
	/**
	 * addMatcherUri maps this doubled-s path to LICENSE_CHANNELS_LIST, which query handles the
	 * same as the plain table path.
	 */
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseChannelss");
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseChannels/info");
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseChannels/sql/raw");
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblLicenseChannels/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblLicenseChannels/sql/flush");

	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblLicenseChannels";
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblLicenseChannelss";


	public LicenseChannelsDataTableBuilder(UriMatcher uriMatcher, Context context) {
		super(uriMatcher, context);
		addMatcherUri(uriMatcher);
	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	@Override
	public boolean createTables(SQLiteDatabase db) {
		String sql = "";    	
		sql = "CREATE TABLE IF NOT EXISTS " + getTableName();    	
		// _id is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT. IF NOT EXISTS lets a repeated
		// call leave an existing table as it is, and the method always returns true.
		sql += " ( "
			+ "" + "_id" + "  INTEGER  PRIMARY KEY,"
			+ ""  + IColumns.LICENSE_ID + "  INTEGER,"
			+ ""  + IColumns.CHANNEL_ID + "  INTEGER,"
			+ ""  + IColumns.PERSISTENT + "  INTEGER,"
			+ "" + "eTag" + " TEXT, "
			+ "" + "updatedTimeStamp" + " INTEGER";
		sql += " ); ";
		db.execSQL(sql);    	
		return true;
	}

	@Override
	public void createIndexes(SQLiteDatabase db) {
		String sql = "";
		String uniqueSql = "";
		
		// The unique index covers the channelID and licenseID pair, so a table can hold only one
		// row for each pair.
		uniqueSql = "CREATE UNIQUE INDEX idx_" + getTableName() 
				+ "_" + IColumns.CHANNEL_ID 
				+ "_" + IColumns.LICENSE_ID 
				+ " ON " + getTableName() + "(" + IColumns.CHANNEL_ID + "," + IColumns.LICENSE_ID + ");";
		
		sql = "CREATE INDEX idx_" + getTableName() 
				+ "_" + IColumns.CHANNEL_ID 
				+ " ON " + getTableName() + "(" + IColumns.CHANNEL_ID + ");";
		
		sql += "CREATE INDEX idx_" + getTableName() 
				+ "_" + IColumns.LICENSE_ID 
				+ " ON " + getTableName() + "(" + IColumns.LICENSE_ID + ");";

		sql += "CREATE INDEX idx_" + getTableName() 
				+ "_" + "updatedTimeStamp" 
				+ " ON " + getTableName() + "(" + "updatedTimeStamp" + ");";
		
		sql += "CREATE INDEX idx_" + getTableName() 
				+ "_" + "eTag" 
				+ " ON " + getTableName() + "(" + "eTag" + ");";
		
		db.execSQL(uniqueSql + sql);
	}

	@Override
	public String getTableName() {
		return TAG;
	}

	@Override
	public boolean supportsMatch(int match) {
		// All eight codes are accepted. For EXPIRED, TRUNCATE and FLUSH, query returns null, and
		// for EXPIRED, update and delete return 0.
		return match == LICENSE_CHANNELS_INFO 
		    || match == LICENSE_CHANNELS	 
		    || match == (LICENSE_CHANNELS_ID)
		    || match == LICENSE_CHANNELS_LIST
		    || match == LICENSE_CHANNELS_SQLRAW
		    || match == LICENSE_CHANNELS_EXPIRED
		    || match == LICENSE_CHANNELS_TRUNCATE
		    || match == LICENSE_CHANNELS_FLUSH;
	}



	@Override
	public boolean dropTables(SQLiteDatabase db) {
		// With no IF EXISTS, the drop throws when the table is missing.
		String sql = "drop table " + getTableName() + ";";		
		db.execSQL("" + sql);
		return true;
	}


	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		// "#" matches one numeric segment, such as .../tblLicenseChannels/3, while the other paths
		// are literal. That number is read later as path segment index 1.
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseChannels/#", LICENSE_CHANNELS_ID);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseChannels/", LICENSE_CHANNELS);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseChannelss/", LICENSE_CHANNELS_LIST);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseChannels/expired", LICENSE_CHANNELS_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseChannels/info", LICENSE_CHANNELS_INFO);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseChannels/sql/raw", LICENSE_CHANNELS_SQLRAW);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseChannels/sql/truncate", LICENSE_CHANNELS_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseChannels/sql/flush", LICENSE_CHANNELS_FLUSH);

	}


	@Override
	public int update(SQLiteDatabase db, int match, Uri uri, ContentValues values, String where, String[] whereArgs) {
		// Only the id path updates. For .../tblLicenseChannels/3 with where "persistent = 1", the
		// clause is "_id = 3 and (persistent = 1)". Any other code returns 0.
		switch (match) {

		case LICENSE_CHANNELS_ID:

			String whereId_Text = "_id" + " = " + uri.getPathSegments().get(1);
			if (where != null) {
				whereId_Text = whereId_Text + " and (" + where + ")";
			}                        
			return db.update(getTableName(), values, whereId_Text, whereArgs);

			

		default:
			return 0;    	    
}
	}


	@Override
	public Cursor query(SQLiteDatabase db, int match, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor retVal = null;                  	
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(getTableName());
		switch (match) {

		// SQLRAW and INFO execute selection as a full SQL statement with selectionArgs, ignoring
		// projection and sortOrder. Unhandled codes return null.
		case LICENSE_CHANNELS_SQLRAW:
			retVal = db.rawQuery(selection, selectionArgs);
			retVal.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

		case LICENSE_CHANNELS_INFO:
			retVal = db.rawQuery(selection, selectionArgs);
			retVal.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;


		case LICENSE_CHANNELS_ID:
			// The path id and any caller selection are combined the same way as in update.
			String whereid_Text = "_id" + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			retVal = builder.query(db, projection, whereid_Text, selectionArgs, null, null, sortOrder);
			retVal.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

		case LICENSE_CHANNELS:
		// Both the plain and doubled-s list paths query the whole table with only the caller's
		// filter.
		case LICENSE_CHANNELS_LIST:
			retVal = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			retVal.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;


		}
		return retVal;
	}


	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) throws SQLException {
    	Uri retVal = null; 
		long rowId = 0;

		switch (match) {
		
			// The path segment is taken as a license id, not a row _id, and only channelID from
			// values narrows the match, while persistent plays no part. For .../5 with channelID
			// 9, the clause is licenseID = 5 and channelID = '9'.
			case LICENSE_CHANNELS_ID:

				String licenceIdText = uri.getPathSegments().get(1);
				String whereText = IColumns.LICENSE_ID + " = " + licenceIdText;

				if (values.containsKey(IColumns.CHANNEL_ID))
				{
					whereText = whereText + " and " + IColumns.CHANNEL_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(values.getAsString(IColumns.CHANNEL_ID)));
				}
				// A missing timestamp is filled with the current epoch milliseconds directly in
				// the caller's ContentValues.
				if (!values.containsKey("updatedTimeStamp"))
				{
					values.put("updatedTimeStamp", new Date().getTime());
				}
			
				
				// A nonzero count means an existing row was refreshed, so rowId stays 0 and the
				// method returns null. replace runs only when nothing matched.
				int rowCount = db.update(getTableName(), values, whereText, null);

				if(rowCount == 0) {
					rowId = db.replace(getTableName(), null, values);
				}

		}


		// A row URI is built only from a positive id, so a failed replace returning -1 also yields
		// null.
		if(rowId > 0) {
			retVal = ContentUris.withAppendedId(CONTENT_URI, rowId);
		}			
		return retVal;

	}

	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri, String where, String[] whereArgs) throws SQLException {
		switch (match) {
		// Both truncate and flush remove every row through an always-true clause and return the
		// deleted count.
		case LICENSE_CHANNELS_TRUNCATE:
			return db.delete(getTableName(), " 1 = 1 ", null);

		case LICENSE_CHANNELS_FLUSH:
			return db.delete(getTableName(), " 1 = 1 ", null);
		case LICENSE_CHANNELS_ID:

			// The delete clause pairs the path's _id with the caller's parenthesised where, the
			// same way update does.
			String whereid_Text = "_id" + " = " + uri.getPathSegments().get(1);
			if (where != null) {
				whereid_Text = whereid_Text + " and (" + where + ")";
			}
			return db.delete(getTableName(), whereid_Text, whereArgs);

		default :
			return 0;

		}
	}

	@Override
	public String getType(int match) {
		String retVal = null;
		switch (match) {

		// The item type is reported for the id path only, while INFO, EXPIRED, SQLRAW and LIST get
		// the directory type. The plain table path, TRUNCATE and FLUSH return null.
		case LICENSE_CHANNELS_ID:
			retVal = CONTENT_TYPE;
			break;
		case LICENSE_CHANNELS_INFO:
				retVal = CONTENTS_TYPE;
				break;
		case LICENSE_CHANNELS_EXPIRED:
			retVal = CONTENTS_TYPE;
			break;
		case LICENSE_CHANNELS_SQLRAW:
			retVal = CONTENTS_TYPE;
			break;
		case LICENSE_CHANNELS_LIST:
			retVal = CONTENTS_TYPE;
			break;
		}
		return retVal;

	}
    

    /**
     * These are the column names used by createTables, createIndexes and insert, while _id, eTag
     * and updatedTimeStamp are written as literals.
     */
    public interface IColumns extends IBaseColumns {

	public static final String LICENSE_ID = "licenseID";
    
	public static final String CHANNEL_ID = "channelID";
    
	public static final String PERSISTENT = "persistent";
    }
	
}
