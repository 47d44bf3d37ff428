/*
 * Maps content URIs under com.dalbevio.cache onto the gnMediagraphy table. Each row links a
 * parent, given by id and type, to another item through linkId and linkType, and carries an eTag
 * and an update timestamp. The constructor registers the patterns on the UriMatcher it receives.
 * The caller resolves a URI to a code, checks supportsMatch, and then hands the code to getType,
 * query, insert, update or delete. Single-row calls take the row id from the second path segment,
 * and the table must exist before indexes or data calls.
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

public class MediagraphyTableBuilder extends DataTableBuilder {	

	/**
	 * Table name and first path segment of every pattern below, so the schema and the URIs change
	 * together.
	 */
	private final static String TAG = "gnMediagraphy"; // NON-NLS

	public final static String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/gnMediagraphy"; // NON-NLS
	public final static String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/gnMediagraphys"; // NON-NLS

	/**
	 * Cursors register for change notification on CONTENT_URI, and insert builds its result from
	 * it.
	 */
	public final static Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/" + TAG); // NON-NLS		
	public final static Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "s"); // NON-NLS	
	public final static Uri INFO_URI = Uri.parse(CONTENT_URI + "/info"); // NON-NLS
	public final static Uri SQLRAW_URI = Uri.parse(CONTENT_URI + "/sql/raw"); // NON-NLS
	public final static Uri CONTENT_TRUNCATE = Uri.parse(CONTENT_URI + "/sql/truncate"); // NON-NLS
	public final static Uri CONTENT_FLUSH  = Uri.parse(CONTENT_URI + "/sql/flush"); // NON-NLS
	
	/**
	 * Codes in the 500 range registered in addMatcherUri. They share the matcher with other
	 * builders, so they must not overlap with their codes, and each must also appear in
	 * supportsMatch.
	 */
	private static final int MEDIAGRAPHY = 500;
	private static final int MEDIAGRAPHY_INFO = 501;
	private static final int MEDIAGRAPHY_ID = 502;
	private static final int MEDIAGRAPHY_LIST = 503;
	private static final int MEDIAGRAPHY_SQLRAW = 504;	
	private static final int MEDIAGRAPHY_EXPIRED = 505;		
	private static final int MEDIAGRAPHY_TRUNCATE = 506;	
	private static final int MEDIAGRAPHY_FLUSH = 507;	
	
	public interface IColumns extends IBaseColumns {
		public static final String PARENT_ID = "parentId";
		public static final String TYPE = "type";
		public static final String PARENT_TYPE = "parentType";
		public static final String LINK_ID = "linkId";
		public static final String LINK_TYPE = "linkType";
	}
	
	public MediagraphyTableBuilder(UriMatcher uriMatcher, Context context) {
		super(uriMatcher, context);
		addMatcherUri(uriMatcher);
	}	

	@Override
	public int getTableVersion() {
		return 1;
	}
	
	@Override
	public boolean supportsMatch(int match) {
		if(	(match == MEDIAGRAPHY_INFO)		||
			(match == MEDIAGRAPHY)			||
			(match == MEDIAGRAPHY_ID)		||
			(match == MEDIAGRAPHY_LIST)		||
			(match == MEDIAGRAPHY_SQLRAW)	||
			(match == MEDIAGRAPHY_EXPIRED)	||
			(match == MEDIAGRAPHY_TRUNCATE)	||
			(match == MEDIAGRAPHY_FLUSH)) {
			return true;
		}
		return false;
	}

	@Override
	public String getType(int match) {
		String contenttype = null;		
		
		// Only the id code is a single item. MEDIAGRAPHY, TRUNCATE and FLUSH return null.
		switch (match) {
		case MEDIAGRAPHY:
			break;
		case MEDIAGRAPHY_INFO: 
		case MEDIAGRAPHY_LIST: 
		case MEDIAGRAPHY_EXPIRED: 
		case MEDIAGRAPHY_SQLRAW: 
			contenttype=CONTENTS_TYPE; 
			break;
		case MEDIAGRAPHY_ID: 
			contenttype=CONTENT_TYPE; 
			break;
		}		
		return contenttype;
	}

	@Override
	public int delete(SQLiteDatabase database, int match, Uri uri, String selection, String[] selectionArgs) throws SQLException {
		int iRetVal = 0;		
		String subSql = "";
		
		// Codes other than id, truncate and flush delete nothing and return 0.
		switch (match) {
			case MEDIAGRAPHY_ID: 	
				subSql = "_id = " + uri.getPathSegments().get(1);
				if( selection != null) {
					subSql = subSql + " and (" +selection + ")";
				}
				iRetVal += database.delete(getTableName(), subSql, selectionArgs);
				break;
			case MEDIAGRAPHY_TRUNCATE:
				iRetVal += database.delete(getTableName(), null, null);
				break;
			case MEDIAGRAPHY_FLUSH:
				// Like truncate this clears the table; the always-true clause makes the returned
				// count the number of rows removed.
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
		
		switch (match) {
			case MEDIAGRAPHY_ID:
				String sRow = uri.getPathSegments().get(1);
				// The URI id is used only when the values carry no _id of their own.
				if(sRow!=null &&sRow.length()>0 &&  !initialValues.containsKey("_id")) {
					initialValues.put("_id", sRow);
				}
				
				// Default timestamp is now in epoch milliseconds, so every row written here has
				// one.
				if(!initialValues.containsKey("updatedTimeStamp")) {
					Date date = new Date();
					iCurTime = date.getTime();
					initialValues.put("updatedTimeStamp",iCurTime); 
				}				
				
				// replace overwrites any existing row with this _id instead of raising a conflict,
				// and returns -1 on error.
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
		
		// For raw and info codes the selection is the whole SQL text, so projection and sortOrder
		// are unused. Codes with no case here return a null cursor.
		switch (match) {
			case MEDIAGRAPHY_SQLRAW:
				c = database.rawQuery(selection,selectionArgs);
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case MEDIAGRAPHY:
			case MEDIAGRAPHY_LIST:
				c = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);				
				break;
			case MEDIAGRAPHY_INFO:
				c = database.rawQuery(selection,selectionArgs);
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);				
				break;
			case MEDIAGRAPHY_ID:
				// The id filter is always kept, and the caller's selection is bracketed and ANDed
				// onto it.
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
		
		// Updates apply only to the row named in the URI, and updatedTimeStamp changes only if the
		// caller includes it.
		switch (match) {
			case MEDIAGRAPHY_ID:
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
		
		// Safe to repeat on a database that already has this table, because of IF NOT EXISTS.
		sSqlCreateTable = "CREATE TABLE IF NOT EXISTS " + getTableName();
		sSqlCreateTable = sSqlCreateTable + " ( ";																		
		// AUTOINCREMENT prevents reuse of ids from deleted rows.
		sSqlCreateTable = sSqlCreateTable + " _id  INTEGER PRIMARY KEY AUTOINCREMENT,";
		sSqlCreateTable = sSqlCreateTable + IColumns.PARENT_ID + "  TEXT,";
		sSqlCreateTable = sSqlCreateTable + IColumns.PARENT_TYPE + "  TEXT,";
		sSqlCreateTable = sSqlCreateTable + IColumns.TYPE + "  TEXT,";		
		sSqlCreateTable = sSqlCreateTable + IColumns.LINK_ID + "  TEXT,";
		sSqlCreateTable = sSqlCreateTable + IColumns.LINK_TYPE + "  TEXT,";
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
		String sIndexType = "";
		String sIndexDate ="";
		String sIndexEtag = "";
		String sIndexes;
		
		// Indexes type, updatedTimeStamp and eTag. Plain CREATE INDEX fails if the index already
		// exists, so this runs once, right after createTables.
		sIndexType = "CREATE INDEX " + "idx_" + getTableName() + "_type" + " ON " + getTableName() + "(" + IColumns.TYPE + ");";
		sIndexDate = "CREATE INDEX " + "idx_" + getTableName() + "_updatedTimeStamp" + " ON " + getTableName() + "(updatedTimeStamp);";
		sIndexEtag = "CREATE INDEX " + "idx_" + getTableName() + "_eTag" + " ON " + getTableName() + "(eTag);";
		sIndexes = sIndexType + sIndexDate + sIndexEtag;
		database.execSQL(sIndexes);
	}

	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		// # accepts digits only, so the data methods can rely on a numeric id segment. The literal
		// paths map to their own codes.
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/#",MEDIAGRAPHY_ID);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/",MEDIAGRAPHY);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "s/",MEDIAGRAPHY_LIST);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/expired",MEDIAGRAPHY_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/info",MEDIAGRAPHY_INFO);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/raw",MEDIAGRAPHY_SQLRAW);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate",MEDIAGRAPHY_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/flush",MEDIAGRAPHY_FLUSH);
	}

	@Override
	public boolean dropTables(SQLiteDatabase database) {
		String sSqlDrop = "";
		
		// Throws if the table does not exist, since there is no IF EXISTS.
		sSqlDrop = "drop table " + getTableName() + ";";
		database.execSQL(""+sSqlDrop);
		return true;
	}
}
