/*
 * Keeps the local SQLite table of people linked to items, each with a name and type, and serves
 * the content-provider calls routed to it by match code. The constructor registers this table's
 * URI patterns in the shared UriMatcher. The provider passes the open database and the matched
 * code, and supportsMatch tells it whether this builder owns the code. Single-row calls read the
 * row id from the second path segment. All query cursors watch CONTENT_URI for changes.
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
 * ItemPersonsDataTableBuilder.java
 * It is intended to contain all util functions to insert , update, delete, and select 
 */
public class ItemPersonsDataTableBuilder extends DataTableBuilder {

	/**
	 * Returned by getType for id URIs; the plural directory type covers info, list, raw and
	 * expired URIs.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblItemPersons";
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblItemPersonss";
	/**
	 * Base for the URIs returned by insert and for the notification URI set on every cursor.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblItemPersons");
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblItemPersonss");
    public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblItemPersons/info");

    public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblItemPersons/sql/raw");
    public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblItemPersons/sql/truncate");
    public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblItemPersons/sql/flush");

	private static final String TAG = "tblItemPersons";

	/**
	 * The 18000 block keeps these codes apart from the 17000 block used for item licenses in the
	 * same matcher.
	 */
	private static final int ITEM_PERSONS=18000;
	private static final int ITEM_PERSONS_INFO=18001;
	private static final int ITEM_PERSONS_ID=18002;
	private static final int ITEM_PERSONS_LIST=18003;

	private static final int ITEM_PERSONS_SQLRAW=18004;

	private static final int ITEM_PERSONS_EXPIRED=18005;

	private static final int ITEM_PERSONS_TRUNCATE=18006;
	private static final int ITEM_PERSONS_FLUSH=18007;

	/**
	 * _ID here is the literal column name "rowid", used in the table definition and in every id
	 * where clause. Changing it must keep all of these in step.
	 */
	public interface IColumns extends IBaseColumns {
		public static final String _ID = "rowid";
		public static final String ITEM_ID = "itemID";
		public static final String NAME = "name";
		public static final String TYPE = "type";
	}
	
	/**
	 * Creating the builder is what makes its URIs routable, since registration happens here.
	 */
	public ItemPersonsDataTableBuilder(UriMatcher uriMatcher, Context context) {
		super(uriMatcher, context);
		addMatcherUri(uriMatcher);
	}
	
	@Override
	public int getTableVersion() {
		return 1;
	}
	
	@Override
	public boolean supportsMatch(int match) {
		// Claims exactly the codes added in addMatcherUri.
		return match == ITEM_PERSONS_INFO || 
			   match == ITEM_PERSONS ||
			   match == ITEM_PERSONS_ID ||
			   match == ITEM_PERSONS_LIST ||
			   match == ITEM_PERSONS_SQLRAW ||
			   match == ITEM_PERSONS_EXPIRED ||
			   match == ITEM_PERSONS_TRUNCATE ||
			   match == ITEM_PERSONS_FLUSH;
	}

	/**
	 * Unlisted codes return null.
	 */
	@Override
    public String getType(int uriMatch) {
		String mime = null;
        switch (uriMatch) {
            case ITEM_PERSONS_ID:
                mime = CONTENT_TYPE;
                return mime;

            case ITEM_PERSONS_INFO:
            case ITEM_PERSONS_LIST:
            case ITEM_PERSONS_SQLRAW:
            case ITEM_PERSONS_EXPIRED:
                mime = CONTENTS_TYPE;
                return mime;
        }
        return mime;
    }
	
	/**
	 * Returns rows removed; any code other than id, truncate or flush removes nothing and returns
	 * 0.
	 */
	@Override
	public int delete(SQLiteDatabase db, int uriMatch, Uri uri, String selection, String[] selectionArgs) throws SQLException {
		int response = 0;
		switch (uriMatch) {
			case ITEM_PERSONS_ID:
				// For .../tblItemPersons/5 with selection "type = ?" the clause becomes "rowid = 5
				// and (type = ?)", so the caller's filter cannot widen past row 5.
				String ID_Text = IColumns._ID+" = " + uri.getPathSegments().get(1);
				if (selection != null) {
					ID_Text = ID_Text  + " and (" + selection + ")";
				}
				int idValue = db.delete(getTableName(),ID_Text,selectionArgs);
				response = idValue;
				break;
			case ITEM_PERSONS_TRUNCATE:                   
				// An always-true where clause removes all rows and still lets the call return the
				// count.
				int idDeleted = db.delete(getTableName(),  " 1 = 1 ",null);
				response = idDeleted;
				break;	
			case ITEM_PERSONS_FLUSH:                   
				int flushdeleted = db.delete(getTableName(),  " 1 = 1 ",null);
				response = flushdeleted;
				break;
		}
		return response;
	}

	/**
	 * Unlike the licenses builder, the id in the path is not copied into the values, and a plain
	 * insert is used. The new row therefore gets its rowid from SQLite unless the values set one.
	 */
	@Override
	public Uri insert(SQLiteDatabase db, int uriMatch, Uri uri, ContentValues values) throws SQLException {
		Uri insertedUri = null;
		long rowID = 0;
		switch (uriMatch) {
			case ITEM_PERSONS_ID:
	    		// Adds the current epoch-millisecond time only when the caller left it out. The
	    		// caller's ContentValues object gains the key.
	    		if (values.containsKey("updatedTimeStamp") == false) {
	    			values.put("updatedTimeStamp", new Date().getTime());
	    		}
	
	            // insert returns -1 on failure; the check below then yields a null URI, as it does
	            // for non-id codes where rowID stays 0.
	            rowID = db.insert(getTableName(), null, values);
				break;
		}
		
		if (rowID > 0) {
			insertedUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
		}
		return insertedUri;
	}

	/**
	 * Codes other than id, base, list, raw and info return null.
	 */
	@Override
	public Cursor query(SQLiteDatabase db, int uriMatch, Context context, Uri uri, String[] projections, String selection, String[] args, String sortOrder) {
		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		switch (uriMatch) {
			case ITEM_PERSONS_ID:
				String whereid_Text = IColumns._ID+" = " + uri.getPathSegments().get(1);
				if (selection != null) {
					whereid_Text = whereid_Text  + " and (" + selection + ")";
				}
				cursor = qb.query(db, projections, whereid_Text, args,	null, null, sortOrder);
				// Every branch watches CONTENT_URI, so one notification there refreshes all open
				// cursors on this table.
				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case ITEM_PERSONS:
			case ITEM_PERSONS_LIST:
				cursor = qb.query(db, projections, selection, args,	null, null, sortOrder);
				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case ITEM_PERSONS_SQLRAW:
				// The selection is run as a full SQL statement with args bound to its
				// placeholders; projections and sortOrder are not used.
				cursor = db.rawQuery (selection, args);
				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case ITEM_PERSONS_INFO:
				cursor = db.rawQuery (selection,args);	
				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
		}
		return cursor;
	}
	
	/**
	 * Updates only for id URIs, using the same rowid where clause as delete, and returns the
	 * changed row count or 0.
	 */
	@Override
	public int update(SQLiteDatabase db, int uriMatch, Uri uri, ContentValues values, String selection, String[] args) {
		int response = 0;
		switch (uriMatch) {
			case ITEM_PERSONS_ID:
				String whereId_Text = IColumns._ID+" = " + uri.getPathSegments().get(1);
				if (selection != null) {
					whereId_Text = whereId_Text  + " and (" + selection + ")";
				}
				int updatedCnt = db.update(getTableName(), values, whereId_Text, args);
				response = updatedCnt;
				break;
		}
		return response;
	}


	/**
	 * IF NOT EXISTS makes repeat calls harmless on an existing database. AUTOINCREMENT prevents
	 * reuse of ids from deleted rows.
	 */
	@Override
	public boolean createTables(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + getTableName();
		db.execSQL(sql + 
				" ( " + IColumns._ID + "  INTEGER  PRIMARY KEY AUTOINCREMENT," +
				IColumns.ITEM_ID + "  INTEGER," +
				IColumns.NAME + "  TEXT," +
				IColumns.TYPE + "  TEXT," +
				"eTag" + " TEXT, " + "updatedTimeStamp" + " INTEGER ); "
		);
		return true;
	}

	/**
	 * Expects the table to exist; SQLite reports an error otherwise, raised from execSQL.
	 */
	@Override
	public boolean dropTables(SQLiteDatabase db) {
		String sql = "drop table " + getTableName() + ";";
		db.execSQL(""+sql);
		return true;
	}


	@Override
	public String getTableName() {
		return TAG;
	}


	/**
	 * Names follow idx_<table>_<column>, e.g. idx_tblItemPersons_name. This runs after
	 * createTables, because the indexes need the table.
	 */
	@Override
	public void createIndexes(SQLiteDatabase db) {

		String indexItem_ID = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + IColumns.ITEM_ID + " ON " + getTableName()  + "(" + IColumns.ITEM_ID + ");";
		String indexName = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + IColumns.NAME + " ON " + getTableName()  + "(" + IColumns.NAME + ");";
		String indexType = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + IColumns.TYPE + " ON " + getTableName()  + "(" + IColumns.TYPE + ");";
		String indexUpdated_Timestamp = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + "updatedTimeStamp" + " ON " + getTableName()  + "(" + "updatedTimeStamp" + ");";
		String indexEtag = "CREATE INDEX " + "idx_" +  getTableName()  + "_" + "eTag" + " ON " + getTableName()  + "(" + "eTag" + ");";

		// execSQL runs only one statement per call
		db.execSQL( indexItem_ID );
		db.execSQL( indexName );
		db.execSQL( indexType );
		db.execSQL( indexUpdated_Timestamp );
		db.execSQL( indexEtag );
	}

	/**
	 * The authority here must match the one in the URI constants for those URIs to route to this
	 * builder.
	 */
	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		// "#" accepts only digits, so the expired, info and sql paths reach their own codes.
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/#", ITEM_PERSONS_ID);
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/", ITEM_PERSONS);
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"s/", ITEM_PERSONS_LIST);
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/expired", ITEM_PERSONS_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/info", ITEM_PERSONS_INFO);	
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/sql/raw", ITEM_PERSONS_SQLRAW);	
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/sql/truncate", ITEM_PERSONS_TRUNCATE);	
		uriMatcher.addURI("com.dalbevio.cache", getTableName()+"/sql/flush", ITEM_PERSONS_FLUSH);	

	}

}
