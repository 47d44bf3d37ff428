/*
 * Routes content URIs under com.dalbevio.cache to the tblDevices SQLite table and serves queries,
 * inserts, updates and deletes for it. The constructor registers its URI patterns with the given
 * UriMatcher, and each operation then switches on the integer code that the matcher produced.
 * Single-row operations read the key from the second path segment and bind it first through
 * prependArg. Inserts stamp updatedTimeStamp and use replace semantics, so a row is rewritten
 * whole under its text _id. createTables must precede createIndexes.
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

/**
 * Manages the Table data contents<br>
 * You must extend the interfaces IColumns and IBaseColumns to add Table Fields
 */
public class DevicesDataTableBuilder extends DataTableBuilder
{
	public DevicesDataTableBuilder(UriMatcher uriMatcher, Context context)
	{
		super(uriMatcher, context);

		// Registers the patterns during construction, so the matcher can resolve this table's URIs
		// as soon as the builder exists.
		addMatcherUri(uriMatcher);
	}

	private static final String TAG = "tblDevices";

	/**
	 * Column names shared by createTables and by callers; _id is the TEXT primary key named by
	 * single-row URIs.
	 */
	public static interface IColumns extends IBaseColumns
	{
		public static final String DEVICES_ID = "_id";
		public static final String DEVICES_LABEL = "label";
		public static final String DEVICES_STATUS_DATE = "statusDate";
		public static final String DEVICES_DESCRIPTION = "description";
		public static final String DEVICES_DEVICE_ID = "deviceID";
		public static final String DEVICES_URL = "deviceUrl";
		public static final String DEVICES_STATUS = "status";

	}

	/**
	 * Single-row URIs append the _id, e.g. .../tblDevices/abc; query attaches this URI as every
	 * cursor's notification URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblDevices");

	/**
	 * Its "tblDevicess" path is the one registered for DEVICES_LIST.
	 */
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblDevicess");

	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblDevices/info");

	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblDevices"
			+ "/sql/raw");

	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblDevices"
			+ "/sql/truncate");

	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblDevices"
			+ "/sql/flush");

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/vnd.dalbevio.cache/tblDevices";

	public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.dalbevio.cache/tblDevicess";

	@Override
	public int getTableVersion()
	{
		return 1; // Must increment this value when table changes
	}

	/**
	 * Accepts only the seven codes 5001 to 5007 registered in addMatcherUri.
	 */
	@Override
	public boolean supportsMatch(int match)
	{
		switch (match)
		{
			case DEVICES_ID:
			case DEVICES_INFO:
			case DEVICES_LIST:
			case DEVICES_SQLRAW:
			case DEVICES_EXPIRED:
			case DEVICES_FLUSH:
			case DEVICES_TRUNCATE:
				return true;
		}
		return false;
	}

	/**
	 * Single rows get the item type and the list, info, raw and expired codes get the directory
	 * type; truncate, flush and unknown codes give null.
	 */
	@Override
	public String getType(int match)
	{
		switch (match)
		{
			case DEVICES_ID:
				return CONTENT_TYPE;
			case DEVICES_INFO:
			case DEVICES_SQLRAW:
				return CONTENTS_TYPE;
			case DEVICES_LIST:
			case DEVICES_EXPIRED:
				return CONTENTS_TYPE;
		}
		return null;
	}

	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri, String where, String[] whereArgs) throws SQLException
	{
		// Truncate and flush both delete every row with an always-true clause and return the
		// count; other unhandled codes return 0.
		switch (match)
		{
			case DEVICES_ID:
				String whereid_Text = IColumns.DEVICES_ID + " = ?";
				if (where != null)
				{
					whereid_Text = whereid_Text + " and (" + where + ")";
				}
				// For .../tblDevices/abc with where "status = ?" the clause is "_id = ? and
				// (status = ?)" and the arguments are {"abc", ...whereArgs}.
				return db.delete(getTableName(), whereid_Text, prependArg(uri.getPathSegments().get(1), whereArgs));

			case DEVICES_TRUNCATE:
				return db.delete(getTableName(), " 1 = 1 ", null);

			case DEVICES_FLUSH:
				return db.delete(getTableName(), " 1 = 1 ", null);

		}
		return 0;
	}

	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) throws SQLException
	{
		long id = 0;
		switch (match)
		{
			case DEVICES_ID:

				String _Id = uri.getPathSegments().get(1);

				// A caller-supplied _id takes precedence over the path key; the caller's values
				// object is modified in place.
				if (_Id != null && _Id.length() > 0 && !values.containsKey(IColumns.DEVICES_ID))
				{
					values.put(IColumns.DEVICES_ID, _Id);
				}

				if (!values.containsKey("updatedTimeStamp"))
				{
					values.put("updatedTimeStamp", new Date().getTime());
				}

				// Returns the rowid, or -1 on failure, so only a positive id yields a URI.
				id = db.replace(getTableName(), null, values);

				break;
		}
		if (id > 0)
		{
			String key = values.getAsString(IColumns.DEVICES_ID);
			if (key != null)
			{
				// The returned URI carries the text key from values and falls back to the numeric
				// rowid only when no _id is present.
				return CONTENT_URI.buildUpon().appendPath(key).build();
			}
			return ContentUris.withAppendedId(CONTENT_URI, id);
		}
		return null;
	}

	@Override
	public Cursor query(SQLiteDatabase db, int match, Context context, Uri uri, String[] projection, String where, String[] whereArgs,
			String sortOrder)
	{
		Cursor result = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(getTableName());

		switch (match)
		{
			case DEVICES_INFO:
			case DEVICES_SQLRAW:
				// The where string is executed as a complete SQL statement; projection and
				// sortOrder are ignored for info and raw.
				result = db.rawQuery(where, whereArgs);
				result.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

			case DEVICES_ID:
				String whereid_Text = IColumns.DEVICES_ID + " = ?";
				if (where != null)
				{
					whereid_Text = whereid_Text + " and (" + where + ")";
				}
				result = builder.query(db, projection, whereid_Text, prependArg(uri.getPathSegments().get(1), whereArgs), null, null, sortOrder);
				result.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

			case DEVICES_LIST:
				// The caller's selection and arguments pass through unchanged for the list code.
				result = builder.query(db, projection, where, whereArgs, null, null, sortOrder);
				result.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

		}

		return result;

	}

	/**
	 * Updates only by key and leaves updatedTimeStamp untouched; any other code returns 0.
	 */
	@Override
	public int update(SQLiteDatabase db, int match, Uri uri, ContentValues values, String where, String[] whereArgs)
	{
		switch (match)
		{
			case DEVICES_ID:
				String whereId_Text = IColumns.DEVICES_ID + " = ?";
				if (where != null)
				{
					whereId_Text = whereId_Text + " and (" + where + ")";
				}
				return db.update(getTableName(), values, whereId_Text, prependArg(uri.getPathSegments().get(1), whereArgs));
		}
		return 0;
	}

	@Override
	public boolean createTables(SQLiteDatabase db)
	{
		String create = "CREATE TABLE IF NOT EXISTS ";
		create += getTableName();
		create += " ( ";
		create += IColumns.DEVICES_ID; // 0
		create += "  TEXT  PRIMARY KEY";
		create += "," + IColumns.DEVICES_LABEL; // 1
		create += " TEXT";
		create += ", " + IColumns.DEVICES_STATUS_DATE; // 2
		create += " TEXT";
		create += ", " + IColumns.DEVICES_DESCRIPTION; // 3
		create += " TEXT";
		create += ", " + IColumns.DEVICES_DEVICE_ID; // 4
		create += " TEXT";
		create += ", " + IColumns.DEVICES_URL; // 5
		create += " TEXT";
		create += ", " + IColumns.DEVICES_STATUS; // 6
		create += " TEXT";
		// eTag and updatedTimeStamp are added by literal name; the indexes and insert use these
		// same spellings.
		create += ", eTag"; // 7
		create += " TEXT";
		create += ", updatedTimeStamp"; // 8
		create += " INTEGER";
		create += " ); ";

		db.execSQL(create);

		return true;
	}

	@Override
	public String getTableName()
	{
		return "tblDevices";
	}

	@Override
	public void createIndexes(SQLiteDatabase db)
	{
		// Requires the table to exist and the index names to be unused, so it runs once after
		// createTables.
		db.execSQL("CREATE INDEX " + "idx_" + getTableName() + "_updatedTimeStamp" + " ON " + getTableName() + "("
				+ "updatedTimeStamp" + ");");
		db.execSQL("CREATE INDEX " + "idx_" + getTableName() + "_eTag" + " ON " + getTableName() + "("
				+ "eTag" + ");");
	}

	/**
	 * Matcher codes compared by every switch in this class.
	 */
	private static final int DEVICES_INFO = 5001;

	private static final int DEVICES_ID = 5002;

	private static final int DEVICES_LIST = 5003;

	private static final int DEVICES_SQLRAW = 5004;

	private static final int DEVICES_EXPIRED = 5005;

	private static final int DEVICES_TRUNCATE = 5006;

	private static final int DEVICES_FLUSH = 5007;

	@Override
	public void addMatcherUri(UriMatcher uriMatcher)
	{
		uriMatcher.addURI("com.dalbevio.cache", "tblDevicess/", DEVICES_LIST);
		uriMatcher.addURI("com.dalbevio.cache", "tblDevices/expired", DEVICES_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", "tblDevices/info", DEVICES_INFO);
		uriMatcher.addURI("com.dalbevio.cache", "tblDevices/sql/raw", DEVICES_SQLRAW);
		uriMatcher.addURI("com.dalbevio.cache", "tblDevices/sql/truncate", DEVICES_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", "tblDevices/sql/flush", DEVICES_FLUSH);
		// last: UriMatcher takes the first pattern that fits a segment, so "*" added first caught "sql"
		uriMatcher.addURI("com.dalbevio.cache", "tblDevices/*", DEVICES_ID);
	}

	@Override
	public boolean dropTables(SQLiteDatabase db)
	{
		// Throws SQLException if the table does not exist.
		String drop = "drop table ";
		drop += getTableName();
		drop += ";";
		db.execSQL("" + drop);
		return true;
	}

	/**
	 * Returns a new array with the key first, e.g. ("abc", {"x"}) gives {"abc", "x"}, and a null
	 * args gives just {"abc"}.
	 */
	private static String[] prependArg(String first, String[] args)
	{
		if (args == null)
		{
			return new String[] { first };
		}
		String[] result = new String[args.length + 1];
		result[0] = first;
		System.arraycopy(args, 0, result, 1, args.length);
		return result;
	}
}
