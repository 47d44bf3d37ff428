/*
 * Keeps a content-provider table of names, each mapped to an integer enable flag, and plugs it
 * into a UriMatcher passed in by the caller. The constructor registers four URI patterns with
 * their match codes. The provider then passes those codes to getType, query, insert and delete,
 * which switch on them. Name URIs use their second path segment as the row key. Truncate and flush
 * URIs both delete every row, and update changes nothing.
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

public class ContentPartnerEnableDataTableBuilder  extends DataTableBuilder {

	
	public interface IColumns extends IBaseColumns {
		public static final String NAME = "name";
		public static final String ENABLE = "enable";
	}
	
		
	private static final String TAG = "tblContentPartnerEnable";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.dalbevio.cache/" + TAG);
	public static final Uri CONTENT_TRUNCATE = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/sql/flush");
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/"+TAG;
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/"+TAG+"s";


	/**
	 * Codes the matcher returns for this table's URIs. supportsMatch accepts exactly these four,
	 * and any other code falls through each switch, giving 0 or null.
	 */
	private static final int CONTENT_PARTNER_ENABLE = 35000;
	private static final int CONTENT_PARTNER_ENABLE_NAME = 35001;
	private static final int CONTENT_PARTNER_ENABLE_TRUNCATE = 35002;
	private static final int CONTENT_PARTNER_ENABLE_FLUSH = 35003;


	

	

	public ContentPartnerEnableDataTableBuilder( UriMatcher uriMatcher, Context context) {
		super( uriMatcher, context);


		// Registering here means the matcher knows these paths as soon as the builder is
		// constructed.
		addMatcherUri( uriMatcher);
	}




	@Override
	public int getTableVersion() {
		return 1;
	}



	@Override
	public boolean supportsMatch(int matchId) {
		return  (matchId == CONTENT_PARTNER_ENABLE)
				|| (matchId == CONTENT_PARTNER_ENABLE_NAME)
				|| (matchId == CONTENT_PARTNER_ENABLE_TRUNCATE)
				|| (matchId == CONTENT_PARTNER_ENABLE_FLUSH);
	}

	@Override
	public String getType(int matchId) {
				// Truncate and flush codes get no MIME type and return null.
				String type = null;
				switch (matchId) {
					case CONTENT_PARTNER_ENABLE:
						type = CONTENTS_TYPE;
						break;
					case CONTENT_PARTNER_ENABLE_NAME :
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
			case CONTENT_PARTNER_ENABLE:
				nRet = database.delete( getTableName(), selection, selectionArgs);
				break;
			case CONTENT_PARTNER_ENABLE_NAME:
				/**
				 * "tblContentPartnerEnable/<name>"
				 */
				String where_name_Text = IColumns.NAME +" = ?";
				if (selection != null) {
					where_name_Text   = where_name_Text + " and (" + selection + ")";
				}
				String[] where_name_Args = { uri.getPathSegments().get(1) };
				if (selectionArgs != null) {
					// The name argument stays first so it binds to the leading placeholder, and
					// the caller's arguments bind to the placeholders inside their selection.
					where_name_Args = DatabaseUtils.appendSelectionArgs(where_name_Args, selectionArgs);
				}
				nRet = database.delete( getTableName(), where_name_Text, where_name_Args);
				break;
			case CONTENT_PARTNER_ENABLE_TRUNCATE:
			case CONTENT_PARTNER_ENABLE_FLUSH:
				// The always-true condition removes every row, so truncate and flush behave the
				// same here.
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
		Log.d(TAG, "ContentPartnerEnableDataTableBuilder: insert() begin ");
		switch( matchId)
		{
			case CONTENT_PARTNER_ENABLE:
				_id = database.insert(TAG, null, values);
				break;
			case CONTENT_PARTNER_ENABLE_NAME :
				String _id_uri = uri.getPathSegments().get(1);
				// A name already in values wins over the one in the URI, so the URI only fills in
				// a missing key.
				if( (_id_uri != null) && (_id_uri.length() > 0))
				{
					if (!values.containsKey(ContentPartnerEnableDataTableBuilder.IColumns.NAME)) {
						values.put(ContentPartnerEnableDataTableBuilder.IColumns.NAME, _id_uri);
					}
				}

				// Because name is the primary key, replace removes any existing row with the same
				// name before inserting. It returns -1 if the write fails.
				_id = database.replace(getTableName(), null, values);
				Log.d(this, "ContentPartnerEnableDataTableBuilder: insert() recordId is " + _id);
				break;

		}

		// A failed write (-1) or an unmatched code (0) returns null. Otherwise the result URI ends
		// with the name when one is present, so it matches the name pattern again; rowid is used
		// only when no name was stored.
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

		Log.d(this, "ContentPartnerEnableDataTableBuilder query data match = " + matchId);
		Cursor _cursor = null;
		SQLiteQueryBuilder _dbQueryBuilder1 = new SQLiteQueryBuilder();
		_dbQueryBuilder1.setTables(getTableName());

		switch( matchId)
		{

			case CONTENT_PARTNER_ENABLE:
				_cursor= _dbQueryBuilder1.query(database, projection, selection, selectionArgs, null, null, sortOrder);
				// Watching the base URI lets observers of the table hear about changes to this
				// cursor's data.
				_cursor.setNotificationUri(theContext.getContentResolver(), CONTENT_URI);

				break;
			case CONTENT_PARTNER_ENABLE_NAME :
				/**
				 * "tblContentPartnerEnable/<name>"
				 */
				String idName = IColumns.NAME +" = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
				if (selection != null) {
					idName = idName + " and (" + selection + ")";
				}

				_cursor= _dbQueryBuilder1.query(database, projection, idName, selectionArgs, null, null, sortOrder);
				_cursor.setNotificationUri(theContext.getContentResolver(), CONTENT_URI);

				break;

		}

		return _cursor;
	}

	@Override
	public int update(SQLiteDatabase database, int matchId, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) {

		// Updates are not applied, so callers always see 0 affected rows.
		return 0;
	}



			@Override
			public boolean createTables( SQLiteDatabase database) {

				String clause = "CREATE TABLE IF NOT EXISTS " + getTableName();

				// Uniqueness of name comes from this primary key, and the replace in insert
				// depends on it.
				clause = clause + " ( "
						+ IColumns.NAME                         + "  TEXT PRIMARY KEY,"
						+ IColumns.ENABLE          			    + "  INTEGER"
						+ " );"
						;

				database.execSQL(clause);


				return true;
			}

	@Override
	public String getTableName() {

		return TAG;
	}


	

	@Override
	public void addMatcherUri(UriMatcher sMatcher) {



		sMatcher.addURI("com.dalbevio.cache",TAG + "/",CONTENT_PARTNER_ENABLE);
		sMatcher.addURI("com.dalbevio.cache",TAG + "/sql/truncate",CONTENT_PARTNER_ENABLE_TRUNCATE);
		sMatcher.addURI("com.dalbevio.cache",TAG + "/sql/flush",CONTENT_PARTNER_ENABLE_FLUSH);
		// "*" matches exactly one further segment, so the two-segment sql paths never reach the
		// name pattern.
		sMatcher.addURI("com.dalbevio.cache",TAG + "/*",CONTENT_PARTNER_ENABLE_NAME);
	}


	

	@Override
	public boolean dropTables(SQLiteDatabase db)
	{
		// Drops the whole table, and its rows go with it.
		db.execSQL("drop table " + getTableName() + ";");
		return true;
	}
}
