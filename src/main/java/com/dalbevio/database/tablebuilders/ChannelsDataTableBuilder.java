/*
 * Backs the tblChannels table of the com.dalbevio.cache provider. It creates the table and its
 * indexes, registers the channel URIs on the given UriMatcher, and turns matched requests into
 * SQLite calls. The constructor registers the URIs. Each CRUD method then switches on the match
 * code the caller resolved from that matcher, acts on the codes it knows, and returns 0 or null
 * for the rest. Single-row operations read the channel id from the second path segment, as in
 * tblChannels/42, and every cursor returned is watched on CONTENT_URI.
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

public class ChannelsDataTableBuilder  extends DataTableBuilder {
	
	/**
	 * CHANNEL_ID is declared INTEGER PRIMARY KEY in createTables, so in SQLite it is also the
	 * row's rowid.
	 */
	public interface IColumns extends IBaseColumns {
		public static final String CHANNEL_ID = "_id";
		public static final String CHANNEL_NAME = "name";
		public static final String CHANNEL_LANGUAGE = "language";
		
	}
	

	/**
	 * Serves as both the table name and the first path segment of every URI below.
	 */
	private static final String TAG = "tblChannels";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.dalbevio.cache/" + TAG);
	/**
	 * Note the extra s: the tblChannelss path is the one addMatcherUri maps to CHANNELS_LIST.
	 */
	public static final Uri CONTENTS_URI = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "s");
	public static final Uri INFO_URI = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/info");
	public static final Uri SQLRAW_URI = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/sql/raw");
	public static final Uri CONTENT_TRUNCATE = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri
			.parse("content://com.dalbevio.cache/" + TAG + "/sql/flush");
	

	/**
	 * Item type for one channel row; CONTENTS_TYPE is the directory type for result sets.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/"+TAG;
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/"+TAG+"s";

	

	/**
	 * Match codes sit in the 3000 range, apart from the 34000 and 35000 ranges used by the partner
	 * builders, so one matcher can carry all of them without clashes.
	 */
	private static final int CHANNELS = 3000;
	private static final int CHANNELS_INFO = 3001;
	private static final int CHANNELS_ID = 3002;
	private static final int CHANNELS_LIST = 3003;
	private static final int CHANNELS_SQLRAW = 3004;
	private static final int CHANNELS_EXPIRED = 3005;
	private static final int CHANNELS_TRUNCATE = 3006;
	private static final int CHANNELS_FLUSH = 3007;


	/**
	 * Registers this table's URIs on the matcher right after the base constructor, so the matcher
	 * can resolve channel URIs as soon as the builder exists.
	 */
	public ChannelsDataTableBuilder( UriMatcher uriMatcher, Context context) {
		super( uriMatcher, context);
	
		addMatcherUri( uriMatcher);
	}




	@Override
	public int getTableVersion() {
		return 1;
	}



	@Override
	public boolean supportsMatch(int matchId) {
		// True exactly for the eight codes registered in addMatcherUri.
		return  (matchId == CHANNELS_INFO)
				||	(matchId == CHANNELS)
				|| (matchId == CHANNELS_ID)
				|| (matchId == CHANNELS_LIST)
				|| (matchId == CHANNELS_SQLRAW)
				|| (matchId == CHANNELS_EXPIRED)
				|| (matchId == CHANNELS_TRUNCATE)
				|| (matchId == CHANNELS_FLUSH)
		;
	}

	@Override
	public String getType(int matchId) {
				// CHANNELS, truncate and flush fall through the switch and give null.
				String type = null;
				switch (matchId) {
					case CHANNELS_INFO:
					case CHANNELS_LIST:
					case CHANNELS_SQLRAW:
					case CHANNELS_EXPIRED:
						type = CONTENTS_TYPE;
						break;
					case CHANNELS_ID :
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
			// The /# pattern only matches digits, so the segment is a numeric id. Any selection is
			// ANDed on in parentheses: tblChannels/42 with selection name=? gives _id = 42 and
			// (name=?).
			case CHANNELS_ID:
				/**
				 * "tblChannels/<id>"
				 */
				String where_idText = IColumns.CHANNEL_ID + " = " + uri.getPathSegments().get(1);
				if (selection != null) {
					where_idText   = where_idText + " and (" + selection + ")";
				}
				nRet = database.delete( getTableName(), where_idText, selectionArgs);
				break;
			// Truncate and flush both remove every row; the 1 = 1 clause matches the whole table
			// and the number of removed rows is returned.
			case CHANNELS_TRUNCATE:
				nRet = database.delete( getTableName(), " 1 = 1 ", null);
				break;
			case CHANNELS_FLUSH:
				nRet = database.delete( getTableName(), " 1 = 1 ", null);
				break;
		}

		return nRet;
	}

	@Override
	public Uri insert(SQLiteDatabase database, int matchId, Uri uri,
			ContentValues values) throws SQLException {

		// Stays 0 for every match other than CHANNELS_ID, so those calls return a null Uri.
		long _id = 0;
		Uri _uri = null;
		switch( matchId)
		{
			case CHANNELS_ID:

				// The id from the URI fills _id only when the values carry none, so an explicit
				// _id in the values wins.
				String _id_uri = uri.getPathSegments().get(1);
				if( (_id_uri != null) && (_id_uri.length() > 0))
				{
					if (!values.containsKey(ChannelsDataTableBuilder.IColumns.CHANNEL_ID)) {
						values.put(ChannelsDataTableBuilder.IColumns.CHANNEL_ID, _id_uri);
					}
				}

				// Stamps the row with the current time in epoch milliseconds unless the caller set
				// one; this adds the key to the caller's own ContentValues.
				if (!values.containsKey("updatedTimeStamp")) {
					values.put("updatedTimeStamp", new Date().getTime());
				}

				
				 // replace is INSERT OR REPLACE: an existing row with the same _id is swapped for
				 // this one. The result is the rowid, or -1 on failure.
				 _id = database.replace(getTableName(), null, values);
				break;

		}
		// Because _id is the rowid, the returned URI names the channel: inserting through
		// tblChannels/42 gives a URI ending in tblChannels/42.
		if (_id > 0) {
			_uri = ContentUris.withAppendedId(CONTENT_URI, _id);
		} 
		return _uri;

	}

	@Override
	public Cursor query(SQLiteDatabase database, int matchId, Context theContext,
			Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor _cursor = null;
		SQLiteQueryBuilder _dbQueryBuilder1 = new SQLiteQueryBuilder();
		_dbQueryBuilder1.setTables(getTableName());

		switch( matchId)
		{
			// The base and list paths run the caller's projection, selection and sort order over
			// the whole table.
			case CHANNELS:
			case CHANNELS_LIST:
				_cursor= _dbQueryBuilder1.query(database, projection, selection, selectionArgs, null, null, sortOrder);
				_cursor.setNotificationUri(theContext.getContentResolver(), CONTENT_URI);
				break;
			// Here the selection string is the entire SQL statement, run with its arguments;
			// projection and sortOrder are ignored.
			case CHANNELS_INFO:
				_cursor = database.rawQuery(selection, selectionArgs);
				_cursor.setNotificationUri(theContext.getContentResolver(), CONTENT_URI);
				break;
			case CHANNELS_ID :
				/**
				 * "tblChannels/<id>"
				 */
				String where_id_Text = IColumns.CHANNEL_ID + " = " + uri.getPathSegments().get(1);
				if (selection != null) {
					where_id_Text = where_id_Text + " and (" + selection + ")";
				}
				_cursor= _dbQueryBuilder1.query(database, projection, where_id_Text, selectionArgs, null, null, sortOrder);
				_cursor.setNotificationUri(theContext.getContentResolver(), CONTENT_URI);
				break;
			// Same as info: the selection is run as full SQL.
			case CHANNELS_SQLRAW :
				_cursor = database.rawQuery(selection, selectionArgs);
				_cursor.setNotificationUri(theContext.getContentResolver(), CONTENT_URI);
				break;

		}

		return _cursor;
	}

	@Override
	public int update(SQLiteDatabase database, int matchId, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) {

		int nRet = 0;
		// Only single-row updates by id are handled; every other match changes nothing and returns
		// 0.
		switch( matchId)
		{
			case CHANNELS_ID:
				/**
				 * "tblChannels/<id>"
				 */
				String _where_id_Text = IColumns.CHANNEL_ID + " = " + uri.getPathSegments().get(1);
				if (selection != null) {
					_where_id_Text = _where_id_Text + " and (" + selection + ")";
				}
				nRet = database.update( getTableName(), values, _where_id_Text, selectionArgs);
				break;

		}

		return nRet;
	}



			/**
			 * IF NOT EXISTS lets this run again without error. updatedTimeStamp is filled in by
			 * insert, and both it and eTag get an index in createIndexes.
			 */
			@Override
			public boolean createTables( SQLiteDatabase database) {

				String clause = "CREATE TABLE IF NOT EXISTS " + getTableName();

				clause = clause + " ( "
						+ IColumns.CHANNEL_ID                         + "  INTEGER PRIMARY KEY,"

						+ "eTag"       								  + " TEXT, "
						+ IColumns.CHANNEL_NAME    					  + " TEXT, "
						+ IColumns.CHANNEL_LANGUAGE    				  + " TEXT, "
						+ "updatedTimeStamp"                          + " INTEGER"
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
	 * Both indexes need the table from createTables to exist. The statements have no IF NOT
	 * EXISTS, so running this when the indexes already exist throws SQLException.
	 */
	@Override
	public void createIndexes(SQLiteDatabase database) {

		String sql = "CREATE INDEX idx_" + getTableName()+ "_updatedTimeStamp ON "
				+ getTableName()+ "("  + "updatedTimeStamp" + ");";
		database.execSQL(sql);

		sql = "CREATE INDEX idx_" + getTableName()+ "_eTag ON "
				+ getTableName()+ "("  + "eTag" + ");";
		database.execSQL(sql);

	}

	@Override
	public void addMatcherUri(UriMatcher sMatcher) {

		// UriMatcher drops trailing slashes when it splits a path, so tblChannels/ matches the
		// bare tblChannels path. Because # only matches numeric segments, it never captures
		// expired or info.
		sMatcher.addURI("com.dalbevio.cache",TAG + "/#",CHANNELS_ID);
		sMatcher.addURI("com.dalbevio.cache",TAG + "/",CHANNELS);
		sMatcher.addURI("com.dalbevio.cache",TAG + "s/",CHANNELS_LIST);
		sMatcher.addURI("com.dalbevio.cache",TAG + "/expired",CHANNELS_EXPIRED);
		sMatcher.addURI("com.dalbevio.cache",TAG + "/info",CHANNELS_INFO);
		sMatcher.addURI("com.dalbevio.cache",TAG + "/sql/raw",CHANNELS_SQLRAW );
		sMatcher.addURI("com.dalbevio.cache",TAG + "/sql/truncate",CHANNELS_TRUNCATE );
		sMatcher.addURI("com.dalbevio.cache",TAG + "/sql/flush",CHANNELS_FLUSH );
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
