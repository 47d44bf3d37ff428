/*
 * Maps content URIs under the com.dalbevio.cache authority onto one SQLite table, gnImage, which
 * holds image records tied to a parent by id and type, each with a geometry, type, URL, sort
 * order, eTag and update timestamp. The constructor registers this builder's URI patterns in the
 * UriMatcher it is given. A caller then resolves an incoming URI to one of the private codes, asks
 * supportsMatch whether this builder owns it, and passes the code to getType, query, insert,
 * update or delete, which each switch on it. Single-row calls read the row id from the second path
 * segment. createTables must run before createIndexes, and both before any data call.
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

public class ImageTableBuilder extends DataTableBuilder {

	/**
	 * Serves as both the table name and the first path segment of every URI, so changing it moves
	 * the schema and all registered patterns together.
	 */
	private final static String TAG = "gnImage"; // NON-NLS
	
	public final static String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/gnImage"; // NON-NLS
	public final static String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/gnImages"; // NON-NLS

	/**
	 * CONTENT_URI is the notification URI set on every cursor and the base of the URI insert
	 * returns. CONTENTS_URI adds an s, which is the list pattern.
	 */
	public final static Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/" + TAG); // NON-NLS		
	public final static Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "s"); // NON-NLS	
	public final static Uri INFO_URI = Uri.parse(CONTENT_URI + "/info"); // NON-NLS
	public final static Uri SQLRAW_URI = Uri.parse(CONTENT_URI + "/sql/raw"); // NON-NLS
	public final static Uri CONTENT_TRUNCATE = Uri.parse(CONTENT_URI + "/sql/truncate"); // NON-NLS
	public final static Uri CONTENT_FLUSH  = Uri.parse(CONTENT_URI + "/sql/flush"); // NON-NLS
	
	/**
	 * These codes go into the matcher passed to the constructor, so they must stay distinct from
	 * any codes other builders add to it. Every code must also be listed in supportsMatch.
	 */
	private static final int IMAGE = 400;
	private static final int IMAGE_INFO = 401;
	private static final int IMAGE_ID = 402;
	private static final int IMAGE_LIST = 403;
	private static final int IMAGE_SQLRAW = 404;	
	private static final int IMAGE_EXPIRED = 405;	
	private static final int IMAGE_TRUNCATE = 406;	
	private static final int IMAGE_FLUSH = 407;	
	
	public interface IColumns extends IBaseColumns {
		public static final String PARENT_ID = "parentId";
		public static final String TYPE = "type";
		public static final String PARENT_TYPE = "parentType";
		public static final String GEOMETRY = "geometry";
		public static final String URL = "url";
		public static final String ORDER = "order";
	}	

	public ImageTableBuilder(UriMatcher uriMatcher, Context context){
		super(uriMatcher, context);
		addMatcherUri(uriMatcher);
	}	
	
	@Override
	public int getTableVersion() {
		return 1;
	}
	
	@Override
	public boolean supportsMatch(int match) {
		if(	(match == IMAGE_INFO) ||
			(match == IMAGE) ||
			(match == IMAGE_ID) ||
			(match == IMAGE_LIST) ||
			(match == IMAGE_SQLRAW)	||
			(match == IMAGE_EXPIRED)||
			(match == IMAGE_TRUNCATE)||
			(match == IMAGE_FLUSH)) {
			return true;
		}
		return false;
	}
	
	@Override
	public String getType(int match) {
		String contenttype = null;		
		
		// Item URIs get the single-row type and the info, list, expired and raw codes get the
		// directory type. IMAGE, TRUNCATE and FLUSH fall through to null.
		switch (match) {
		case IMAGE:
			break;
		case IMAGE_INFO: 
		case IMAGE_LIST: 
		case IMAGE_EXPIRED: 
		case IMAGE_SQLRAW: 
			contenttype=CONTENTS_TYPE; 
			break;
		case IMAGE_ID: 
			contenttype=CONTENT_TYPE; 
			break;
		}		
		return contenttype;
	}
	
	@Override
	public int delete(SQLiteDatabase database, int match, Uri uri, String selection, String[] selectionArgs) throws SQLException {
		int iRetVal = 0;		
		String subSql = "";
		
		// Only the id, truncate and flush codes delete anything; any other code leaves the table
		// alone and returns 0.
		switch (match) {
			case IMAGE_ID: 	
				subSql = "_id = " + uri.getPathSegments().get(1);
				if( selection != null) {
					subSql = subSql + " and (" +selection + ")";
				}
				iRetVal += database.delete(getTableName(), subSql, selectionArgs);
				break;
			case IMAGE_TRUNCATE:
				iRetVal += database.delete(getTableName(), null, null);
				break;
			case IMAGE_FLUSH:
				// Truncate and flush both remove every row; the always-true clause makes delete
				// report how many rows were removed.
				iRetVal += database.delete(getTableName()," 1 = 1 ",null);
				break;
		}
		return iRetVal;
	}
	
	@Override
	public Uri insert(SQLiteDatabase database, int match, Uri uri, ContentValues initialValues) throws SQLException {
		Uri insertResult = null;
		long iRetVal = 0;
		long iCurTime = 0;
		
		// Only the id code writes. For any other code iRetVal stays 0 and null is returned.
		switch (match) {
			case IMAGE_ID:
				String sRow = uri.getPathSegments().get(1);
				// An _id already present in the values wins over the one in the URI.
				if(sRow!=null &&sRow.length()>0 &&  !initialValues.containsKey("_id")) {
					initialValues.put("_id", sRow);
				}
				
				// Stamps the current epoch milliseconds unless the caller supplied a value, so
				// rows written here always carry updatedTimeStamp.
				if(!initialValues.containsKey("updatedTimeStamp")) {
					Date date = new Date();
					iCurTime = date.getTime();
					initialValues.put("updatedTimeStamp",iCurTime); 
				}				
				
				// replace removes any row with the same _id first, so writing to an existing id
				// overwrites the whole row instead of failing. It returns the new row id, or -1 on
				// error.
				iRetVal = database.replace(getTableName(), null, initialValues);				
				break;	
		}
		if(iRetVal>0) {
			Uri myUri = CONTENT_URI;
			insertResult = ContentUris.withAppendedId(myUri, iRetVal);
		}
		return insertResult;
	}
	
	@Override
	public Cursor query(SQLiteDatabase database, int match, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;	
		
		qb.setTables(getTableName());
		
		// The raw and info codes run the selection string as the complete SQL statement with its
		// arguments, and ignore projection and sort order. Every cursor watches CONTENT_URI,
		// whatever URI was queried. Unhandled codes return null.
		switch (match) {
			case IMAGE_SQLRAW:
				c = database.rawQuery(selection,selectionArgs);
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case IMAGE:
			case IMAGE_LIST:
				c = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);				
				break;
			case IMAGE_INFO:
				c = database.rawQuery(selection,selectionArgs);
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);				
				break;
			case IMAGE_ID:
				// Same id-plus-bracketed-selection clause as delete, so the id filter always
				// applies.
				String adId = "_id = " + uri.getPathSegments().get(1);
				if( selection != null) {
					adId = adId + " and (" + selection + ")";
				}
				c = qb.query(database, projection, adId, selectionArgs, null, null, sortOrder);
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);				
				break;
		}
		
		return c;
	}
	
	@Override
	public int update(SQLiteDatabase database, int match, Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
		int count = 0;
		String subSql="";
		
		// Only single-row updates by id are handled, and the values are written as given, so
		// updatedTimeStamp is not refreshed here. Any other code returns 0.
		switch (match) {
			case IMAGE_ID:
				subSql = "_id = " + uri.getPathSegments().get(1);
					
				if( selection != null) {
					subSql = subSql + " and (" + selection + ")";
				}
				count += database.update(getTableName(),initialValues, subSql, selectionArgs);
				break;
		}
		
		return count;
	}
	
	@Override
	public boolean createTables(SQLiteDatabase database) {
		String sSqlCreateTable = "";
		
		// IF NOT EXISTS lets this run against a database that already has the table.
		sSqlCreateTable = "CREATE TABLE IF NOT EXISTS " + getTableName();
		sSqlCreateTable = sSqlCreateTable + " ( "; 																														
		// AUTOINCREMENT stops SQLite from reusing ids of deleted rows, while explicit _id values
		// from insert are still accepted.
		sSqlCreateTable = sSqlCreateTable + " _id  INTEGER PRIMARY KEY AUTOINCREMENT,";
		sSqlCreateTable = sSqlCreateTable + IColumns.PARENT_ID + "  TEXT,";
		sSqlCreateTable = sSqlCreateTable + IColumns.PARENT_TYPE + "  TEXT,";
		sSqlCreateTable = sSqlCreateTable + IColumns.GEOMETRY + "  TEXT,";		
		sSqlCreateTable = sSqlCreateTable + IColumns.TYPE + "  TEXT,";
		sSqlCreateTable = sSqlCreateTable + IColumns.URL + "  TEXT,";
		// "order" is an SQL keyword and must be quoted as a column name
		sSqlCreateTable = sSqlCreateTable + "\"" + IColumns.ORDER + "\"  INTEGER,";
		sSqlCreateTable = sSqlCreateTable + "eTag TEXT,";
		sSqlCreateTable = sSqlCreateTable + " updatedTimeStamp INTEGER";		
		sSqlCreateTable = sSqlCreateTable + " ); ";			
		database.execSQL(sSqlCreateTable);	
		return true;
	}
	
	@Override
	public String getTableName() {		
		return TAG;
	}
	
	@Override
	public void createIndexes(SQLiteDatabase database) {
		String sIndexGeometry = "";
		String sIndexPTG = "";
		String sIndexDate ="";
		String sIndexEtag = "";
		String sIndexes;
		
		// Plain CREATE INDEX fails if the index already exists, so this runs once, after
		// createTables. The composite index serves lookups by parentId, by parentId and
		// parentType, or by all three.
		sIndexGeometry = "CREATE INDEX " + "idx_" + getTableName() + "_geometry" + " ON " + getTableName() + "(" + IColumns.GEOMETRY + ");"; 
		sIndexPTG = "CREATE INDEX " + "idx_" + getTableName() + "_parentId_parentType_geometry" + " ON " + getTableName() + "(" + IColumns.PARENT_ID + "," + IColumns.PARENT_TYPE + "," + IColumns.GEOMETRY + ");";
		sIndexDate = "CREATE INDEX " + "idx_" + getTableName() + "_updatedTimeStamp" + " ON " + getTableName() + "(updatedTimeStamp);";
		sIndexEtag = "CREATE INDEX " + "idx_" + getTableName() + "_eTag" + " ON " + getTableName() + "(eTag);";
		sIndexes = sIndexGeometry + sIndexPTG + sIndexDate + sIndexEtag;
		database.execSQL(sIndexGeometry);
		database.execSQL(sIndexPTG);
		database.execSQL(sIndexDate);
		database.execSQL(sIndexEtag);
	}

	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		// # matches only digits, so the id segment read by the data methods is always numeric, and
		// literal paths such as info or expired never reach the id code.
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/#",IMAGE_ID);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/",IMAGE);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "s/",IMAGE_LIST);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/expired",IMAGE_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/info",IMAGE_INFO);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/raw",IMAGE_SQLRAW);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate",IMAGE_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/flush",IMAGE_FLUSH);
	}

	@Override
	public boolean dropTables(SQLiteDatabase database) {
		String sSqlDrop = "";
		
		// Without IF EXISTS this throws when the table is absent, so it is only called once the
		// table exists.
		sSqlDrop = "drop table " + getTableName() + ";";
		database.execSQL(""+sSqlDrop);
		return true;
	}
}
