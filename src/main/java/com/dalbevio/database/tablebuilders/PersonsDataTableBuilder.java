/*
 * Maps content URIs under com.dalbevio.cache onto SQLite operations for the tblPersons table, a
 * name list keyed by an integer personID. The constructor registers its patterns on the shared
 * UriMatcher, and each operation receives the resulting matcher code and switches on it.
 * Single-row operations take the numeric id from the second URL path segment and write it straight
 * into the SQL clause. Caller arguments therefore bind only to the caller's own placeholders.
 * createTables must run before createIndexes, and dropTables removes the table.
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

public class PersonsDataTableBuilder extends DataTableBuilder {

    public PersonsDataTableBuilder(UriMatcher matcher, Context context) {
        super(matcher, context);
        addMatcherUri(matcher);
    }

    //local matcher types
    private static final int PERSONS = 25000;
    /**
     * Codes 25000 to 25007 occupy their own range on the shared matcher. PERSONS and PERSONS_LIST
     * behave the same in query.
     */
    private static final int PERSONS_INFO = 25001;
    private static final int PERSONS_ID = 25002;
    private static final int PERSONS_LIST = 25003;
    private static final int PERSONS_SQLRAW = 25004;
    private static final int PERSONS_EXPIRED = 25005;
    private static final int PERSONS_TRUNCATE = 25006;
    private static final int PERSONS_FLUSH = 25007;

    private static final String TAG = "tblPersons";
    /**
     * Item and dir MIME types, plus the URIs callers use. The dir type and CONTENTS_URI add a
     * trailing s, giving tblPersonss.
     */
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.item/vnd.dalbevio.cache/" + TAG;
    public static final String CONTENTS_TYPE =
            "vnd.android.cursor.dir/vnd.dalbevio.cache/" + TAG + "s";
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.dalbevio.cache/" + TAG);
    public static final Uri CONTENTS_URI =
            Uri.parse("content://com.dalbevio.cache/" + TAG + "s");
    public static final Uri INFO_URI =
            Uri.parse("content://com.dalbevio.cache/" + TAG + "/info");
    public static final Uri SQLRAW_URI =
            Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/raw");
    public static final Uri CONTENT_TRUNCATE =
            Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/truncate");
    public static final Uri CONTENT_FLUSH =
            Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/flush");

    public interface IColumns extends IBaseColumns {
        /**
         * _ID and PERSON_ID hold the same column name, so either constant refers to the INTEGER
         * primary key.
         */
        public static final String _ID = "personID";
        public static final String NAME = "name";
        public static final String PERSON_ID = "personID";
    }


    @Override
    public int getTableVersion() {
        return 1;
    }

    @Override
    public boolean supportsMatch(int match) {
        // True exactly for the eight local codes, including the bare-table code PERSONS.
        return (match == PERSONS_INFO)
                || (match == PERSONS || match == PERSONS_ID || match == PERSONS_LIST || match == PERSONS_SQLRAW
                    || match == PERSONS_EXPIRED || match == PERSONS_TRUNCATE || match == PERSONS_FLUSH);
    }

    @Override
    public String getType(int match) {
        String returnValue = null;
        // PERSONS, TRUNCATE and FLUSH have no case here and yield null.
        switch (match) {
            case PERSONS_INFO:
            case PERSONS_LIST:
            case PERSONS_SQLRAW:
            case PERSONS_EXPIRED:
                returnValue = CONTENTS_TYPE;
                break;
            case PERSONS_ID:
                returnValue = CONTENT_TYPE;
                break;
        }

        return returnValue;
    }

    @Override
    public int delete(SQLiteDatabase db, int match, Uri url, String where,
                      String[] whereArgs) throws SQLException {
        int returnValue = 0;
        String whereid_Text = null;
        switch (match) {
            case PERSONS_ID:

                // The # pattern in addMatcherUri admits only digits, so segment 1 is numeric; e.g.
                // tblPersons/42 gives personID = 42. whereArgs pass through unchanged because the
                // id is not a placeholder.
                whereid_Text = IColumns.PERSON_ID + " = "
                        + url.getPathSegments().get(1); //$NON-NLS-1$

                if (where != null) {
                    whereid_Text = whereid_Text + " and (" + where + ")"; //$NON-NLS-1$
                }

                returnValue = db.delete(getTableName(), whereid_Text, whereArgs);

                break;

            // FLUSH and TRUNCATE both clear the table; the always-true clause makes delete report
            // how many rows were removed.
            case PERSONS_FLUSH:
                returnValue = db.delete(getTableName(), " 1 = 1 ", null); //$NON-NLS-1$
                break;

            case PERSONS_TRUNCATE:
                returnValue = db.delete(getTableName(), " 1 = 1 ", null); //$NON-NLS-1$
                break;
        }

        return returnValue;
    }


    @Override
    public Uri insert(SQLiteDatabase db, int match, Uri url,
                      ContentValues initialValues) throws SQLException {
        long rowId = 0;
        Uri returnUri = null;
        String urlText = null;
        switch (match) {

            // An explicit personID in the values overrides the URL id, and the caller's
            // ContentValues are modified in place.
            case PERSONS_ID:
                urlText = url.getPathSegments().get(1);
                if (urlText != null && urlText.length() > 0
                        && !initialValues.containsKey(IColumns.PERSON_ID)) {
                    initialValues.put(IColumns.PERSON_ID, urlText);
                }

                //set default if needed
                if (!initialValues.containsKey("updatedTimeStamp")) {
                    initialValues.put("updatedTimeStamp", new Date().getTime());
                }

                // replace removes any existing row with the same personID before writing, so
                // omitted columns come back null.
                rowId = db.replace(getTableName(), null, initialValues);
                break;
        }
        // personID is an INTEGER PRIMARY KEY and so is SQLite's rowid, making the returned URI
        // tblPersons/42 for id 42. A result of -1 on failure, or an id of 0 or below, leaves the
        // return null.
        if (rowId > 0) {
            returnUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        }

        return returnUri;
    }

    @Override
    public Cursor query(SQLiteDatabase db, int match, Context context,
                        Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor returnCursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(getTableName());

        String whereid_Text = null;
        switch (match) {
            // PERSONS and PERSONS_LIST query the whole table with the caller's own clauses. Every
            // branch registers CONTENT_URI, so a change notified there prompts open cursors to
            // reload.
            case PERSONS:
            case PERSONS_LIST:
                returnCursor = qb.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                returnCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
                break;
            // INFO and SQLRAW treat selection as a complete SQL statement and ignore projection
            // and sortOrder.
            case PERSONS_INFO:
                returnCursor = db.rawQuery(selection, selectionArgs);
                returnCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
                break;
            case PERSONS_ID:
                // The id is inlined as in delete, and selection is ANDed after it. For example,
                // tblPersons/7 with selection name = ? gives personID = 7 and (name = ?), bound to
                // selectionArgs alone.
                whereid_Text = IColumns.PERSON_ID + " = "
                        + url.getPathSegments().get(1); //$NON-NLS-1$

                if (selection != null) {
                    whereid_Text = whereid_Text + " and (" + selection + ")"; //$NON-NLS-1$
                }

                returnCursor = qb.query(db, projection, whereid_Text,
                        selectionArgs, null, null, sortOrder);

                returnCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);

                break;


            case PERSONS_SQLRAW:
                returnCursor = db.rawQuery(selection, selectionArgs);

                returnCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);

                break;
        }

        return returnCursor;
    }

    @Override
    public int update(SQLiteDatabase db, int match, Uri url,
                      ContentValues values, String where, String[] whereArgs) {
        int returnValue = 0;
        String whereId_Text = null;
        switch (match) {
            // Uses the same inlined-id clause as delete and query; other codes update nothing and
            // return 0.
            case PERSONS_ID:
                whereId_Text = IColumns.PERSON_ID + " = "
                        + url.getPathSegments().get(1); //$NON-NLS-1$

                if (where != null) {
                    whereId_Text = whereId_Text + " and (" + where + ")"; //$NON-NLS-1$
                }

                returnValue = db.update(getTableName(), values, whereId_Text,
                        whereArgs);

                break;
        }
        return returnValue;
    }

    @Override
    public boolean createTables(SQLiteDatabase db) {
        String sqlCreate = "";
        // IF NOT EXISTS makes a repeat call leave an existing table as is. personID as INTEGER
        // PRIMARY KEY doubles as the rowid that insert reports.
        sqlCreate = "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( "
                + IColumns.PERSON_ID + "  INTEGER  PRIMARY KEY,"
                + IColumns.NAME + "  TEXT" + ","
                + "eTag" + " TEXT" + ", "
                + "updatedTimeStamp" + " INTEGER" //$NON-NLS-1$
                + " ); "; //$NON-NLS-1$
        db.execSQL(sqlCreate);
        return true;
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    @Override
    public void createIndexes(SQLiteDatabase db) {
        // These CREATE INDEX statements lack IF NOT EXISTS, so run them once, after createTables;
        // a second run throws SQLException.
        String secondCreate = "CREATE INDEX idx_" + getTableName() + "_name ON " + getTableName()
                + "(" + IColumns.NAME +");";
        String thirdCreate = "CREATE INDEX idx_" + getTableName() + "_updatedTimeStamp ON " + getTableName()
                + "(" + "updatedTimeStamp" + ");";
        String forthCreate = "CREATE INDEX idx_" + getTableName() + "_eTag ON " + getTableName()
                + "(" + "eTag" + ");";

        // execSQL runs a single statement, so each index is created separately
        db.execSQL(secondCreate);
        db.execSQL(thirdCreate);
        db.execSQL(forthCreate);
    }

    @Override
    public void addMatcherUri(UriMatcher matcher) {

        // UriMatcher tries siblings in registration order. # matches only all-digit segments, so
        // info, expired and sql still reach their own codes even though they are registered later.
        matcher.addURI("com.dalbevio.cache", "tblPersons/#",
                PERSONS_ID);

        matcher.addURI("com.dalbevio.cache", "tblPersons/", PERSONS);

        // The list URI uses its own first segment, tblPersonss.
        matcher.addURI("com.dalbevio.cache", "tblPersonss/", PERSONS_LIST);

        matcher.addURI("com.dalbevio.cache", "tblPersons/expired",
                PERSONS_EXPIRED);

        matcher.addURI("com.dalbevio.cache", "tblPersons/info",
                PERSONS_INFO);
        matcher.addURI("com.dalbevio.cache", "tblPersons/sql/raw",
                PERSONS_SQLRAW);
        matcher.addURI("com.dalbevio.cache", "tblPersons/sql/truncate",
                PERSONS_TRUNCATE);
        matcher.addURI("com.dalbevio.cache", "tblPersons/sql/flush",
                PERSONS_FLUSH);
    }

    @Override
    public boolean dropTables(SQLiteDatabase db) {
        String sqlDrop = "";
        // The statement has no IF EXISTS, so a missing table makes this throw SQLException.
        sqlDrop = "drop table " + getTableName() + ";";
        db.execSQL("" + sqlDrop);
        return true;
    }


}
