/*
 * Backs the tblContentPartner table, keyed by partner name, in the same provider: it creates the
 * table, registers its URIs and maps matched requests to SQLite calls. Single-row operations take
 * the name from the second path segment and quote it with DatabaseUtils.sqlEscapeString before
 * building the WHERE clause. A separate join URI returns each partner together with its enable
 * value from tblContentPartnerEnable, the table ContentPartnerEnableDataTableBuilder manages.
 * Unhandled match codes yield 0 or null, and every cursor is watched on CONTENT_URI.
 */
package com.dalbevio.database.tablebuilders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dalbevio.database.DataTableBuilder;
import com.dalbevio.database.interfaces.IBaseColumns;
import com.dalbevio.sdjcore.Log;

public class ContentPartnerDataTableBuilder  extends DataTableBuilder {

	
	/**
	 * NAME is the TEXT primary key. ORDER maps to the column _order, since a bare order would
	 * collide with the SQL keyword.
	 */
	public interface IColumns extends IBaseColumns {
		public static final String NAME = "name";
		public static final String PACKAGE = "package";
		public static final String URL = "url";
		public static final String ICON_URL = "iconUrl";
		public static final String ORDER = "_order";
		public static final String NEW = "new";
	}
	
		
	private static final String TAG = "tblContentPartner";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.dalbevio.cache/" + TAG);

	/**
	 * Points at the LEFT JOIN query that attaches an enable value to each partner.
	 */
	public static final Uri CONTENT_WITH_ENABLE_TABLE= Uri
			.parse("content://com.dalbevio.cache/" + TAG+"/sql/join");
	public static final Uri CONTENT_TRUNCATE = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/sql/flush");
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/"+TAG;
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/"+TAG+"s";



	/**
	 * Codes sit in the 34000 range, apart from the channel and enable builders' codes.
	 */
	private static final int CONTENT_PARTNER = 34000;
	private static final int CONTENT_PARTNER_NAME = 34001;
	private static final int CONTENT_PARTNER_WITH_ENABLE = 34002;
	private static final int CONTENT_PARTNER_TRUNCATE = 34003;
	private static final int CONTENT_PARTNER_FLUSH = 34004;




	public ContentPartnerDataTableBuilder( UriMatcher uriMatcher, Context context) {
		super( uriMatcher, context);


		addMatcherUri( uriMatcher);
	}




	@Override
	public int getTableVersion() {
		return 1;
	}



	@Override
	public boolean supportsMatch(int matchId) {
		// True exactly for the five codes registered in addMatcherUri.
		return  (matchId == CONTENT_PARTNER)
				|| (matchId == CONTENT_PARTNER_NAME)
				|| (matchId == CONTENT_PARTNER_TRUNCATE)
				|| (matchId == CONTENT_PARTNER_WITH_ENABLE)
				|| (matchId == CONTENT_PARTNER_FLUSH);
	}

	@Override
	public String getType(int matchId) {
				// Only the base and by-name paths have a MIME type; truncate, flush and join give
				// null.
				String type = null;
				switch (matchId) {
					case CONTENT_PARTNER:
						type = CONTENTS_TYPE;
						break;
					case CONTENT_PARTNER_NAME :
						type = CONTENT_TYPE;
						break;
				}
				return type;
	}



	@Override
	public int delete(SQLiteDatabase database, int matchId, Uri uri,
			String selection, String[] selectionArgs) throws SQLException {

		int nRet=0;

		switch( matchId)
		{
			// The base path deletes whatever the caller's selection matches; a null selection
			// removes every row.
			case CONTENT_PARTNER:
				nRet = database.delete( getTableName(), selection, selectionArgs);
				break;
			case CONTENT_PARTNER_NAME:
				/**
				 * "tblContentPartner/<name>"
				 */
				String where_name_Text = IColumns.NAME +" = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
				// The escaped name is ANDed with any selection in parentheses; for example, a'b
				// becomes 'a''b', so a quote in a name cannot end the literal early.
				if (selection != null) {
					where_name_Text   = where_name_Text + " and (" + selection + ")";
				}
				nRet = database.delete( getTableName(), where_name_Text, selectionArgs);
				break;
			// Truncate and flush both empty the table and return the number of removed rows.
			case CONTENT_PARTNER_TRUNCATE:
				nRet = database.delete( getTableName(), " 1 = 1 ", null);
				break;
			case CONTENT_PARTNER_FLUSH:
				nRet = database.delete( getTableName(), " 1 = 1 ", null);
				break;
		}

		return nRet;
	}

	@Override
	public Uri insert(SQLiteDatabase database, int matchId, Uri uri,
			ContentValues values) throws SQLException {

		long _id = 0;
		Uri _uri = null;
		Log.d(TAG, "ContentPartnerDataTableBuilder: insert() begin ");
		switch( matchId)
		{
			case CONTENT_PARTNER:
				// Plain insert: a partner whose name already exists hits the primary key, insert
				// returns -1, and no URI comes back.
				_id = database.insert(TAG, null, values);
				break;
			case CONTENT_PARTNER_NAME :
				// The name segment fills NAME only when the values have none, so a name in the
				// values wins.
				String _id_uri = uri.getPathSegments().get(1);
				if( (_id_uri != null) && (_id_uri.length() > 0))
				{
					if (!values.containsKey(ContentPartnerDataTableBuilder.IColumns.NAME)) {
						values.put(ContentPartnerDataTableBuilder.IColumns.NAME, _id_uri);
					}
				}

				// replace overwrites any partner with the same name. The result is the internal
				// rowid, not the name.
				_id = database.replace(getTableName(), null, values);
				Log.d(this, "ContentPartnerDataTableBuilder: insert() recordId is " + _id);
				break;

		}

		// The returned URI is keyed by name when the values hold one, for example
		// tblContentPartner/news; the rowid form is only the fallback.
		if (_id > 0) {
			String key = values.getAsString(IColumns.NAME);
			if (key != null) {
				return CONTENT_URI.buildUpon().appendPath(key).build();
			}
			_uri = ContentUris.withAppendedId(CONTENT_URI, _id);
		}
		return _uri;

	}

	@Override
	public Cursor query(SQLiteDatabase database, int matchId, Context theContext,
			Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Log.d(this, "ContentPartnerDataTableBuilder query data match = " + matchId);
		Cursor _cursor = null;
		SQLiteQueryBuilder _dbQueryBuilder1 = new SQLiteQueryBuilder();
		_dbQueryBuilder1.setTables(getTableName());

		switch( matchId)
		{

			// The base path runs the caller's projection, selection and sort order over every
			// partner.
			case CONTENT_PARTNER:
				_cursor= _dbQueryBuilder1.query(database, projection, selection, selectionArgs, null, null, sortOrder);
				_cursor.setNotificationUri(theContext.getContentResolver(), CONTENT_URI);

				break;
			case CONTENT_PARTNER_NAME :
				/**
				 * "tblContentPartner/<name>"
				 */
				String idName = IColumns.NAME +" = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
				if (selection != null) {
					idName = idName + " and (" + selection + ")";
				}

				_cursor= _dbQueryBuilder1.query(database, projection, idName, selectionArgs, null, null, sortOrder);
				_cursor.setNotificationUri(theContext.getContentResolver(), CONTENT_URI);

				break;
			// Projection, selection, arguments and sortOrder are all ignored here. The statement
			// also needs tblContentPartnerEnable to exist.
			case CONTENT_PARTNER_WITH_ENABLE :
				// Partners joined with their enable flag; partners without a flag get 100
				_cursor = database.rawQuery("SELECT tblContentPartner.*, IFNULL(tblContentPartnerEnable.enable,100) AS enable FROM tblContentPartner LEFT JOIN tblContentPartnerEnable ON tblContentPartner.name=tblContentPartnerEnable.name;", null);
				_cursor.setNotificationUri(theContext.getContentResolver(), CONTENT_URI);
				break;

		}

		return _cursor;
	}

	@Override
	public int update(SQLiteDatabase database, int matchId, Uri uri,
					  ContentValues values, String selection, String[] selectionArgs) {

		int nRet = 0;
		// Only by-name updates are handled; any other match changes nothing and returns 0.
		switch (matchId) {
			case CONTENT_PARTNER_NAME:
				/**
				 * "tblContentPartner/<name>"
				 */
				String name_where_Text = IColumns.NAME +" = "  + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
				if (selection != null) {
					name_where_Text = name_where_Text + " and (" + selection + ")";
				}
				nRet = database.update(getTableName(), values, name_where_Text, selectionArgs);
				break;

		}

		return nRet;
	}



			/**
			 * IF NOT EXISTS lets this run again without error; name is the key that the enable
			 * table joins on.
			 */
			@Override
			public boolean createTables( SQLiteDatabase database) {

				String clause = "CREATE TABLE IF NOT EXISTS " + getTableName();

				clause = clause + " ( "
						+ IColumns.NAME                         + "  TEXT PRIMARY KEY,"
						+ IColumns.PACKAGE          			+ "  TEXT,"
						+ IColumns.URL  + "  TEXT,"
						+ IColumns.ICON_URL       				+ "  TEXT,"
						+ IColumns.ORDER                         + "  INTEGER,"
				        + IColumns.NEW                         + "  INTEGER"
						+ " ); "
						;

				database.execSQL(clause);


				return true;
			}

	@Override
	public String getTableName() {

		return TAG;
	}


	

	/**
	 * Trailing slashes drop out when UriMatcher splits the path, so TAG + "/" matches the bare
	 * table path.
	 */
	@Override
	public void addMatcherUri(UriMatcher sMatcher) {
		sMatcher.addURI("com.dalbevio.cache",TAG + "/",CONTENT_PARTNER);
		sMatcher.addURI("com.dalbevio.cache",TAG + "/sql/truncate",CONTENT_PARTNER_TRUNCATE);
		sMatcher.addURI("com.dalbevio.cache",TAG + "/sql/flush",CONTENT_PARTNER_FLUSH);
		sMatcher.addURI("com.dalbevio.cache",TAG + "/sql/join",CONTENT_PARTNER_WITH_ENABLE );
		// The wildcard is added last. UriMatcher tries a level's children in the order they were
		// added, so the literal sql segment is checked before * can take it as a partner name.
		sMatcher.addURI("com.dalbevio.cache",TAG + "/*",CONTENT_PARTNER_NAME);
	}

	/**
	 * Without IF EXISTS, this throws if the table is absent.
	 */
	@Override
	public boolean dropTables(SQLiteDatabase db)
	{
		db.execSQL("drop table " + getTableName() + ";");
		return true;
	}
}
