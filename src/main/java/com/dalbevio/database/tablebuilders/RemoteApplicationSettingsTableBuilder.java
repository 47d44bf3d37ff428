/*
 * Defines one SQLite table of remote application settings (eTag, territory code and ISO, store
 * fronts, default life span and created/updated timestamps) and maps content URIs onto it. The
 * constructor registers this table's URI patterns on the shared UriMatcher. Each CRUD method then
 * receives the match id that the matcher resolved and branches on it. Single-row ids are read from
 * the second path segment. Every other call passes the caller's selection straight to SQLite.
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
import com.dalbevio.database.interfaces.IRemoteApplicationSettingsTableBuilder;

public class RemoteApplicationSettingsTableBuilder extends DataTableBuilder implements IRemoteApplicationSettingsTableBuilder {

	/**
	 * The table name and every URI and MIME type below derive from the class's simple name, so
	 * renaming the class renames the table and its URIs.
	 */
	private static final String TAG = RemoteApplicationSettingsTableBuilder.class.getSimpleName();

	/**
	 * Single-row MIME type. CONTENTS_TYPE is the directory form and adds a trailing "s".
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG;
    public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG + "s";

    public static final Uri CONTENT_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG);
    /**
     * Used as the notification URI for cursors returned by the type and expired queries.
     */
    public static final Uri CONTENTS_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG + "s");
    public static final Uri INFO_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG + "/info");
    public static final Uri SQLRAW_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG + "/sql/raw");

    /**
     * Match codes for this table. supportsMatch compares only these numbers, so they must differ
     * from codes other builders register on the same matcher; the settings builder uses the 27000
     * range.
     */
    public final static int APPLICATIONREMOTESETTINGS_INFO = 26001;
    public final static int APPLICATIONREMOTESETTINGS_ID = 26002;
    public final static int APPLICATIONREMOTESETTINGS_TYPE = 26003;
    public final static int APPLICATIONREMOTESETTINGS_EXPIRED = 26004;
    public final static int APPLICATIONREMOTESETTINGS_SQLRAW = 26005;
    
	/**
	 * Passes the matcher to the base class and then adds this table's patterns to it, so the
	 * patterns exist as soon as the builder is constructed.
	 */
	public RemoteApplicationSettingsTableBuilder(UriMatcher uriMatcher, Context context) {
		super(uriMatcher, context);
		addMatcherUri(uriMatcher);
	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	@Override
	public boolean supportsMatch(int uriMatchId) {			
		return (uriMatchId == RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_ID 
			|| uriMatchId == RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_TYPE 
			|| uriMatchId == RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_EXPIRED
	        || uriMatchId == RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_SQLRAW 
	        || uriMatchId == RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_INFO);
	}

	@Override
	public String getType(int uriMatchId) {
		String resultString = null;
		
		// Single-row ids get the item type and all list-style ids get the directory type; an
		// unknown id yields null.
		switch (uriMatchId) {
		case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_ID:
			resultString = RemoteApplicationSettingsTableBuilder.CONTENT_TYPE;
			break;
        case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_TYPE:
        case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_EXPIRED:
		case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_INFO:
        case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_SQLRAW:		
			resultString = RemoteApplicationSettingsTableBuilder.CONTENTS_TYPE;
			break;
		default:
			resultString = null;
			break;
		}
		return resultString;
	}

	@Override
	public int delete(SQLiteDatabase db, int uriMatchId, Uri uri, String selection, String[] selectionArgs) throws SQLException {
		int resultInteger = 0;
		switch (uriMatchId) {
		case APPLICATIONREMOTESETTINGS_INFO:
			// Here the caller's selection is used only as a WHERE clause, not as a full SQL
			// statement as in query.
			resultInteger = db.delete(this.getTableName(), selection, selectionArgs);
			break;
		case APPLICATIONREMOTESETTINGS_ID:
			String whereidText = "_id = " + uri.getPathSegments().get(1);
			if (selection != null ) {
				whereidText = whereidText + " and (" + selection + ")";
			}
			resultInteger = db.delete(this.getTableName(), whereidText, selectionArgs);
			break;
		case APPLICATIONREMOTESETTINGS_TYPE:
		case APPLICATIONREMOTESETTINGS_EXPIRED:		
			resultInteger = db.delete(this.getTableName(), selection, selectionArgs);
			break;
		}
		// The sql/raw id and unknown ids match no case and delete nothing, returning 0.
		return resultInteger;
	}

	@Override
	public Uri insert(SQLiteDatabase db, int uriMatchId, Uri uri, ContentValues values) throws SQLException {
		Uri resultUri = null;
		String whereidText = null;
		long recordId = 0;
		switch (uriMatchId) {
		case APPLICATIONREMOTESETTINGS_TYPE:
			// A plain insert, so SQLite assigns _id; a failed insert returns -1.
			recordId = db.insert(this.getTableName(), null, values);
			break;
		case APPLICATIONREMOTESETTINGS_ID:
			whereidText = uri.getPathSegments().get(1);
			if (whereidText != null && whereidText.length() > 0) {
				// The id from the path fills _id only when the values lack one, so an explicit _id
				// in the values wins.
				if (!values.containsKey("_id")) {
					values.put("_id", whereidText);
				}
			}
			// replace deletes any row with the same _id before inserting, so posting to an id URI
			// acts as an upsert.
			recordId = db.replace(this.getTableName(), null, values);
			break;
		default:
			break;
		}
		// recordId stays 0 for unhandled ids and is -1 on failure, and both cases return null
		// instead of a URI.
		if (recordId > 0) {
			resultUri = ContentUris.withAppendedId(CONTENT_URI, recordId);
		}
		return resultUri;
	}

	@Override
	public Cursor query(SQLiteDatabase db, int uriMatchId, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor resultCursor = null;
		String whereid_Text = null;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(this.getTableName());
		switch (uriMatchId) {
		case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_SQLRAW:
			// The selection is run as a complete SQL statement with selectionArgs bound;
			// projection and sortOrder are ignored here.
			resultCursor = db.rawQuery(selection, selectionArgs);
			// The cursor watches CONTENT_URI, so a change notified there marks it for requery.
			resultCursor.setNotificationUri(context.getContentResolver(), RemoteApplicationSettingsTableBuilder.CONTENT_URI);
			break;
		case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_INFO:
			resultCursor = db.rawQuery(selection, selectionArgs);
			resultCursor.setNotificationUri(context.getContentResolver(), RemoteApplicationSettingsTableBuilder.CONTENT_URI);
			break;
		case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_ID:
			whereid_Text = "_id = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereid_Text = whereid_Text + " and (" + selection + ")";
			}
			resultCursor = queryBuilder.query(db, projection, whereid_Text, selectionArgs, null, null, sortOrder);
			resultCursor.setNotificationUri(context.getContentResolver(), RemoteApplicationSettingsTableBuilder.CONTENT_URI);
			break;
		case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_TYPE:
		case RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_EXPIRED:
			resultCursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// Unlike the other branches, these cursors watch CONTENTS_URI.
			resultCursor.setNotificationUri(context.getContentResolver(), RemoteApplicationSettingsTableBuilder.CONTENTS_URI);
			break;
		}
		// Unknown match ids return a null cursor.
		return resultCursor;
	}

	@Override
	public int update(SQLiteDatabase db, int uriMatchId, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int resultInteger = 0;
		String whereId_Text = null;
		switch (uriMatchId) {
		case APPLICATIONREMOTESETTINGS_ID:
			// The id and selection are combined in the same way as in delete. Only id, type and
			// expired URIs update rows; other ids return 0.
			whereId_Text = "_id" + " = " + uri.getPathSegments().get(1);
			if (selection != null) {
				whereId_Text = whereId_Text + " and (" + selection + ")";
			}
			resultInteger = db.update(this.getTableName(), values, whereId_Text, selectionArgs);
			break;
		case APPLICATIONREMOTESETTINGS_TYPE:
		case APPLICATIONREMOTESETTINGS_EXPIRED:			
			resultInteger = db.update(this.getTableName(), values, selection, selectionArgs);
			break;
		}
		return resultInteger;
	}

	@Override
	public boolean createTables(SQLiteDatabase db) {
		boolean resultBoolean = true;
		
		final StringBuilder tableDefinition = new StringBuilder();
        // IF NOT EXISTS makes repeated calls harmless. The method always returns true, and a
        // failure surfaces as an SQLException thrown by execSQL.
        tableDefinition.append("CREATE TABLE IF NOT EXISTS "); 
    	tableDefinition.append(this.getTableName());
    	tableDefinition.append(" ( _id  INTEGER PRIMARY KEY AUTOINCREMENT");
    	tableDefinition.append(",eTag TEXT");
    	tableDefinition.append(", territoryCode TEXT");
    	tableDefinition.append(", territoryISO TEXT");
    	tableDefinition.append(", storeFronts Text");
    	tableDefinition.append(", defaultLifeSpan INTEGER");
    	tableDefinition.append(", createdTimeStamp INTEGER");
    	tableDefinition.append(", updatedTimeStamp INTEGER");
    	tableDefinition.append(" ); ");
    	db.execSQL(tableDefinition.toString());
		
    	return resultBoolean;
	}

	@Override
	public String getTableName() {
		return RemoteApplicationSettingsTableBuilder.TAG;
	}

	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
        // "#" matches only a numeric segment, so the literal expired and info paths cannot be read
        // as row ids. "*" after the plural name accepts any single text segment.
        uriMatcher.addURI("com.dalbevio.cache", RemoteApplicationSettingsTableBuilder.TAG + "/#", RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_ID);
        uriMatcher.addURI("com.dalbevio.cache", RemoteApplicationSettingsTableBuilder.TAG + "s/*", RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_TYPE);
        uriMatcher.addURI("com.dalbevio.cache", RemoteApplicationSettingsTableBuilder.TAG + "/expired", RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_EXPIRED);
        uriMatcher.addURI("com.dalbevio.cache", RemoteApplicationSettingsTableBuilder.TAG + "/info", RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_INFO);
        uriMatcher.addURI("com.dalbevio.cache", RemoteApplicationSettingsTableBuilder.TAG + "/sql/raw", RemoteApplicationSettingsTableBuilder.APPLICATIONREMOTESETTINGS_SQLRAW);
	}

	@Override
	public boolean dropTables(SQLiteDatabase db) {
		boolean resultBoolean = true;
		
        final StringBuilder tableDefinition = new StringBuilder();
        // Without IF EXISTS, execSQL throws SQLException when the table is absent.
        tableDefinition.append("drop table ");
        tableDefinition.append(this.getTableName());
        tableDefinition.append(";");
        db.execSQL("" + tableDefinition.toString());

        return resultBoolean;
	}

}
