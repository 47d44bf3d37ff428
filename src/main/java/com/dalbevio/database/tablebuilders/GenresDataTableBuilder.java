/*
 * Maps the tblGenres SQLite table onto content URIs under com.dalbevio.cache, using the same
 * dispatch scheme as the files builder. The constructor registers URI patterns on the given
 * UriMatcher, and each CRUD method switches on the match code the caller resolved from it.
 * Single-row operations read the row id from the second path segment and AND it with any caller
 * clause. Each row holds a name plus eTag and updatedTimeStamp.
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
 * Maps Genres<br>
 *
 */
public class GenresDataTableBuilder extends DataTableBuilder {

	/**
	 * GENRE_ID names the same _id column as the primary key, so a selection on GENRE_ID is a
	 * selection on _id.
	 */
	public static interface IColumns extends IBaseColumns {
		
		public static final String GENRE_ID = "_id";
		public static final String NAME = "name";
		
	}
	
	private static final String TAG = "tblGenres";

	// URI's
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.dalbevio.cache/" + TAG);
	public static final Uri CONTENTS_URI = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "s");
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/"
			+ TAG + "/info");
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/"
			+ TAG + "/sql/raw");

	public static final Uri CONTENT_TRUNCATE = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/sql/flush");

	

	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/"
			+ TAG;
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/"
			+ TAG + "s";

	/**
	 * Codes 8000 to 8007 sit apart from the files builder's 30000 block, so supportsMatch can tell
	 * which builder owns a code resolved from a shared matcher.
	 */
	private static final int GENRES = 8000;
	private static final int GENRES_INFO = 8001;
	private static final int GENRES_ID = 8002;
	private static final int GENRES_LIST = 8003;
	private static final int GENRES_SQLRAW = 8004;

	private static final int GENRES_EXPIRED = 8005;

	private static final int GENRES_TRUNCATE = 8006;
	private static final int GENRES_FLUSH = 8007;

	public GenresDataTableBuilder(UriMatcher uriMatcher, Context context) {
		super(uriMatcher, context);

		addMatcherUri(uriMatcher);
	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	@Override
	public boolean supportsMatch(int match) {
		// Every registered code is accepted, including GENRES_EXPIRED, GENRES_TRUNCATE and
		// GENRES_FLUSH, even though only some of the methods below act on them.
		boolean ret = false;
		if (match == GENRES_INFO || match == GENRES || match == GENRES_ID
				|| match == GENRES_LIST || match == GENRES_SQLRAW) {
			ret = true;
		} else if (match == GENRES_EXPIRED) {
			ret = true;
		} else if (match == GENRES_TRUNCATE) {
			ret = true;
		} else if (match == GENRES_FLUSH) {
			ret = true;
		}
		return ret;
	}

	@Override
	public String getType(int match) {
		String ret = null;

		switch (match) {
		case GENRES_INFO:
		case GENRES_LIST:
		case GENRES_SQLRAW:
		case GENRES_EXPIRED:
			ret = CONTENTS_TYPE;
			break;
		case GENRES_ID:
			ret = CONTENT_TYPE;
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public int delete(SQLiteDatabase sqlDB, int match, Uri uri, String where,
			String[] whereArgs) throws SQLException {
		int ret = 0;

		switch (match) {
		case GENRES_ID: {
			// Index 1 of the path segments is the id, so tblGenres/5 yields "5".
			String _id_Text = uri.getPathSegments().get(1);

			String whereid_Text = "_id" + " = " + _id_Text;
			// With id 5 and where "name = ?" the clause becomes "_id = 5 and (name = ?)".
			// whereArgs still bind only the caller's placeholders, because the id is placed
			// inline.
			if (where != null) {
				whereid_Text += " and (" + where + ")";
			}
			ret = sqlDB.delete(getTableName(), whereid_Text, whereArgs);

			break;
		}
		case GENRES_TRUNCATE:
			// Both truncate and flush empty the table and return the count of removed rows.
			ret = sqlDB.delete(getTableName(), " 1 = 1 ", null);
			break;
		case GENRES_FLUSH:
			ret = sqlDB.delete(getTableName(), " 1 = 1 ", null);
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public Uri insert(SQLiteDatabase sqlDB, int match, Uri uri,
			ContentValues values) throws SQLException {
		Uri ret = null;
		long rowID = 0;

		switch (match) {
		case GENRES_ID: {
			String id_Text = uri.getPathSegments().get(1);
			// Inserting at tblGenres/5 with no _id in the values stores the row under _id 5; an
			// _id already present in the values overrides the path.
			if (id_Text != null && id_Text.length() > 0) {
				if (values.containsKey("_id") == false) {
					values.put("_id", id_Text);
				}
			}
			// The timestamp is set only if absent, in milliseconds since the epoch from
			// Date.getTime, so a caller can supply its own.
			if (values.containsKey("updatedTimeStamp") == false) {
				values.put("updatedTimeStamp", new Date().getTime());
			}

			// replace deletes any row with a conflicting _id and inserts anew, so a second insert
			// for id 5 overwrites the first instead of failing.
			rowID = sqlDB.replace(this.getTableName(), null, values);
			break;
		}
		}

		// replace returns -1 on failure, and a row stored under _id 0 also fails this check, so in
		// both cases null is returned.
		if (rowID > 0) {
			ret = ContentUris.withAppendedId(CONTENT_URI, rowID);
		}
		return ret;
	}

	@Override
	public Cursor query(SQLiteDatabase sqlDB, int match, Context context,
			Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());

		switch (match) {
		case GENRES_INFO:
			// The caller passes full SQL as the selection; setNotificationUri makes the cursor
			// receive changes notified on CONTENT_URI.
			ret = sqlDB.rawQuery(selection, selectionArgs);
			ret.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case GENRES:
		case GENRES_LIST:
			ret = qb.query(sqlDB, projection, selection, selectionArgs, null,
					null, sortOrder);
			ret.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case GENRES_SQLRAW:
			ret = sqlDB.rawQuery(selection, selectionArgs);
			ret.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case GENRES_ID:
			// Builds the same id-and-clause composition as update and delete, but runs it through
			// the query builder so projection and sortOrder still apply.
			String id_Text = uri.getPathSegments().get(1);
			String whereid_Text = "_id" + " = " + id_Text;
			if (selection != null) {
				whereid_Text += " and (" + selection + ")";
			}
			ret = qb.query(sqlDB, projection, whereid_Text, selectionArgs,
					null, null, sortOrder);
			ret.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

		}
		return ret;
	}

	@Override
	public int update(SQLiteDatabase sqlDB, int match, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) {
		int ret = 0;

		switch (match) {
		case GENRES_ID: {

			String _id_Text = uri.getPathSegments().get(1);
			String whereId_Text = "_id" + " = " + _id_Text;
			if (selection != null) {
				whereId_Text += " and (" + selection + ")";
			}

			ret = sqlDB.update(getTableName(), values, whereId_Text,
					selectionArgs);
			break;
		}
		default:
			break;
		}
		return ret;
	}

	@Override
	public boolean createTables(SQLiteDatabase sqlDB) {
		String SQL = null;

		SQL = "CREATE TABLE IF NOT EXISTS " + getTableName();
		// Here _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the
		// id of a deleted row when no _id is supplied.
		sqlDB.execSQL(SQL

				+ " ( " + "_id" + " " + " INTEGER  PRIMARY KEY" + ","
				+ "eTag" + " TEXT, "

				+ IColumns.NAME + " TEXT, " + "updatedTimeStamp" + " INTEGER " + "); ");

		return true;
	}

	@Override
	public boolean dropTables(SQLiteDatabase sqlDB) {
		String SQL = null;
		SQL = "drop table " + getTableName() + ";";
		sqlDB.execSQL("" + SQL);
		return true;
	}

	@Override
	public String getTableName() {
		return TAG;
	}

	@Override
	public void createIndexes(SQLiteDatabase sqlDB) {
		String SQL = null;
		
		// Only updatedTimeStamp and eTag are indexed; CREATE INDEX lacks IF NOT EXISTS, so a
		// second call throws.
		SQL = "CREATE INDEX " + "idx_" + getTableName() + "_" + "updatedTimeStamp"
				+ " ON " + getTableName() + "(" + "updatedTimeStamp"
				+ ");";

		sqlDB.execSQL(SQL);

		SQL = "CREATE INDEX " + "idx_" + getTableName() + "_" + "eTag"
				+ " ON " + getTableName() + "(" + "eTag" +");";

		sqlDB.execSQL(SQL);
		
	}

	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		// Because # accepts only digits, tblGenres/expired and the /sql paths resolve to their own
		// codes rather than to GENRES_ID.
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/#", GENRES_ID);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/", GENRES);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "s/", GENRES_LIST);
		
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/expired", GENRES_EXPIRED);
		
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/info", GENRES_INFO);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/raw",
				GENRES_SQLRAW);
		
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate",
				GENRES_TRUNCATE);
		
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/flush",
				GENRES_FLUSH);
	}

}
