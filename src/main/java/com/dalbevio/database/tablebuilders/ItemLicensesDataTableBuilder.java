/*
 * Keeps the local SQLite table of item-to-license links, with sale window columns, and answers the
 * content-provider calls routed to it by URI match code. The constructor registers this table's
 * URI patterns in a shared UriMatcher. The provider then hands each call to the builder whose
 * supportsMatch accepts the code, passing the open database. Single-row operations take the row id
 * from the second path segment. Every cursor is tied to CONTENT_URI so observers of that URI can
 * be told to reload.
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
import android.provider.BaseColumns;

import com.dalbevio.database.DataTableBuilder;
import com.dalbevio.database.interfaces.IBaseColumns;

import java.util.Date;

/**
 * ItemLicensesDataTableBuilder.java
 * It is intended to contain all util functions to insert , update, delete, and select 
 */
public class ItemLicensesDataTableBuilder extends DataTableBuilder {

	/**
	 * getType returns this single-row type for id URIs and the plural directory type for list,
	 * info, raw and expired URIs.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblItemLicenses";
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblItemLicensess";
	/**
	 * Inserted rows are reported as this URI with the new row id appended, and every query cursor
	 * registers for change notifications on it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblItemLicenses");
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblItemLicensess");
    public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblItemLicenses/info");

    public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblItemLicenses/sql/raw");
    public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblItemLicenses/sql/truncate");
    public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblItemLicenses/sql/flush");

	private static final String TAG = "tblItemLicenses";

	/**
	 * Codes sit in a 17000 block so they do not collide with other builders registered in the same
	 * UriMatcher, such as the 18000 block for item persons.
	 */
	private static final int ITEM_LICENSES=17000;
	private static final int ITEM_LICENSES_INFO=17001;
	private static final int ITEM_LICENSES_ID=17002;
	private static final int ITEM_LICENSES_LIST=17003;

	private static final int ITEM_LICENSES_SQLRAW=17004;

	private static final int ITEM_LICENSES_EXPIRED=17005;

	private static final int ITEM_LICENSES_TRUNCATE=17006;
	private static final int ITEM_LICENSES_FLUSH=17007;

	/**
	 * These names are shared by createTables, createIndexes and callers building selections;
	 * renaming one changes the schema and every query that uses it.
	 */
	public interface IColumns extends IBaseColumns {
		public static final String ITEM_ID = "itemID";
		public static final String LICENSE_ID = "licenseID";
		public static final String SELL_FROM = "sell_from";
		public static final String SELL_BY = "sell_by";
	}
	
	/**
	 * Registration runs on construction, so a builder only needs to be created once per matcher
	 * before the provider starts routing.
	 */
	public ItemLicensesDataTableBuilder(UriMatcher uriMatcher, Context context) {
		super(uriMatcher, context);
		addMatcherUri(uriMatcher);
	}
	
	@Override
	public int getTableVersion() {
		return 1;
	}
	
	@Override
	public boolean supportsMatch(int match) {
		// Only the eight codes registered in addMatcherUri are claimed; any other code is left for
		// a different builder.
		return match == ITEM_LICENSES_INFO || 
			   match == ITEM_LICENSES ||
			   match == ITEM_LICENSES_ID ||
			   match == ITEM_LICENSES_LIST ||
			   match == ITEM_LICENSES_SQLRAW ||
			   match == ITEM_LICENSES_EXPIRED ||
			   match == ITEM_LICENSES_TRUNCATE ||
			   match == ITEM_LICENSES_FLUSH;
	}

	/**
	 * Codes not listed fall through and get a null MIME type.
	 */
	@Override
    public String getType(int uriMatch) {
		String mime = null;
        switch (uriMatch) {
            case ITEM_LICENSES_ID:
                mime = CONTENT_TYPE;
                return mime;

            case ITEM_LICENSES_INFO:
            case ITEM_LICENSES_LIST:
            case ITEM_LICENSES_SQLRAW:
            case ITEM_LICENSES_EXPIRED:
                mime = CONTENTS_TYPE;
                return mime;
        }
        return mime;
    }
	
	/**
	 * Returns the number of rows removed, or 0 for any code other than id, truncate or flush.
	 */
	@Override
	public int delete(SQLiteDatabase db, int uriMatch, Uri uri, String selection, String[] selectionArgs) throws SQLException {
		int response = 0;
		switch (uriMatch) {
			case ITEM_LICENSES_ID:
				String ID_Text = BaseColumns._ID+" = " + uri.getPathSegments().get(1);
				if (selection != null) {
					ID_Text = ID_Text  + " and (" + selection + ")";
				}
				int idValue = db.delete(getTableName(),ID_Text,selectionArgs);
				response = idValue;
				break;
			case ITEM_LICENSES_TRUNCATE:                   
				// The always-true where clause removes every row while still letting the call
				// report how many rows went.
				int idDeleted = db.delete(getTableName(),  " 1 = 1 ",null);
				response = idDeleted;
				break;	
			case ITEM_LICENSES_FLUSH:                   
				int flushdeleted = db.delete(getTableName(),  " 1 = 1 ",null);
				response = flushdeleted;
				break;
		}
		return response;
	}

	/**
	 * Only id URIs insert; for any other code rowID stays 0 and the method returns null.
	 */
	@Override
	public Uri insert(SQLiteDatabase db, int uriMatch, Uri uri, ContentValues values) throws SQLException {
		Uri insertedUri = null;
		long rowID = 0;
		switch (uriMatch) {
			case ITEM_LICENSES_ID:
	            String rowid = uri.getPathSegments().get(1);
	            // The id in the path is copied into the values only when the caller did not set
	            // _id, so an explicit _id in the values wins. The caller's ContentValues object is
	            // modified in place.
	            if ( ( rowid != null ) && ( rowid.length() > 0 ) && !values.containsKey(BaseColumns._ID)) {
	            	values.put(BaseColumns._ID, rowid);
	            }
	            
	    		// The current time in epoch milliseconds is stamped only if the caller did not
	    		// supply one, so synced rows can keep their own timestamp.
	    		if (values.containsKey("updatedTimeStamp") == false) {
	    			values.put("updatedTimeStamp", new Date().getTime());
	    		}
	
	            // replace deletes any row with the same _id before inserting, so inserting to
	            // .../tblItemLicenses/7 overwrites row 7 instead of failing on the primary key.
	            rowID = db.replace(getTableName(), null, values);
				break;
		}
		
		// replace returns -1 on failure, which this check turns into a null URI.
		if (rowID > 0) {
			insertedUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
		}
		return insertedUri;
	}

	/**
	 * Returns null for codes not handled here, including expired, truncate and flush.
	 */
	@Override
	public Cursor query(SQLiteDatabase db, int uriMatch, Context context, Uri uri, String[] projections, String selection, String[] args, String sortOrder) {
		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		switch (uriMatch) {
			case ITEM_LICENSES_ID:
				String whereid_Text = BaseColumns._ID+" = " + uri.getPathSegments().get(1);
				if (selection != null) {
					whereid_Text = whereid_Text  + " and (" + selection + ")";
				}
				cursor = qb.query(db, projections, whereid_Text, args,	null, null, sortOrder);
				// Notification goes to CONTENT_URI for every branch, so a change notified there
				// refreshes single-row, list and raw cursors alike.
				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case ITEM_LICENSES:
			case ITEM_LICENSES_LIST:
				cursor = qb.query(db, projections, selection, args,	null, null, sortOrder);
				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case ITEM_LICENSES_SQLRAW:
				// Here the selection argument is the complete SQL statement and args fill its
				// placeholders; projections and sortOrder are not used.
				cursor = db.rawQuery (selection, args);
				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case ITEM_LICENSES_INFO:
				cursor = db.rawQuery (selection,args);	
				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
		}
		return cursor;
	}
	
	/**
	 * Only id URIs update; the where clause is built the same way as in delete, and the result is
	 * the changed row count or 0.
	 */
	@Override
	public int update(SQLiteDatabase db, int uriMatch, Uri uri, ContentValues values, String selection, String[] args) {
		int response = 0;
		switch (uriMatch) {
			case ITEM_LICENSES_ID:
				String whereId_Text = BaseColumns._ID+" = " + uri.getPathSegments().get(1);
				if (selection != null) {
					whereId_Text = whereId_Text  + " and (" + selection + ")";
				}
				int updatedCnt = db.update(getTableName(), values, whereId_Text, args);
				response = updatedCnt;
				break;
		}
		return response;
	}


	/**
	 * IF NOT EXISTS lets this run again on an existing database without error. AUTOINCREMENT keeps
	 * _id values from being reused after deletes.
	 */
	@Override
	public boolean createTables(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + getTableName();
		db.execSQL(sql + 
				" ( " + BaseColumns._ID + "  INTEGER  PRIMARY KEY AUTOINCREMENT," +
				IColumns.ITEM_ID + "  INTEGER," +
				IColumns.LICENSE_ID + "  INTEGER," +
				IColumns.SELL_FROM + "  INTEGER," +
				IColumns.SELL_BY + "  INTEGER," +
				"eTag" + " TEXT, " + "updatedTimeStamp" + " INTEGER ); "
		);
		return true;
	}

	/**
	 * Expects the table to exist; SQLite reports an error otherwise, which execSQL raises as an
	 * SQLException.
	 */
	@Override
	public boolean dropTables(SQLiteDatabase db) {
		String sql = "drop table " + getTableName() + ";";
		db.execSQL(""+sql);
		return true;
	}


	@Override
	public String getTableName() {
		return TAG;
	}


	/**
	 * Index names follow idx_<table>_<column>, e.g. idx_tblItemLicenses_itemID. The table must
	 * already exist, so this runs after createTables.
	 */
	@Override
	public void createIndexes(SQLiteDatabase db) {

		String indexItem_ID = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + IColumns.ITEM_ID + " ON " + getTableName()  + "(" + IColumns.ITEM_ID + ");";
		String indexLicense_ID = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + IColumns.LICENSE_ID + " ON " + getTableName()  + "(" + IColumns.LICENSE_ID + ");";
		String indexSell_From = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + IColumns.SELL_FROM + " ON " + getTableName()  + "(" + IColumns.SELL_FROM + ");";
		String indexSell_By = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + IColumns.SELL_BY + " ON " + getTableName()  + "(" + IColumns.SELL_BY + ");";
		String indexUpdated_Timestamp = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + "updatedTimeStamp" + " ON " + getTableName()  + "(" + "updatedTimeStamp" + ");";
		String indexEtag = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + "eTag" + " ON " + getTableName()  + "(" + "eTag" + ");";

		// execSQL runs only one statement per call
		db.execSQL( indexItem_ID );
		db.execSQL( indexLicense_ID );
		db.execSQL( indexSell_From );
		db.execSQL( indexSell_By );
		db.execSQL( indexUpdated_Timestamp );
		db.execSQL( indexEtag );
	}

	/**
	 * The host string must equal the authority in the URI constants above, or those URIs will not
	 * match.
	 */
	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		// "#" matches only a numeric segment, so .../tblItemLicenses/expired and /info reach their
		// own codes and never the id route.
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/#", ITEM_LICENSES_ID);
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/", ITEM_LICENSES);
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"s/", ITEM_LICENSES_LIST);
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/expired", ITEM_LICENSES_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/info", ITEM_LICENSES_INFO);	
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/sql/raw", ITEM_LICENSES_SQLRAW);	
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/sql/truncate", ITEM_LICENSES_TRUNCATE);	
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/sql/flush", ITEM_LICENSES_FLUSH);	

	}

}
