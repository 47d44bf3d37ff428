/*
 * Serves the cache manager master table through a content-provider style interface. Callers pass
 * in a match code that the shared UriMatcher resolved from the request Uri. Each CRUD method
 * switches on that code, and the single-row codes take the row id from the second path segment.
 * Table creation and the registered URIs must agree on the table name, because both come from the
 * class's simple name.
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
import com.dalbevio.database.interfaces.ICacheManagerTableBuilder;

/**
 * 
 * Table builder for the cache manager master table, which records the cached
 * object types, their tables, versions and trim schedule.
 * 
 */
public class CacheManagerDataTableBuilder extends DataTableBuilder {

	/**
	 * The simple class name "CacheManagerDataTableBuilder" is used as the table name, as the URI
	 * path prefix and as the MIME suffix. Renaming the class renames all three.
	 */
	private static final String TAG = CacheManagerDataTableBuilder.class
			.getSimpleName();

	/**
	 * Registers this table's paths on the same matcher instance that other builders use, so the
	 * codes below must not collide with theirs.
	 */
	public CacheManagerDataTableBuilder(UriMatcher uriMatcher,Context context) {
		super(uriMatcher,context);
		this.addMatcherUri(uriMatcher);
	}

	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache"
			+ "/" + TAG;
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache"
			+ "/" + TAG + "s";
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache"
			+ "/" + TAG);
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache"
			+ "/" + TAG + "s");
	public static final Uri INFO_URI = Uri
			.parse("content://com.dalbevio.cache" + "/" + TAG + "/info");
	public static final Uri SQLRAW_URI = Uri
			.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/raw");

	/**
	 * The 1000-range codes keep these matches apart from ChannelDevicesDataTableBuilder, which
	 * registers 2000-range codes on the same authority.
	 */
	public static final int CACHEMANAGER_INFO = 1001;
	public static final int CACHEMANAGER_ID = 1002;
	public static final int CACHEMANAGER_TYPE = 1003;
	public static final int CACHEMANAGER_EXPIRED = 1004;
	public static final int CACHEMANAGER_SQLRAW = 1005;

	@Override
	public int getTableVersion() {
		return 1;
	}

	/**
	 * Reports true for the ID, TYPE, EXPIRED and INFO codes and false for anything else, including
	 * CACHEMANAGER_SQLRAW.
	 */
	@Override
	public boolean supportsMatch(int matchType) {

		boolean returnValue = false;

		switch (matchType) {
		case CACHEMANAGER_ID:
		case CACHEMANAGER_TYPE:
		case CACHEMANAGER_EXPIRED:
		case CACHEMANAGER_INFO:
		{
			returnValue = true;
			break;
		}
		}
		return returnValue;
	}

	/**
	 * The ID code maps to the single-item MIME type and the list codes map to the directory type.
	 * Any other code returns null.
	 */
	@Override
	public String getType(int matchType) {

		String returnValue = null;

		switch (matchType) {
		case CACHEMANAGER_ID: {

			returnValue = CONTENT_TYPE;
			break;
		}
		case CACHEMANAGER_INFO:
		case CACHEMANAGER_TYPE:
		case CACHEMANAGER_EXPIRED: {

			returnValue = CONTENTS_TYPE;
			break;
		}
		}

		return returnValue;
	}

	@Override
	public int delete(SQLiteDatabase db, int matchType, Uri requestUri,
			String where, String[] whereArgs) throws SQLException {

		int count = 0;

		switch (matchType) {

		case CACHEMANAGER_INFO: 
		case CACHEMANAGER_EXPIRED: 
		case CACHEMANAGER_TYPE: {

			// The caller's where clause is passed through unchanged. A null where makes
			// SQLiteDatabase.delete remove every row.
			count = db.delete(getTableName(), where, whereArgs);
			break;
		}
		case CACHEMANAGER_ID: {

			String whereid_Text = "_id = " + requestUri.getPathSegments().get(1);
				if (where != null) {
					whereid_Text = whereid_Text + " and ("+ where + ")";
				}

				count = db.delete(getTableName(), whereid_Text, whereArgs);

				break;
			}
		}

		return count;

	}

	@Override
	public Uri insert(SQLiteDatabase db, int matchType, Uri requestUri,
			ContentValues initialValues) throws SQLException {

		Uri returnUri = null;
		long rowId = 0;

		switch (matchType) {
		case CACHEMANAGER_TYPE: {

			rowId = db.insert(getTableName(), null, initialValues);

			break;
		}
		case CACHEMANAGER_ID: {

			String whereidText = requestUri.getPathSegments()
					.get(1);

			if (whereidText != null && whereidText.length() > 0) {

				// An _id already present in the values takes precedence over the id from the path.
				if (!initialValues.containsKey(ICacheManagerTableBuilder._ID)) {
					initialValues.put(ICacheManagerTableBuilder._ID, whereidText);
				}

			}

			// replace inserts the row, or replaces an existing row that has the same primary key.
			rowId = db.replace(getTableName(), null, initialValues);

			break;
		}
		}
		// rowId stays 0 for unhandled codes and becomes -1 when the write fails, so only a
		// positive id produces a returned Uri.
		if (rowId > 0) {
			returnUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		}

		return returnUri;

	}

	@Override
	public Cursor query(SQLiteDatabase db, int matchType,Context context,
			Uri requestUri, String[] projection, String where, String[] whereArgs,
			String sortOrder) {

		Cursor c = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(getTableName());

		// The INFO code is supported elsewhere but has no case here, so it, like any other code,
		// returns a null cursor.
		switch (matchType) {
		case CACHEMANAGER_TYPE:
		case CACHEMANAGER_EXPIRED: 
		{

			c = qb.query(db, projection, where, whereArgs, null, null,sortOrder);
			// List results are tied to CONTENTS_URI, and single rows are tied to CONTENT_URI
			// below.
			c.setNotificationUri(context.getContentResolver(),
					CONTENTS_URI);
			break;
		}
		case CACHEMANAGER_ID: {
			String whereid_Text = "_id = "
					+ requestUri.getPathSegments().get(1);

			if (where != null) {
				whereid_Text = whereid_Text + " and (" + where + ")";
			}

			c = qb.query(db, projection, whereid_Text, whereArgs, null, null,
					sortOrder);
			c.setNotificationUri(context.getContentResolver(),
					CONTENT_URI);

			break;
		}
		}

		return c;
	}

	@Override
	public int update(SQLiteDatabase db, int matchType, Uri requestUri,
			ContentValues values, String where, String[] whereArgs) {

		int count = 0;

		switch (matchType) {
		case CACHEMANAGER_TYPE:
		case CACHEMANAGER_EXPIRED: 
		case CACHEMANAGER_INFO: 
		
		{

			// A null where updates every row in the table.
			count = db
					.update(getTableName(), values, where, whereArgs);
			break;
		}
		case CACHEMANAGER_ID: {

			String whereId_Text = "_id = "
					+ requestUri.getPathSegments().get(1);

			if (where != null) {
				whereId_Text = whereId_Text + " and (" + where + ")";
			}

			count = db.update(getTableName(), values, whereId_Text, whereArgs);

			break;
		}
		}
		return count;
	}

	@Override
	public boolean createTables(SQLiteDatabase db) {

		// IF NOT EXISTS leaves an existing table as it is, so calling this again does not reset
		// cached metadata.
		String s = "CREATE TABLE IF NOT EXISTS " + getTableName();

		s += " ( ";

		s += ICacheManagerTableBuilder._ID + "  INTGER PRIMARY KEY,";

		s += ICacheManagerTableBuilder.ETAG + " TEXT, ";
		s += ICacheManagerTableBuilder.OBJECTTYPE + " TEXT, ";
		s += ICacheManagerTableBuilder.TABLENAME + " TEXT, ";
		s += ICacheManagerTableBuilder.TABLEVERSION + " INTEGER, ";
		s += ICacheManagerTableBuilder.DEFAULT_LIFESPAN + " INTEGER, ";
		s += ICacheManagerTableBuilder.HASDELETEDTABLE + " INTEGER, ";
		s += ICacheManagerTableBuilder.MAXRECORDS + " INTEGER, ";
		s += ICacheManagerTableBuilder.LASTFLUSH + " INTEGER, ";
		s += ICacheManagerTableBuilder.NEXTFLUSH + " INTEGER, ";
		s += ICacheManagerTableBuilder.CREATEDTIMESTAMP + " INTEGER, ";		
		s += ICacheManagerTableBuilder.MODIFIEDTIMESTAMP + " INTEGER ";
		

		s += "); ";

		db.execSQL(s);

		return true;
	}
	
	@Override
	public String getTableName() {
		return TAG;
	}

	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		
		// "#" matches only a numeric segment, so the literal "expired" and "info" paths fall
		// through to their own codes rather than CACHEMANAGER_ID.
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/#", CACHEMANAGER_ID);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "s/*", CACHEMANAGER_TYPE);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/expired",
				CACHEMANAGER_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/info", CACHEMANAGER_INFO);
		
	}
	
	 @Override
		public boolean dropTables(SQLiteDatabase db) {
			// There is no IF EXISTS clause, so the table must already exist or execSQL throws
			// SQLException.
			String s = "drop table " + getTableName() + ";";
			db.execSQL(s + "");
			return true;
		}
}
