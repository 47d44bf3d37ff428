/*
 * Maps content URIs under the com.dalbevio.cache authority onto one SQLite table of XID rows, each
 * holding a parent id and type, a service type, a name, a value, an eTag and an update time.
 * Construction registers the table's URI patterns on a matcher shared with other builders. The
 * caller then routes each request back here by match code, which supportsMatch, getType and the
 * CRUD methods switch on. Inserts and updates go only through the numeric single-record URI,
 * truncate and flush empty the table, and every cursor returned watches CONTENT_URI.
 */
package com.dalbevio.database.tablebuilders.gracenote;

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

public class XIDTableBuilder extends DataTableBuilder {

	private static final String TAG = "gnXID";
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/"+TAG);
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+"s");	
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+"/info");
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+"/sql/raw");
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/"+TAG+"/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/"+TAG+"/sql/flush");
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/"+TAG;
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/"+TAG+"s";
	public interface IColumns extends IBaseColumns {
		public static final String  PARENT_ID = "parentId";
		public static final String  PARENT_TYPE = "parentType";
		public static final String  SERVICE_TYPE = "serviceType";
		public static final String  NAME = "name";
		public static final String  VALUE = "value";
	}
	
	/**
	 * Codes 300 to 307 must stay distinct from those of any other builder sharing the matcher,
	 * since supportsMatch identifies this table's requests by code only.
	 */
	private static final int XID = 300;
	private static final int XID_INFO = 301;
	private static final int XID_ID = 302;
	private static final int XID_LIST = 303;
	private static final int XID_SQLRAW = 304;
	private static final int XID_EXPIRED = 305;
	private static final int XID_TRUNCATE = 306;
	private static final int XID_FLUSH = 307;

	public XIDTableBuilder(UriMatcher mainUriMatcher, Context context) {
		super(mainUriMatcher, context);
		this.addMatcherUri(mainUriMatcher);

	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	@Override
	public boolean supportsMatch(int match) {
		return (match == XID_INFO
				|| match == XID
				|| match == XID_ID
				|| match == XID_LIST
				|| match == XID_SQLRAW
				|| match == XID_EXPIRED
				|| match == XID_TRUNCATE
				|| match == XID_FLUSH);
	}

	@Override
	public String getType(int match) {
		// List, raw, expired and info requests report the directory type, a numeric id reports the
		// item type, and the remaining codes get null.
		switch (match) {
		case XID_LIST:
		case XID_SQLRAW:
		case XID_EXPIRED:
		case XID_INFO:
			return CONTENTS_TYPE;
		case XID_ID:
			return CONTENT_TYPE;
		default:
			return null;
		}
	}

	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri, String selection, String[] selectionArgs) throws SQLException {
		String whereClause = "";
		int rowsDeleted = 0;
		switch (match) {
		case XID_ID:
			// For gnXID/7 segment 1 is "7", giving "_id = 7"; a caller selection is appended in
			// parentheses after "and", so it can only narrow the rows matched.
			whereClause = "_id = "+ uri.getPathSegments().get(1);					
			if (selection != null) {
				whereClause += " and ("+selection+")";
			}
			rowsDeleted = db.delete( this.getTableName(), whereClause, selectionArgs);			
			break;
		case XID_TRUNCATE:
			rowsDeleted = db.delete( this.getTableName(), null, null);			
			break;
		case XID_FLUSH:
			// Clears every row, as truncate does, but with an always-true clause, the form the
			// platform's delete documents for returning a count of removed rows.
			rowsDeleted = db.delete( this.getTableName(), " 1 = 1 ", null);			
			break;
		}
		// Unhandled matches such as expired leave the count at 0.
		return rowsDeleted;
	}

	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) throws SQLException {
		Uri retUri = null;
		long id=0;
		switch ( match ) {
		case XID_ID:
			// Copies the numeric URI segment into _id only if the caller's values lack one, so a
			// supplied _id takes precedence.
			String rec_id = uri.getPathSegments().get(1);
			if ( rec_id != null && rec_id.length() > 0 && !values.containsKey("_id")) {
				values.put("_id", rec_id);
			}
			if (!values.containsKey("updatedTimeStamp")) {
				// Adds the current time in epoch milliseconds when no timestamp is given.
				values.put("updatedTimeStamp", (new Date()).getTime());
			}	
			// Because _id is an INTEGER PRIMARY KEY it is the row id, so the value replace returns
			// equals the stored _id; a row already holding that _id is deleted first, and failure
			// returns -1.
			id = db.replace(this.getTableName(), null, values);
			break;
		}
		// Returns null on failure or for any non-id match; otherwise, for id 7, the result is
		// gnXID/7 under the cache authority.
		if ( id > 0 ) {
			retUri = ContentUris.withAppendedId(CONTENT_URI, id);
		}
		return retUri;
	}

	@Override
	public Cursor query(SQLiteDatabase db, int match, Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor= null;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(this.getTableName());
		String whereId_Text = null;
		switch ( match ) {
		// Raw and info requests run selection as a full SQL statement with selectionArgs bound to
		// it, ignoring projection and sortOrder.
		case XID_SQLRAW:
			cursor = db.rawQuery(selection, selectionArgs);
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);					
			break;
		case XID:
		case XID_LIST:
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);					
			break;
		case XID_INFO:
			cursor = db.rawQuery(selection, selectionArgs);
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);					
			break;
		// Same id-plus-selection clause as delete and update; selectionArgs fill only placeholders
		// in the caller's selection.
		case XID_ID:
			whereId_Text = "_id = "+ uri.getPathSegments().get(1);
			if (selection != null) {
				whereId_Text += " and ("+selection+")";
			}
			cursor = queryBuilder.query(db, projection, whereId_Text, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);					
			break;
		}	
		return cursor;
	}

	@Override
	public int update(SQLiteDatabase db, int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;
		String whereClause = "";
		switch (match) {
		// Only the single-record URI updates rows; every other match reports 0 rows changed.
		case XID_ID:
			whereClause = "_id = "+ uri.getPathSegments().get(1);
			if (selection != null) {
				whereClause += " and ("+selection+")";
			}
			rowsUpdated = db.update(this.getTableName(), values, whereClause, selectionArgs);
			
			break;
		}
		return rowsUpdated;
	}
	

	@Override
	public boolean createTables(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + this.getTableName(); 
		// Column names come from IColumns, so callers that build values or selections with those
		// constants match the schema; AUTOINCREMENT never reuses an id, even after rows are
		// deleted.
		sql += " ( _id  INTEGER  PRIMARY KEY AUTOINCREMENT";
		sql +=","+IColumns.PARENT_ID+"  TEXT";
		sql +=","+IColumns.PARENT_TYPE+"  TEXT";
		sql +=","+IColumns.SERVICE_TYPE+"  TEXT";
		sql +=","+IColumns.NAME+"  TEXT";
		sql +=","+IColumns.VALUE+"  TEXT";
		sql += ",eTag TEXT";
		sql += ", updatedTimeStamp INTEGER ); ";
		db.execSQL( sql );		return true;
	}

	@Override
	public String getTableName() {
		return TAG;
	}

	@Override
	public void createIndexes(SQLiteDatabase db) {
        String sqlIdx = "CREATE INDEX idx_"+this.getTableName()+"_name ON "+this.getTableName()+"(name);";
        sqlIdx += "CREATE INDEX idx_"+this.getTableName()+"_updatedTimeStamp ON "+this.getTableName()+"(updatedTimeStamp);";
        sqlIdx += "CREATE INDEX idx_"+this.getTableName()+"_eTag ON "+this.getTableName()+"(eTag);";
        db.execSQL(sqlIdx);
	}

	@Override
	public void addMatcherUri(UriMatcher matcher) {
		// The "#" wildcard matches only digits, so literal segments such as info, expired or sql
		// after gnXID resolve to their own codes.
		matcher.addURI("com.dalbevio.cache", TAG+"/#", XID_ID);
		matcher.addURI("com.dalbevio.cache", TAG+"/", XID);
		matcher.addURI("com.dalbevio.cache", TAG+"s/", XID_LIST);
		matcher.addURI("com.dalbevio.cache", TAG+ "/expired", XID_EXPIRED);
		matcher.addURI("com.dalbevio.cache", TAG+ "/info", XID_INFO);
		matcher.addURI("com.dalbevio.cache", TAG+ "/sql/raw", XID_SQLRAW);
		matcher.addURI("com.dalbevio.cache", TAG+ "/sql/truncate", XID_TRUNCATE);
		matcher.addURI("com.dalbevio.cache", TAG+ "/sql/flush", XID_FLUSH);
	}

	@Override
	public boolean dropTables(SQLiteDatabase db) {
		String sql = "drop table " + this.getTableName()+";";
		db.execSQL( "" + sql);
		return true;
	}
}
