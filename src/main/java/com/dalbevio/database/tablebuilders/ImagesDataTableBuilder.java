/*
 * Builds and serves the tblImages table for the com.dalbevio.cache provider. The constructor
 * registers the table's URI patterns on the shared UriMatcher. Each later call arrives with the
 * matched code, and supportsMatch, getType, query, insert, update and delete switch on that code.
 * createTables must run before createIndexes, and dropTables removes the table. Insert works as an
 * upsert keyed on geometry plus itemID, and every returned cursor watches CONTENT_URI for changes.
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

public class ImagesDataTableBuilder extends DataTableBuilder {

	/**
	 * Codes the matcher returns for the patterns in addMatcherUri; each must differ from the
	 * others, because supportsMatch and every switch tell routes apart only by these values.
	 */
	private static final int IMAGES = 13000;
	private static final int IMAGES_INFO = 13001;
	private static final int IMAGES_ID = 13002;
	private static final int IMAGES_LIST = 13003;
	private static final int IMAGES_SQLRAW = 13004;
	private static final int IMAGES_EXPIRED = 13005;
	private static final int IMAGES_TRUNCATE = 13006;
	private static final int IMAGES_FLUSH = 13007;
	private static final int IMAGES_ITEM_ID = 13008;

	/*
	 * Defining MIME types
	 */

	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblImages";
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblImagess";

	/*
	 * Matcher URI for the content provider
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblImages");
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblImagess");
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblImages/info");
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblImages/sql/raw");
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblImages/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblImages/sql/flush");

	/**
	 * Also serves as the table name through getTableName, so changing it renames the table and
	 * every index built from it.
	 */
	private static final String TAG = "tblImages";

	/*
	 * Column Names
	 */
	public interface IColumns extends IBaseColumns {
		public static final String ITEM_ID = "itemID";
		public static final String GROUP_ID = "groupID";
		public static final String DEVICE_ID = "deviceID";
		public static final String GEOMETRY = "geometry";
		public static final String TYPE = "type";
		public static final String URL = "url";
	}

	/**
	 * Registers this table's patterns on the passed matcher as soon as the superclass is built, so
	 * the matcher can return the codes below before any call is routed here.
	 */
	public ImagesDataTableBuilder(UriMatcher matcher, Context context) {
		super(matcher, context);
		this.addMatcherUri(matcher);
	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	/**
	 * Claims every code addMatcherUri registers, including the routes that query, delete or update
	 * answer with null or 0.
	 */
	@Override
	public boolean supportsMatch(int match) {
		return (match == IMAGES_INFO || match == IMAGES || match == IMAGES_ID || match == IMAGES_ITEM_ID ||
				match == IMAGES_LIST || match == IMAGES_SQLRAW || match == IMAGES_EXPIRED ||
				match == IMAGES_TRUNCATE || match == IMAGES_FLUSH);
	}

	/**
	 * Single-row id lookups get the item MIME type and the list-like routes get the dir type;
	 * IMAGES, IMAGES_ITEM_ID, IMAGES_TRUNCATE and IMAGES_FLUSH fall through and return null.
	 */
	@Override
	public String getType(int match) {
		String cType = null;
		switch (match) {
		case IMAGES_ID:
			cType = CONTENT_TYPE;
			break;
		case IMAGES_INFO:
		case IMAGES_LIST:
		case IMAGES_SQLRAW:
		case IMAGES_EXPIRED:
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
		case IMAGES_ID:
			whereid_Text = IColumns._ID + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			rCount = db.delete(getTableName(), whereid_Text, selectionArgs);
			break;
		case IMAGES_TRUNCATE:
		  	// An always-true clause removes every row and the number removed is returned; truncate
		  	// and flush behave the same.
		  	rCount = db.delete(getTableName()," 1 = 1 ",null);
			break;
		case IMAGES_FLUSH:
		  	rCount = db.delete(getTableName()," 1 = 1 ",null);
			break;
		default:
			// Any other code, including the plain table URI, deletes nothing.
			rCount = 0;
			break;
		}

		return rCount;
	}

	/**
	 * Upsert that ignores match and uri. With both geometry and itemID present, it first updates
	 * rows that have that pair and calls replace only when none changed. Example: geometry "g" and
	 * itemID 5 matching an existing row update it and return CONTENT_URI with id 0; with no such
	 * row, replace inserts and returns CONTENT_URI with the new row id.
	 */
	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri,
			ContentValues values) throws SQLException {
		Uri rUri = null;
		long rowId = 0;
		String whereid_Text = null;
		String[] whereArgs = null;
		if (values.containsKey(IColumns.GEOMETRY)&& values.containsKey(IColumns.ITEM_ID)) {
			// bound as arguments so that the values cannot alter the statement
			whereid_Text = IColumns.GEOMETRY + " = ? and " + IColumns.ITEM_ID + " = ?";
			whereArgs = new String[] { String.valueOf(values.getAsString(IColumns.GEOMETRY)),
					String.valueOf(values.getAsString(IColumns.ITEM_ID)) };
		}
		// Stamps the current time in milliseconds before either branch, so updated and inserted
		// rows both carry it; this writes into the caller's ContentValues.
		if (!values.containsKey(IColumns.UPDATED_TIME_STAMP)) {
			Date now = new Date();
			values.put(IColumns.UPDATED_TIME_STAMP, now.getTime());
		}
		// Without the pair there is nothing to match on, so rCount stays 0 and the row always goes
		// through replace.
		int rCount = (whereid_Text != null) ? db.update(getTableName(), values, whereid_Text, whereArgs) : 0;
		if (rCount==0) {
			rowId = db.replace(getTableName(), null, values);
			// replace returns -1 on failure, and in that case null is returned.
			if (rowId > 0) {
				rUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			}
		} else {
			// The update path returns id 0 rather than a row id, since several rows may share the
			// pair.
			rUri = ContentUris.withAppendedId(CONTENT_URI, 0);			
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
		case IMAGES_ID:
			whereid_Text = IColumns._ID + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			rCursor = queryBuilder.query(db, projection, whereid_Text, selectionArgs,
					null, null, sortOrder);
			// The cursor watches CONTENT_URI, so a change notified on that URI reaches cursors
			// from every route in this method.
			rCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case IMAGES:
			rCursor = queryBuilder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			rCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		// The list and expired routes build no cursor and return null, as does any unknown code.
		case IMAGES_LIST:
			break;
		case IMAGES_SQLRAW:
			// Runs selection as a complete SQL statement with selectionArgs bound, not as a WHERE
			// clause; the info route does the same.
			rCursor = db.rawQuery(selection, selectionArgs);
			rCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case IMAGES_INFO:
			rCursor = db.rawQuery(selection, selectionArgs);
			rCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case IMAGES_EXPIRED:
			break;
		case IMAGES_ITEM_ID:
			// For tblImages/7/images the segments are tblImages, 7 and images, so segment 1 gives
			// "itemID = 7".
			whereid_Text = IColumns.ITEM_ID + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			// The caller's projection is ignored here; only itemID, geometry and url are returned.
			String[] columnProjection = {IColumns.ITEM_ID,IColumns.GEOMETRY,IColumns.URL};
			rCursor = queryBuilder.query(db, columnProjection, whereid_Text, selectionArgs,
					null, null, sortOrder);
			rCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		default:
			break;
		}


		return rCursor;
	}

	/**
	 * Only a single-row id URI updates; every other code returns 0 without touching the table.
	 */
	@Override
	public int update(SQLiteDatabase db, int match, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) {
		int rCount = 0;
		String whereId_Text =null;
       	switch (match) {
			case IMAGES_ID:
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
		// IF NOT EXISTS leaves an existing table and its rows alone on repeat calls; AUTOINCREMENT
		// keeps the ids of deleted rows from being reused.
		String sqlString = "CREATE TABLE IF NOT EXISTS " + getTableName();
		sqlString += " ( _id  INTEGER  PRIMARY KEY AUTOINCREMENT," +
					 IColumns.ITEM_ID + "  INTEGER," +
					 IColumns.GROUP_ID + "  INTEGER," +
					 IColumns.DEVICE_ID + "  INTEGER," +
					 IColumns.GEOMETRY + " TEXT, "+
					 IColumns.TYPE + " TEXT, "+
					 IColumns.URL + " TEXT, "+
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
		// These statements lack IF NOT EXISTS, so this must run once, after createTables; a second
		// run throws an SQLException on the first existing index name.
		String sqlString1 = "CREATE INDEX idx_" + getTableName() +"_itemID" +" ON " + getTableName() +"("+IColumns.ITEM_ID+");";
		String sqlString2 = "CREATE INDEX idx_"+ getTableName() +"_groupID" +" ON " + getTableName() +"("+IColumns.GROUP_ID+");";
		String sqlString3 = "CREATE INDEX idx_" + getTableName() +"_deviceID" +" ON " + getTableName() +"("+IColumns.DEVICE_ID+");";
		String sqlString4 = "CREATE INDEX idx_" + getTableName() +"_geometry" +" ON " + getTableName() +"("+IColumns.GEOMETRY+");";
		String sqlString5 = "CREATE INDEX idx_" + getTableName() +"_updatedTimeStamp" +" ON " + getTableName() +"("+IColumns.UPDATED_TIME_STAMP+");";
		String sqlString6 = "CREATE INDEX idx_" + getTableName() +"_eTag" +" ON " + getTableName() +"("+IColumns.E_TAG+");";
		// execSQL runs a single statement, so each index is created separately
		db.execSQL(sqlString1);
		db.execSQL(sqlString2);
		db.execSQL(sqlString3);
		db.execSQL(sqlString4);
		db.execSQL(sqlString5);
		db.execSQL(sqlString6);
	}
	@Override
	public void addMatcherUri(UriMatcher matcher) {
		// "#" matches only a numeric segment, so tblImages/expired and tblImages/info never reach
		// IMAGES_ID; the tblImagess pattern with a double s is a separate list route.
		matcher.addURI("com.dalbevio.cache", "tblImages/#", IMAGES_ID);
		matcher.addURI("com.dalbevio.cache", "tblImages/", IMAGES);
		matcher.addURI("com.dalbevio.cache", "tblImages/#/images", IMAGES_ITEM_ID);
		matcher.addURI("com.dalbevio.cache", "tblImagess/", IMAGES_LIST);
		matcher.addURI("com.dalbevio.cache", "tblImages/expired",IMAGES_EXPIRED);
		matcher.addURI("com.dalbevio.cache", "tblImages/info",IMAGES_INFO);
		matcher.addURI("com.dalbevio.cache", "tblImages/sql/raw", IMAGES_SQLRAW);
		matcher.addURI("com.dalbevio.cache", "tblImages/sql/truncate", IMAGES_TRUNCATE);
		matcher.addURI("com.dalbevio.cache", "tblImages/sql/flush", IMAGES_FLUSH);
	}

	@Override
	public boolean dropTables(SQLiteDatabase db) {
		// Without IF EXISTS this throws when the table is absent, so call it only once the table
		// exists.
		String sqlString = "drop table " + getTableName() + ";";
		db.execSQL(""+sqlString);
		return true;
	}




}
