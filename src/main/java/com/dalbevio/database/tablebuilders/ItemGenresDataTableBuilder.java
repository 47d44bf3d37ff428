/*
 * Builds and serves the tblItemGenres table, which holds itemID and genreID pairs, for the
 * com.dalbevio.cache provider. The constructor registers its URI patterns on the shared
 * UriMatcher. Each later call arrives with the matched code, and supportsMatch, getType, query,
 * insert, update and delete switch on that code. createTables must run before createIndexes, and
 * dropTables removes the table. Unlike the images table, insert accepts only an id URI and writes
 * the row under that id.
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

public class ItemGenresDataTableBuilder extends DataTableBuilder {

	/**
	 * Codes the matcher returns for the patterns in addMatcherUri; each must differ from the
	 * others, because supportsMatch and every switch distinguish routes only by value.
	 */
	private static final int ITEM_GENRES = 14000;
	private static final int ITEM_GENRES_INFO = 14001;
	private static final int ITEM_GENRES_ID = 14002;
	private static final int ITEM_GENRES_LIST = 14003;
	private static final int ITEM_GENRES_SQLRAW = 14004;
	private static final int ITEM_GENRES_EXPIRED = 14005;
	private static final int ITEM_GENRES_TRUNCATE = 14006;
	private static final int ITEM_GENRES_FLUSH = 14007;

	/*
	 * Defining MIME types
	 */

	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblItemGenres";
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblItemGenress";

	/*
	 * Matcher URI for the content provider
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblItemGenres");
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblItemGenress");
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblItemGenres/info");
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblItemGenres/sql/raw");
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblItemGenres/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblItemGenres/sql/flush");

	/**
	 * Also the table name returned by getTableName, so index names and every statement follow it.
	 */
	private static final String TAG = "tblItemGenres";

	/*
	 * Column Names
	 */
	public interface IColumns extends IBaseColumns {
		public static final String ITEM_ID = "itemID";
		public static final String GENRE_ID = "genreID";
	}

	/**
	 * Adds this table's patterns to the passed matcher as soon as the superclass is built, so
	 * routing to these codes works from the first call.
	 */
	public ItemGenresDataTableBuilder(UriMatcher matcher, Context context) {
		super(matcher, context);
		this.addMatcherUri(matcher);
	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	/**
	 * Accepts all eight registered codes, including routes that query, insert, update or delete
	 * answer with null or 0.
	 */
	@Override
	public boolean supportsMatch(int match) {
		return (match == ITEM_GENRES_INFO || match == ITEM_GENRES || match == ITEM_GENRES_ID
				|| match == ITEM_GENRES_LIST || match == ITEM_GENRES_SQLRAW
				|| match == ITEM_GENRES_EXPIRED || match == ITEM_GENRES_TRUNCATE
				|| match == ITEM_GENRES_FLUSH);
	}

	/**
	 * Id URIs get the item MIME type and list-like routes get the dir type; the plain table URI,
	 * truncate and flush return null.
	 */
	@Override
	public String getType(int match) {
		String cType = null;
		switch (match) {
		case ITEM_GENRES_ID:
			cType = CONTENT_TYPE;
			break;
		case ITEM_GENRES_INFO:
		case ITEM_GENRES_LIST:
		case ITEM_GENRES_SQLRAW:
		case ITEM_GENRES_EXPIRED:
			cType = CONTENTS_TYPE;
			break;
		}
		return cType;
	}

	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri, String selection,
			String[] selectionArgs) throws SQLException {
		int rCount = 0;
		String whereid_Text = null;
		switch (match) {
		case ITEM_GENRES_ID:
			whereid_Text = IColumns._ID + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			rCount = db.delete(getTableName(), whereid_Text, selectionArgs);
			break;
		case ITEM_GENRES_TRUNCATE:
		  	// An always-true clause removes all rows and returns how many were removed; flush does
		  	// exactly what truncate does.
		  	rCount = db.delete(getTableName()," 1 = 1 ",null);
			break;
		case ITEM_GENRES_FLUSH:
		  	rCount = db.delete(getTableName()," 1 = 1 ",null);
			break;
		default:
			rCount = 0;
			break;
		}

		return rCount;
	}

	/**
	 * Only an id URI inserts; every other code leaves rowId at 0 and returns null.
	 */
	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri,
			ContentValues values) throws SQLException {
		Uri rUri = null;
		long rowId = 0;
		switch (match) {
		case ITEM_GENRES_ID:
			// The id in the path becomes _id unless values already has one, in which case that
			// value wins. Example: tblItemGenres/12 with itemID 3 and genreID 9 writes _id 12 and
			// returns CONTENT_URI with 12 appended.
			String whereid_Text = uri.getPathSegments().get(1);
			if (whereid_Text != null && whereid_Text.length() > 0 && !values.containsKey(IColumns._ID)) {
				values.put(IColumns._ID, whereid_Text);
			}
			// Fills in the current time in milliseconds when absent; this writes into the caller's
			// ContentValues.
			if (!values.containsKey(IColumns.UPDATED_TIME_STAMP)) {
				Date now = new Date();
				values.put(IColumns.UPDATED_TIME_STAMP, now.getTime());
			}
			// replace deletes any row already holding this _id before inserting, so repeating an
			// insert on the same id overwrites it. On failure it returns -1 and no URI is built.
			rowId = db.replace(getTableName(), null, values);
			break;
		default:
			break;
		}
		if (rowId > 0) {
			rUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		}

		return rUri;
	}

	@Override
	public Cursor query(SQLiteDatabase db, int match, Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor rCursor = null;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(getTableName());
		String whereid_Text = null;
		switch (match) {
		case ITEM_GENRES_ID:
			whereid_Text = IColumns._ID + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			rCursor = queryBuilder.query(db, projection, whereid_Text, selectionArgs,
					null, null, sortOrder);
			// The cursor watches CONTENT_URI, so a change notified there refreshes cursors from
			// every route here.
			rCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case ITEM_GENRES:
			rCursor = queryBuilder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			rCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		// List and expired routes, like unknown codes, return a null cursor.
		case ITEM_GENRES_LIST:
			break;
		case ITEM_GENRES_SQLRAW:
			// selection is run as a whole SQL statement with selectionArgs bound; the info route
			// runs the same way.
			rCursor = db.rawQuery(selection, selectionArgs);
			rCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case ITEM_GENRES_INFO:
			rCursor = db.rawQuery(selection, selectionArgs);
			rCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case ITEM_GENRES_EXPIRED:
			break;
		default:
			break;
		}


		return rCursor;
	}

	/**
	 * Only an id URI updates, matching one row by _id plus the optional selection; all other codes
	 * return 0.
	 */
	@Override
	public int update(SQLiteDatabase db, int match, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) {
		int rCount = 0;
		String whereId_Text =null;
       	switch (match) {
			case ITEM_GENRES_ID:
				whereId_Text = IColumns._ID + " = " + uri.getPathSegments().get(1);
				if (selection != null) {
					whereId_Text = whereId_Text + " and (" + selection + ")";
				}

				rCount = db.update(getTableName(), values, whereId_Text, selectionArgs);
				break;
			}
		return rCount;
	}

	@Override
	public boolean createTables(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run again without touching an existing table; AUTOINCREMENT
		// keeps deleted ids from being reused.
		String sqlString = "CREATE TABLE IF NOT EXISTS " + getTableName();
		sqlString += " ( _id  INTEGER  PRIMARY KEY AUTOINCREMENT," +
			     IColumns.ITEM_ID + "  INTEGER,"+
			     IColumns.GENRE_ID+ "  INTEGER,"+
			     IColumns.E_TAG + " TEXT, "+
			     IColumns.UPDATED_TIME_STAMP + " INTEGER ); ";
		db.execSQL(sqlString);
		return true;
	}

	@Override
	public String getTableName() {
		return TAG;
	}
	@Override
	public void createIndexes(SQLiteDatabase db)
	{
		// No IF NOT EXISTS here, so run this once after createTables; repeating it fails on the
		// first existing index name.
		String sqlString1 = "CREATE INDEX idx_" + getTableName() +"_itemID" +" ON " + getTableName() +"("+IColumns.ITEM_ID+");";
		String sqlString2 = "CREATE INDEX idx_"+ getTableName() +"_genreID" +" ON " + getTableName() +"("+IColumns.GENRE_ID+");";
		String sqlString3 = "CREATE INDEX idx_" + getTableName() +"_updatedTimeStamp" +" ON " + getTableName() +"("+IColumns.UPDATED_TIME_STAMP+");";
		String sqlString4 = "CREATE INDEX idx_" + getTableName() +"_eTag" +" ON " + getTableName() +"("+IColumns.E_TAG+");";
		// execSQL runs a single statement, so each index is created separately
		db.execSQL(sqlString1);
		db.execSQL(sqlString2);
		db.execSQL(sqlString3);
		db.execSQL(sqlString4);
	}
	@Override
	public void addMatcherUri(UriMatcher matcher) {
		// "#" matches only numeric segments, so expired and info never fall into the id route;
		// tblItemGenress with a double s is a separate list pattern.
		matcher.addURI("com.dalbevio.cache", "tblItemGenres/#", ITEM_GENRES_ID);
		matcher.addURI("com.dalbevio.cache", "tblItemGenres/", ITEM_GENRES);
		matcher.addURI("com.dalbevio.cache", "tblItemGenress/", ITEM_GENRES_LIST);
		matcher.addURI("com.dalbevio.cache", "tblItemGenres/expired",ITEM_GENRES_EXPIRED);
		matcher.addURI("com.dalbevio.cache", "tblItemGenres/info",ITEM_GENRES_INFO);
		matcher.addURI("com.dalbevio.cache", "tblItemGenres/sql/raw", ITEM_GENRES_SQLRAW);
		matcher.addURI("com.dalbevio.cache", "tblItemGenres/sql/truncate", ITEM_GENRES_TRUNCATE);
		matcher.addURI("com.dalbevio.cache", "tblItemGenres/sql/flush", ITEM_GENRES_FLUSH);
	}

	@Override
	public boolean dropTables(SQLiteDatabase db) {
		// Throws when the table does not exist, since the statement has no IF EXISTS.
		String sqlString = "drop table " + getTableName() + ";";
		db.execSQL(""+sqlString);
		return true;
	}




}
