/*
 * Maps content URIs under the com.dalbevio.cache authority onto the tblCreditCards SQLite table
 * and runs the create, read, update and delete calls for it. addMatcherUri gives each path pattern
 * an integer code. Callers pass the matched code into supportsMatch, getType, query, insert,
 * update or delete, and each of these switches on the code and does nothing for codes it has no
 * branch for. Single-row calls take the row key from the second path segment and bind it as the
 * first "?" argument through prependArg. createTables must run before createIndexes, because the
 * indexes are built on its eTag and updatedTimeStamp columns.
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
public class CreditCardsDataTableBuilder extends DataTableBuilder
{
	public CreditCardsDataTableBuilder(UriMatcher uriMatcher, Context context)
	{
		super(uriMatcher, context);
	}

	private static final String TAG = "tblCreditCards";

	/**
	 * Column names used both by createTables and by callers building ContentValues or projections;
	 * _id is the TEXT primary key that every single-row URI addresses.
	 */
	public static interface IColumns extends IBaseColumns
	{
		public static final String CREDITCARDS_ID = "_id";
		public static final String CREDITCARDS_TITLE = "title";
		public static final String CREDITCARDS_CARD_HOLDER = "cardHolder";
		public static final String CREDITCARDS_NUMBER = "number";
		public static final String CREDITCARDS_TYPE = "type";
		public static final String CREDITCARDS_EXPIRY_DATE = "expiryDate";
		public static final String CREDITCARDS_CITY = "city";
		public static final String CREDITCARDS_COUNTRY = "country";
		public static final String CREDITCARDS_STATE = "state";
		public static final String CREDITCARDS_POSTCODE = "postCode";
		public static final String CREDITCARDS_ADDRESS = "address";
		public static final String CREDITCARDS_CONFIRMATION_MESSAGE = "confirmationMessage";
		public static final String CREDITCARDS_ORDER = "sortOrder";
		public static final String CREDITCARDS_VALIDITY = "validity";
		public static final String CREDITCARDS_PRESELECTED = "preselected";

	}

	/**
	 * Single rows are addressed as this URI plus one segment holding the _id, e.g.
	 * .../tblCreditCards/42, and every cursor from query watches this URI for change
	 * notifications.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblCreditCards");

	/**
	 * The doubled "s" is deliberate in effect: it matches the "tblCreditCardss/" pattern that
	 * addMatcherUri registers for CREDITCARDS_LIST.
	 */
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblCreditCardss");

	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblCreditCards/info");

	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblCreditCards"
			+ "/sql/raw");

	/**
	 * Truncate and flush both reach the same delete-all branch in delete, so the two URIs behave
	 * identically here.
	 */
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblCreditCards"
			+ "/sql/truncate");

	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblCreditCards"
			+ "/sql/flush");

	/**
	 * Returned by getType for a single row; CONTENTS_TYPE is the directory type used for list,
	 * info, raw and expired codes.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/vnd.dalbevio.cache/tblCreditCards";

	public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.dalbevio.cache/tblCreditCardss";

	@Override
	public int getTableVersion()
	{
		return 1; // Must increment this value when table changes
	}

	/**
	 * True for exactly the seven codes 4001 to 4007 that addMatcherUri registers.
	 */
	@Override
	public boolean supportsMatch(int match)
	{
		switch (match)
		{
			case CREDITCARDS_ID:
			case CREDITCARDS_INFO:
			case CREDITCARDS_LIST:
			case CREDITCARDS_SQLRAW:
			case CREDITCARDS_EXPIRED:
			case CREDITCARDS_FLUSH:
			case CREDITCARDS_TRUNCATE:
				return true;
		}
		return false;
	}

	/**
	 * Truncate, flush and unknown codes fall through to null.
	 */
	@Override
	public String getType(int match)
	{
		switch (match)
		{
			case CREDITCARDS_ID:
				return CONTENT_TYPE;
			case CREDITCARDS_INFO:
			case CREDITCARDS_SQLRAW:
				return CONTENTS_TYPE;
			case CREDITCARDS_LIST:
			case CREDITCARDS_EXPIRED:
				return CONTENTS_TYPE;
		}
		return null;
	}

	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri, String where, String[] whereArgs) throws SQLException
	{
		// For CREDITCARDS_ID with where "type = ?" and whereArgs {"visa"}, the clause becomes "_id
		// = ? and (type = ?)" with arguments {"42", "visa"}.
		switch (match)
		{
			case CREDITCARDS_ID:
				String whereid_Text = IColumns.CREDITCARDS_ID + " = ?";
				if (where != null)
				{
					whereid_Text = whereid_Text + " and (" + where + ")";
				}
				// For .../tblCreditCards/42 the path segments are ["tblCreditCards", "42"], so
				// get(1) is the row key.
				return db.delete(getTableName(), whereid_Text, prependArg(uri.getPathSegments().get(1), whereArgs));

			case CREDITCARDS_TRUNCATE:
				// An always-true clause deletes every row and returns how many were removed;
				// unknown codes return 0.
				return db.delete(getTableName(), " 1 = 1 ", null);

			case CREDITCARDS_FLUSH:
				return db.delete(getTableName(), " 1 = 1 ", null);

		}
		return 0;
	}

	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) throws SQLException
	{
		// Only CREDITCARDS_ID inserts; any other code leaves id at 0, so the method returns null.
		long id = 0;
		switch (match)
		{
			case CREDITCARDS_ID:

				String _Id = uri.getPathSegments().get(1);

				// A key already present in values wins over the one in the path; the caller's
				// ContentValues object is modified in place.
				if (_Id != null && _Id.length() > 0 && !values.containsKey(IColumns.CREDITCARDS_ID))
				{
					values.put(IColumns.CREDITCARDS_ID, _Id);
				}

				// Stamps the current time in epoch milliseconds unless the caller supplied its own
				// value.
				if (!values.containsKey("updatedTimeStamp"))
				{
					values.put("updatedTimeStamp", new Date().getTime());
				}

				// replace performs INSERT OR REPLACE, so an existing row with the same _id is
				// removed and rewritten whole, and columns left out of values lose their old
				// contents. It returns the rowid, or -1 on error, hence the id > 0 test.
				id = db.replace(getTableName(), null, values);

				break;
		}
		if (id > 0)
		{
			String key = values.getAsString(IColumns.CREDITCARDS_ID);
			if (key != null)
			{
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
		// Stays null for CREDITCARDS_EXPIRED and unknown codes, so callers must allow for a null
		// cursor.
		Cursor result = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(getTableName());

		switch (match)
		{
			case CREDITCARDS_INFO:
			case CREDITCARDS_SQLRAW:
				// Here the where argument is the whole SQL statement and whereArgs are its bind
				// values; projection and sortOrder are not used.
				result = db.rawQuery(where, whereArgs);
				result.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

			case CREDITCARDS_ID:
				String whereid_Text = IColumns.CREDITCARDS_ID + " = ?";
				if (where != null)
				{
					whereid_Text = whereid_Text + " and (" + where + ")";
				}
				result = builder.query(db, projection, whereid_Text, prependArg(uri.getPathSegments().get(1), whereArgs), null, null, sortOrder);
				result.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

			case CREDITCARDS_LIST:
				// The list query applies the caller's selection as given, with no key restriction.
				result = builder.query(db, projection, where, whereArgs, null, null, sortOrder);
				result.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;

		}

		return result;

	}

	/**
	 * Only single-row updates are handled, and unlike insert this does not refresh
	 * updatedTimeStamp; it returns the number of rows changed, or 0 for other codes.
	 */
	@Override
	public int update(SQLiteDatabase db, int match, Uri uri, ContentValues values, String where, String[] whereArgs)
	{
		switch (match)
		{
			case CREDITCARDS_ID:
				String whereId_Text = IColumns.CREDITCARDS_ID + " = ?";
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
		create += IColumns.CREDITCARDS_ID; // 0
		// A TEXT key lets insert's replace overwrite the row whose _id equals the URI segment.
		create += "  TEXT  PRIMARY KEY";
		create += "," + IColumns.CREDITCARDS_TITLE; // 1
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_CARD_HOLDER; // 2
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_NUMBER; // 3
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_TYPE; // 4
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_EXPIRY_DATE; // 5
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_CITY; // 6
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_COUNTRY; // 7
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_STATE; // 8
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_POSTCODE; // 9
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_ADDRESS; // 10
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_CONFIRMATION_MESSAGE; // 11
		create += " TEXT";
		create += ", " + IColumns.CREDITCARDS_ORDER; // 12
		create += " INTEGER";
		create += ", " + IColumns.CREDITCARDS_VALIDITY; // 13
		create += " INTEGER";
		create += ", " + IColumns.CREDITCARDS_PRESELECTED; // 14
		create += " INTEGER";
		// eTag and updatedTimeStamp are written as literal names rather than IColumns constants;
		// insert and createIndexes rely on these exact spellings.
		create += ", eTag"; // 15
		create += " TEXT";
		create += ", updatedTimeStamp"; // 16
		create += " INTEGER";
		create += " ); ";

		db.execSQL(create);

		return true;
	}

	@Override
	public String getTableName()
	{
		return "tblCreditCards";
	}

	@Override
	public void createIndexes(SQLiteDatabase db)
	{
		// Plain CREATE INDEX fails if the index already exists or the table is missing, so this
		// must run once, after createTables.
		db.execSQL("CREATE INDEX " + "idx_" + getTableName() + "_updatedTimeStamp" + " ON " + getTableName() + "("
				+ "updatedTimeStamp" + ");");
		db.execSQL("CREATE INDEX " + "idx_" + getTableName() + "_eTag" + " ON " + getTableName() + "("
				+ "eTag" + ");");
	}

	/**
	 * Codes returned by the UriMatcher; every switch in this class compares against them.
	 */
	private static final int CREDITCARDS_INFO = 4001;

	private static final int CREDITCARDS_ID = 4002;

	private static final int CREDITCARDS_LIST = 4003;

	private static final int CREDITCARDS_SQLRAW = 4004;

	private static final int CREDITCARDS_EXPIRED = 4005;

	private static final int CREDITCARDS_TRUNCATE = 4006;

	private static final int CREDITCARDS_FLUSH = 4007;

	@Override
	public void addMatcherUri(UriMatcher uriMatcher)
	{
		uriMatcher.addURI("com.dalbevio.cache", "tblCreditCardss/", CREDITCARDS_LIST);
		uriMatcher.addURI("com.dalbevio.cache", "tblCreditCards/expired", CREDITCARDS_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", "tblCreditCards/info", CREDITCARDS_INFO);
		uriMatcher.addURI("com.dalbevio.cache", "tblCreditCards/sql/raw", CREDITCARDS_SQLRAW);
		uriMatcher.addURI("com.dalbevio.cache", "tblCreditCards/sql/truncate", CREDITCARDS_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", "tblCreditCards/sql/flush", CREDITCARDS_FLUSH);
		// The wildcard is registered after the fixed paths so that "expired", "info" and "sql"
		// segments resolve to their own codes instead of being taken as a row key.
		uriMatcher.addURI("com.dalbevio.cache", "tblCreditCards/*", CREDITCARDS_ID);
	}

	@Override
	public boolean dropTables(SQLiteDatabase db)
	{
		// Without IF EXISTS this throws SQLException when the table is absent.
		String drop = "drop table ";
		drop += getTableName();
		drop += ";";
		db.execSQL("" + drop);
		return true;
	}

	/**
	 * Puts the row key ahead of the caller's arguments so it binds to the leading "_id = ?"; e.g.
	 * ("42", {"visa"}) gives {"42", "visa"}, and ("42", null) gives {"42"}.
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
