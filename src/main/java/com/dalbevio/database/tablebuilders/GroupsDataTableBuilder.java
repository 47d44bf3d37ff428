/*
 * Defines the SQLite table tblGroups (_id, eTag, name, type, updatedTimeStamp) and exposes it
 * through content URIs under the com.dalbevio.cache authority. The constructor registers the
 * table's URI patterns in the given UriMatcher, each bound to a private integer code. getType,
 * query, insert, update and delete all receive such a code and branch on it, and supportsMatch
 * reports which codes belong here. Single-row operations take the row id from the second path
 * segment, and every returned cursor is tied to CONTENT_URI for change notification. createTables
 * must run before createIndexes, because the indexes refer to the table's columns.
 */
package com.dalbevio.database.tablebuilders;

import android.content.ContentResolver;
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

public class GroupsDataTableBuilder extends DataTableBuilder {

	private static final String TAG = "tblGroups";

	@Override
	public int getTableVersion() {
		return 1;
	}

	@Override
	public boolean supportsMatch(int code) {
		// Claims every code registered in addMatcherUri, so a code from another table's patterns
		// returns false.
		return code == GROUPITEMS_INFO || code == GROUPITEMS || code == GROUPITEMS_ID || code == GROUPITEMS_LIST || code == GROUPITEMS_SQLRAW
				|| code == GROUPITEMS_EXPIRED || code == GROUPITEMS_TRUNCATE || code == GROUPITEMS_FLUSH;
	}

	public interface IColumns extends IBaseColumns {
		final public static String GROUP_ID = "_id";
		final public static String NAME = "name";
		final public static String TYPE = "type";
	}

	// setup content provider's mime types
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG;
	/**
	 * The directory type appends an s to the table name, giving
	 * vnd.android.cursor.dir/vnd.dalbevio.cache/tblGroupss, while the item type above gives
	 * vnd.android.cursor.item/vnd.dalbevio.cache/tblGroups.
	 */
	public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG + "s";

	@Override
	public String getType(int code) {
		// Codes not listed below, such as GROUPITEMS and the truncate and flush codes, fall
		// through and return null.
		String result = null;
		switch (code) {
		case GROUPITEMS_LIST:
		case GROUPITEMS_INFO:
		case GROUPITEMS_SQLRAW:
		case GROUPITEMS_EXPIRED:
			result = CONTENTS_TYPE;
			break;
		case GROUPITEMS_ID:
			result = CONTENT_TYPE;
			break;
		}
		return result;
	}

	@Override
	public int delete(SQLiteDatabase db, int code, Uri uri, String selection, String[] selectionArgs) throws SQLException {
		int result = 0;
		switch (code) {
		case GROUPITEMS_ID:
			String whereid_Text = IColumns.GROUP_ID + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			result = db.delete(getTableName(), whereid_Text, selectionArgs);
			break;
		case GROUPITEMS_FLUSH:
			// An always-true clause removes every row and returns how many were deleted; flush and
			// truncate behave identically here.
			result = db.delete(getTableName(), " 1 = 1 ", null);
			break;
		case GROUPITEMS_TRUNCATE:
			result = db.delete(getTableName(), " 1 = 1 ", null);
			break;
		}
		return result;
	}

	@Override
	public android.net.Uri insert(SQLiteDatabase db, int code, Uri uri, ContentValues values) throws SQLException {
		Uri result = null;
		// Stays 0 for any code other than GROUPITEMS_ID, so such inserts return null.
		long id = 0;
		switch (code) {
		case GROUPITEMS_ID:
			String whereidText = uri.getPathSegments().get(1);
			// The id from the URI is copied in only when the values carry no _id, so an explicit
			// value wins over the path; the caller's ContentValues object is changed in place.
			if (whereidText != null && whereidText.length() > 0 && !values.containsKey(IColumns.GROUP_ID))
				values.put(IColumns.GROUP_ID, whereidText);
			// Stamps the row with the current time in milliseconds since the epoch unless the
			// caller supplied one.
			if (!values.containsKey("updatedTimeStamp")) {
				Date date = new Date();
				values.put("updatedTimeStamp", date.getTime());
			}
			// replace is INSERT OR REPLACE: an existing row with the same _id is removed and
			// rewritten, and the call returns the row id or -1 on failure.
			id = db.replace(getTableName(), null, values);
			break;
		}
		if (id > 0) {
			result = ContentUris.withAppendedId(CONTENT_URI, id);
		}
		return result;
	}

	@Override
	public Cursor query(SQLiteDatabase db, int code, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = null;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		switch (code) {
		case GROUPITEMS_ID:
			String whereid_Text = IColumns.GROUP_ID + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			cursor = qb.query(db, projection, whereid_Text, selectionArgs, null, null, sortOrder);
			// The cursor watches the table's base URI rather than the row URI, so change
			// notifications for the table reach it.
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case GROUPITEMS:
		case GROUPITEMS_LIST:
			cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case GROUPITEMS_INFO:
			// The info and raw codes both run the caller's selection as a complete SQL statement
			// with its arguments; projection, sortOrder and the URI are not used.
			cursor = db.rawQuery(selection, selectionArgs);
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case GROUPITEMS_SQLRAW:
			cursor = db.rawQuery(selection, selectionArgs);
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		}
		return cursor;
	}

	@Override
	public int update(SQLiteDatabase db, int code, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = 0;
		switch (code) {
		case GROUPITEMS_ID:
			String whereId_Text = IColumns.GROUP_ID + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereId_Text = whereId_Text + " and (" + selection + ")";
			}

			result = db.update(getTableName(), values, whereId_Text, selectionArgs);
			break;
		}
		return result;
	}

	@Override
	public boolean createTables(SQLiteDatabase db) {
		String SQL = null;
		// IF NOT EXISTS lets this run on an existing database without error; _id as INTEGER
		// PRIMARY KEY is SQLite's rowid, the value replace returns.
		SQL = "CREATE TABLE IF NOT EXISTS " + getTableName();
		SQL += " ( ";

		SQL += IColumns.GROUP_ID + "  INTEGER  PRIMARY KEY,";
		SQL += "eTag" + " TEXT, ";
		SQL += IColumns.NAME + "  TEXT,";
		SQL += IColumns.TYPE + " TEXT, ";
		SQL += "updatedTimeStamp" + " INTEGER ";
		SQL += "); ";
		db.execSQL(SQL);
		return true;
	}

	@Override
	public String getTableName() {
		return TAG;
	}

	@Override
	public void createIndexes(SQLiteDatabase db) {
		String Sql = null;

		// execSQL runs a single statement, so each index is created separately
		Sql = "CREATE INDEX idx" + "_" + getTableName() + "_" + IColumns.TYPE + " ON " + getTableName() + "(" + IColumns.TYPE + ");";
		// Plain CREATE INDEX fails if the index already exists, so this runs once, after
		// createTables.
		db.execSQL(Sql);
		Sql = "CREATE INDEX idx" + "_" + getTableName() + "_" + "updatedTimeStamp" + " ON " + getTableName() + "(" + "updatedTimeStamp"
				+ ");";
		db.execSQL(Sql);
		Sql = "CREATE INDEX idx" + "_" + getTableName() + "_" + "eTag" + " ON " + getTableName() + "(" + "eTag" + ");";
		db.execSQL(Sql);

	}

	public GroupsDataTableBuilder(UriMatcher uriMatcher, Context context) {
		super(uriMatcher, context);
		// Patterns are registered as soon as the builder is constructed, into the matcher passed
		// in.
		addMatcherUri(uriMatcher);
	}

	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		// # matches only numeric segments, so tblGroups/42 maps to GROUPITEMS_ID while
		// tblGroups/expired and tblGroups/info reach their own codes.
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/#", GROUPITEMS_ID);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/", GROUPITEMS);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "s/", GROUPITEMS_LIST);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/expired", GROUPITEMS_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/info", GROUPITEMS_INFO);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/raw", GROUPITEMS_SQLRAW);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate", GROUPITEMS_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/flush", GROUPITEMS_FLUSH);
	}

	@Override
	public boolean dropTables(SQLiteDatabase db) {
		String sql = "";
		// Without IF EXISTS, dropping a table that is not there throws SQLException.
		sql = "drop table " + getTableName() + ";";
		db.execSQL(sql);
		return true;
	}

	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG);
	/**
	 * Matches the tblGroups pattern registered for GROUPITEMS_LIST.
	 */
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "s");

	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/info");
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/raw");
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/flush");

	/**
	 * Codes sit in the 11000 range and must be unique within the UriMatcher, since supportsMatch
	 * and every switch choose their work by code alone.
	 */
	private static final int GROUPITEMS = 11000;
	private static final int GROUPITEMS_INFO = 11001;
	private static final int GROUPITEMS_ID = 11002;
	private static final int GROUPITEMS_LIST = 11003;
	private static final int GROUPITEMS_SQLRAW = 11004;
	private static final int GROUPITEMS_EXPIRED = 11005;
	private static final int GROUPITEMS_TRUNCATE = 11006;
	private static final int GROUPITEMS_FLUSH = 11007;

}
