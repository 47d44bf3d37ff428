/*
 * Defines the SQLite table tblHelpTexts, holding a code, text and url per row plus eTag and
 * updatedTimeStamp, and exposes it through content URIs under com.dalbevio.cache. The constructor
 * registers its URI patterns in the given UriMatcher, each bound to a private code, and every
 * other method branches on that code. Single-item URIs carry a free-text segment that is quoted
 * with DatabaseUtils.sqlEscapeString before it enters a where clause: query matches it against the
 * code column, while update and delete match it against _id. Returned cursors are registered on
 * CONTENT_URI for change notification, and createTables must precede createIndexes.
 */
package com.dalbevio.database.tablebuilders;

import android.content.ContentResolver;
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

import java.util.Date;

public class HelpTextDataTableBuilder extends DataTableBuilder {

    private static final String TAG = "tblHelpTexts";

    @Override
    public int getTableVersion() {
        return 1;
    }

    @Override
    public boolean supportsMatch(int code) {
        // Claims every code registered in addMatcherUri; any other code returns false.
        return code == HELPTEXTS_INFO
                || code == HELPTEXTS_CODE
                || code == HELPTEXTS_LIST
                || code == HELPTEXTS_SQLRAW
                || code == HELPTEXTS_EXPIRED
                || code == HELPTEXTS_TRUNCATE
                || code == HELPTEXTS_FLUSH;
    }

    public interface IColumns extends IBaseColumns {
        final public static String HELPTEXTS_ID = "_id";
        final public static String HELPTEXTS_CODE = "code";
        final public static String HELPTEXTS_TEXT = "text";
        final public static String HELPTEXTS_URL = "url";
    }

    // setup content provider's mime types
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG;
    /**
     * The directory type appends an s, giving
     * vnd.android.cursor.dir/vnd.dalbevio.cache/tblHelpTextss; the item type above gives
     * vnd.android.cursor.item/vnd.dalbevio.cache/tblHelpTexts.
     */
    public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG + "s";

    @Override
    public String getType(int code) {
        // Truncate, flush and any code not listed fall through and return null.
        String result = null;
        switch (code) {
            case HELPTEXTS_CODE:
                result = CONTENT_TYPE;
                break;
            case HELPTEXTS_INFO:
            case HELPTEXTS_LIST:
            case HELPTEXTS_SQLRAW:
            case HELPTEXTS_EXPIRED:
                result = CONTENTS_TYPE;
                break;

        }
        return result;
    }

    @Override
    public int delete(SQLiteDatabase db, int code, Uri uri, String selection, String[] selectionArgs) throws SQLException {
        int result = 0;

        switch (code) {
            case HELPTEXTS_CODE:
                // sqlEscapeString wraps the segment in single quotes and doubles any quote inside,
                // so .../tblHelpTexts/5 gives _id = '5' and a segment it's becomes 'it''s'; a
                // caller selection is appended in parentheses after and.
                String whereidText = IColumns.HELPTEXTS_ID + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                if (selection != null) {
                    whereidText = whereidText + " and (" + selection + ")";
                }

                result = db.delete(getTableName(), whereidText, selectionArgs);
                break;
            case HELPTEXTS_FLUSH:
                // An always-true clause removes every row and returns how many were deleted; flush
                // and truncate behave identically here.
                result = db.delete(getTableName(), " 1 = 1 ", null);
                break;
            case HELPTEXTS_TRUNCATE:
                result = db.delete(getTableName(), " 1 = 1 ", null);
                break;
        }
        return result;
    }

    @Override
    public android.net.Uri insert(SQLiteDatabase db, int code, Uri uri, ContentValues values) throws SQLException {
        Uri result = null;
        long id = 0;
        switch (code) {
            case HELPTEXTS_CODE:
                // The segment after the table name becomes _id only when the values carry none;
                // the caller's ContentValues object is changed in place.
                String whereidText = uri.getPathSegments().get(1);
                if (whereidText != null && whereidText.length() > 0 && !values.containsKey(IColumns.HELPTEXTS_ID))
                    values.put(IColumns.HELPTEXTS_ID, whereidText);
                // Stamps the row with the current time in milliseconds since the epoch unless the
                // caller supplied one.
                if (!values.containsKey("updatedTimeStamp")) {
                    Date date = new Date();
                    values.put("updatedTimeStamp", date.getTime());
                }

                // replace is INSERT OR REPLACE: a row with the same _id is removed and rewritten,
                // and the call returns the new row id or -1 on failure.
                id = db.replace(getTableName(), null, values);
                break;
        }
        if (id > -1) {
            result = ContentUris.withAppendedId(CONTENT_URI, id);
        }


        return result;
    }

    @Override
    public Cursor query(SQLiteDatabase db, int code, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        switch (code) {
            case HELPTEXTS_CODE:
                // Lookup is by the code column: .../tblHelpTexts/intro gives code is 'intro', and
                // IS acts like = here because the quoted literal is never NULL.
                String wherecode_Text = IColumns.HELPTEXTS_CODE + " is " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                if (selection != null) {
                    wherecode_Text = wherecode_Text + " and (" + selection + ")";
                }
                cursor = qb.query(db, projection, wherecode_Text, selectionArgs, null, null, sortOrder);
                // The cursor watches the table's base URI, so notifications for any change to the
                // table reach it.
                cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
                break;
            case HELPTEXTS_INFO:
                // The info and raw codes run the caller's selection as a complete SQL statement
                // with its arguments; projection, sortOrder and the URI are not used.
                cursor = db.rawQuery(selection, selectionArgs);
                cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
                break;
            case HELPTEXTS_LIST:
                // The caller's selection is used as-is; with a null selection every row is
                // returned.
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
                break;
            case HELPTEXTS_SQLRAW:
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
            case HELPTEXTS_CODE:
                // Matches on _id with the quoted segment, the same clause delete builds, e.g. _id
                // = '5'.
                String whereId_Text = IColumns.HELPTEXTS_ID + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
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

        SQL += IColumns.HELPTEXTS_ID + "  INTEGER  PRIMARY KEY,";
        SQL += IColumns.HELPTEXTS_CODE + " TEXT, ";
        SQL += IColumns.HELPTEXTS_TEXT + " TEXT, ";
        SQL += IColumns.HELPTEXTS_URL + " TEXT, ";
        SQL += "eTag" + " TEXT, ";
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
        // Plain CREATE INDEX fails if the index already exists, so this runs once, after
        // createTables.
        db.execSQL("CREATE INDEX idx" + "_" + getTableName() + "_" + "updatedTimeStamp" + " ON " + getTableName() + "(" + "updatedTimeStamp" + ");");
        db.execSQL("CREATE INDEX idx" + "_" + getTableName() + "_" + "eTag" + " ON " + getTableName() + "(" + "eTag" + ");");
    }

    public HelpTextDataTableBuilder(UriMatcher uriMatcher, Context context) {
        super(uriMatcher, context);
        // Patterns are registered as soon as the builder is constructed, into the matcher passed
        // in.
        addMatcherUri(uriMatcher);
    }

    @Override
    public void addMatcherUri(UriMatcher uriMatcher) {
        uriMatcher.addURI("com.dalbevio.cache", TAG + "s/", HELPTEXTS_LIST);
        uriMatcher.addURI("com.dalbevio.cache", TAG + "/expired", HELPTEXTS_EXPIRED);
        uriMatcher.addURI("com.dalbevio.cache", TAG + "/info", HELPTEXTS_INFO);
        uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/raw", HELPTEXTS_SQLRAW);
        uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate", HELPTEXTS_TRUNCATE);
        uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/flush", HELPTEXTS_FLUSH);
        // * matches any single segment, so every remaining tblHelpTexts/<code> URI reaches
        // HELPTEXTS_CODE.
        uriMatcher.addURI("com.dalbevio.cache", TAG + "/*", HELPTEXTS_CODE);
    }

    @Override
    public boolean dropTables(SQLiteDatabase db) {
        String sql = "";
        // Without IF EXISTS, dropping a table that is not there throws SQLException.
        sql = "drop table " + getTableName() + ";";

        db.execSQL(sql);

        return true;
    }

    /**
     * Base URI that every cursor watches; appending a code segment, e.g. CONTENT_URI/intro, gives
     * a URI that matches HELPTEXTS_CODE.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG);
    /**
     * Matches the tblHelpTextss pattern registered for HELPTEXTS_LIST.
     */
    public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "s");

    /**
     * information for the table
     */
    public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/info");

    /**
     * Query with this URI passes the selection straight to rawQuery, so the selection must be a
     * full SQL statement.
     */
    public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/raw");
    public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/truncate");
    public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache" + "/" + TAG + "/sql/flush");

    /**
     * Codes sit in the 12000 range and must be unique within the UriMatcher, since supportsMatch
     * and every switch choose their work by code alone.
     */
    private static final int HELPTEXTS_INFO = 12001;
    private static final int HELPTEXTS_CODE = 12002;
    private static final int HELPTEXTS_LIST = 12003;
    private static final int HELPTEXTS_SQLRAW = 12004;
    private static final int HELPTEXTS_EXPIRED = 12005;
    private static final int HELPTEXTS_TRUNCATE = 12006;
    private static final int HELPTEXTS_FLUSH = 12007;

}
