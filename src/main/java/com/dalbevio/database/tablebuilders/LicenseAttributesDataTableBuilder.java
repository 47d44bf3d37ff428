/*
 * Maps content URIs under the com.dalbevio.cache authority onto a SQLite table of name/value
 * attribute rows that belong to a license, and runs the query, insert, update and delete calls
 * routed here. The constructor registers this table's paths on the shared UriMatcher. Callers
 * later pass the match code that matcher produced into supportsMatch and then into the matching
 * CRUD method. createTables has to run before createIndexes because the indexes refer to the
 * table. Every cursor returned is tied to CONTENT_URI for change notifications, and insert acts as
 * an upsert keyed on the license id taken from the URI path.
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

public class LicenseAttributesDataTableBuilder extends DataTableBuilder {

	private static final String TAG = "tblLicenseAttributes";

	
	/**
	 * Match codes for this table all sit in the 20000 block. The UriMatcher returns them for the
	 * paths registered in addMatcherUri, and supportsMatch and each switch below test against
	 * them.
	 */
	private static final int LICENSE_ATTRIBUTES = 20000;
	private static final int LICENSE_ATTRIBUTES_INFO = 20001;
	private static final int LICENSE_ATTRIBUTES_ID = 20002;
	private static final int LICENSE_ATTRIBUTES_LIST = 20003;
	private static final int LICENSE_ATTRIBUTES_SQLRAW = 20004;
	private static final int LICENSE_ATTRIBUTES_EXPIRED = 20005;
	private static final int LICENSE_ATTRIBUTES_TRUNCATE = 20006;
	private static final int LICENSE_ATTRIBUTES_FLUSH = 20007;


	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseAttributes");
	/**
	 * This doubled-s path is the one addMatcherUri maps to LICENSE_ATTRIBUTES_LIST, and query
	 * treats that code exactly like the plain table path.
	 */
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseAttributess");
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseAttributes/info");
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseAttributes/sql/raw");
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblLicenseAttributes/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblLicenseAttributes/sql/flush");

	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblLicenseAttributes";
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblLicenseAttributess";


	public LicenseAttributesDataTableBuilder(UriMatcher uriMatcher, Context context) {
		super(uriMatcher, context);
		// Registering in the constructor means the matcher recognises this table's paths as soon
		// as the builder exists, before any CRUD call can arrive.
		addMatcherUri(uriMatcher);
	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	@Override
	public boolean createTables(SQLiteDatabase db) {
		String sql = "";    	
		// IF NOT EXISTS makes a repeated call leave an existing table untouched, and the method
		// reports true either way. Unlike the other table, _id here is AUTOINCREMENT.
		sql = "CREATE TABLE IF NOT EXISTS " + getTableName();    	
		sql += " ( "
			+ "" + "_id" + "  INTEGER  PRIMARY KEY AUTOINCREMENT,"
			+ ""  + IColumns.LICENSE_ID + "  INTEGER,"
			+ ""  + IColumns.NAME + "  TEXT,"
			+ ""  + IColumns.ATTRIBUTE_VALUE + "  TEXT,"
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
		
		// The unique index over licenseID, name and attributeValue rejects a second row with the
		// same triple, and insert's fallback to replace relies on that conflict. These statements
		// have no IF NOT EXISTS, so running createIndexes again on a database that already has the
		// indexes throws.
		uniqueSql = "CREATE UNIQUE INDEX idx_" + getTableName() 
				+ "_" + IColumns.LICENSE_ID 
				+ "_" + IColumns.NAME 
				+ "_" + IColumns.ATTRIBUTE_VALUE 
				+ " ON " + getTableName() + "(" + IColumns.LICENSE_ID + "," + IColumns.NAME + "," + IColumns.ATTRIBUTE_VALUE + ");";
		db.execSQL(uniqueSql);
		
		sql = "CREATE INDEX idx_" + getTableName() 
				+ "_" + IColumns.LICENSE_ID 
				+ " ON " + getTableName() + "(" + IColumns.LICENSE_ID + ");";
		db.execSQL(sql);

		sql = "CREATE INDEX idx_" + getTableName() 
				+ "_" + "updatedTimeStamp" 
				+ " ON " + getTableName() + "(" + "updatedTimeStamp" + ");";
		db.execSQL(sql);
		
		sql = "CREATE INDEX idx_" + getTableName() 
				+ "_" + "eTag" 
				+ " ON " + getTableName() + "(" + "eTag" + ");";
		db.execSQL(sql);
	}

	@Override
	public String getTableName() {
		return TAG;
	}

	@Override
	public boolean supportsMatch(int match) {
		// All eight codes are claimed here. For EXPIRED, TRUNCATE and FLUSH, query still returns
		// null, and for EXPIRED, update and delete return 0 and insert returns null.
		return match == LICENSE_ATTRIBUTES_INFO 
		    || match == LICENSE_ATTRIBUTES	 
		    || match == (LICENSE_ATTRIBUTES_ID)
		    || match == LICENSE_ATTRIBUTES_LIST
		    || match == LICENSE_ATTRIBUTES_SQLRAW
		    || match == LICENSE_ATTRIBUTES_EXPIRED
		    || match == LICENSE_ATTRIBUTES_TRUNCATE
		    || match == LICENSE_ATTRIBUTES_FLUSH;
	}



	@Override
	public boolean dropTables(SQLiteDatabase db) {
		// Without IF EXISTS, the drop throws an SQLException when the table is absent.
		String sql = "drop table " + getTableName() + ";";		
		db.execSQL("" + sql);
		return true;
	}


	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		// "#" matches a single numeric segment, so .../tblLicenseAttributes/7 yields
		// LICENSE_ATTRIBUTES_ID, while info, expired and the sql paths are literal matches. The
		// CRUD methods read that number back as path segment index 1.
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseAttributes/#", LICENSE_ATTRIBUTES_ID);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseAttributes/", LICENSE_ATTRIBUTES);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseAttributess/", LICENSE_ATTRIBUTES_LIST);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseAttributes/expired", LICENSE_ATTRIBUTES_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseAttributes/info", LICENSE_ATTRIBUTES_INFO);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseAttributes/sql/raw", LICENSE_ATTRIBUTES_SQLRAW);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseAttributes/sql/truncate", LICENSE_ATTRIBUTES_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", "tblLicenseAttributes/sql/flush", LICENSE_ATTRIBUTES_FLUSH);

	}


	@Override
	public int update(SQLiteDatabase db, int match, Uri uri, ContentValues values, String where, String[] whereArgs) {
		// Only the id path updates anything. For .../tblLicenseAttributes/7 with where "name = ?",
		// the clause becomes "_id = 7 and (name = ?)", and whereArgs bind to the caller's part.
		// Every other code returns 0.
		switch (match) {

		case LICENSE_ATTRIBUTES_ID:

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

		// SQLRAW and INFO both run the caller's selection as a complete SQL statement with
		// selectionArgs bound, and they ignore projection and sortOrder. Codes with no case fall
		// through and return null.
		case LICENSE_ATTRIBUTES_SQLRAW:
			retVal = db.rawQuery(selection, selectionArgs);
			retVal.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

		case LICENSE_ATTRIBUTES_INFO:
			retVal = db.rawQuery(selection, selectionArgs);
			retVal.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;


		case LICENSE_ATTRIBUTES_ID:
			// The row id from the path is ANDed with any caller selection in the same way as in
			// update.
			String whereid_Text = "_id" + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			retVal = builder.query(db, projection, whereid_Text, selectionArgs, null, null, sortOrder);
			retVal.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

		// The plain and doubled-s list paths both query the whole table, filtered only by the
		// caller's selection.
		case LICENSE_ATTRIBUTES:
		case LICENSE_ATTRIBUTES_LIST:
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

		// Here the numeric segment is read as a license id, not a row _id. Matching is narrowed by
		// whichever of name and attributeValue the values carry. For .../42 with name color and
		// attributeValue red, the clause is licenseID = 42 and name = 'color' and attributeValue =
		// 'red'.
		switch (match) {
		
			case LICENSE_ATTRIBUTES_ID:

				String licenceIdText = uri.getPathSegments().get(1);
				String whereText = IColumns.LICENSE_ID + " = " + licenceIdText;

				if (values.containsKey(IColumns.NAME))
				{
					whereText = whereText + " and " + IColumns.NAME + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(values.getAsString(IColumns.NAME)));
				}

				if (values.containsKey(IColumns.ATTRIBUTE_VALUE))
				{
					whereText = whereText + " and " + IColumns.ATTRIBUTE_VALUE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(values.getAsString(IColumns.ATTRIBUTE_VALUE)));
				}
				
				// The caller's ContentValues object is changed in place to carry the current time
				// in epoch milliseconds, unless it already held a timestamp.
				if (!values.containsKey("updatedTimeStamp"))
				{
					values.put("updatedTimeStamp", new Date().getTime());
				}
			
				// Update a matching row first; insert only when nothing matched.
				int rowCount = db.update(getTableName(), values, whereText, null);

				// When the update matched, rowId stays 0. When replace fails, it returns -1. In
				// both cases the method returns null instead of a row URI.
				if(rowCount == 0) {
					rowId = db.replace(getTableName(), null, values);
				}
				
				

		}


		if(rowId > 0) {
			retVal = ContentUris.withAppendedId(CONTENT_URI, rowId);
		}			
		return retVal;

	}

	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri, String where, String[] whereArgs) throws SQLException {
		switch (match) {
		// Truncate and flush behave identically: an always-true clause deletes every row, and the
		// method returns how many rows were removed.
		case LICENSE_ATTRIBUTES_TRUNCATE:
			return db.delete(getTableName(), " 1 = 1 ", null);

		case LICENSE_ATTRIBUTES_FLUSH:
			return db.delete(getTableName(), " 1 = 1 ", null);
		case LICENSE_ATTRIBUTES_ID:

			// The delete clause is built like update's, with _id from the path ANDed with the
			// caller's parenthesised where.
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

		case LICENSE_ATTRIBUTES_ID:
			retVal = CONTENT_TYPE;
			break;
		case LICENSE_ATTRIBUTES_INFO:
				retVal = CONTENTS_TYPE;
				break;
		case LICENSE_ATTRIBUTES_EXPIRED:
			retVal = CONTENTS_TYPE;
			break;
		case LICENSE_ATTRIBUTES_SQLRAW:
			retVal = CONTENTS_TYPE;
			break;
		case LICENSE_ATTRIBUTES_LIST:
			retVal = CONTENTS_TYPE;
			break;
		}
		return retVal;

	}
    

    /**
     * These column names are shared by createTables, createIndexes and insert, whereas _id, eTag
     * and updatedTimeStamp appear as string literals.
     */
    public interface IColumns extends IBaseColumns {

	public static final String LICENSE_ID = "licenseID";
    
	public static final String NAME = "name";
    
	public static final String ATTRIBUTE_VALUE = "attributeValue";
    }
	
}
