/*
 * Maps content URIs under the com.dalbevio.cache authority onto SQLite operations for the
 * tblPaymentOptions table, whose rows are keyed by a text _id. The constructor registers the URI
 * patterns on a shared UriMatcher. Each operation then receives the resulting matcher code and
 * switches on it. Single-row operations read the key from the second path segment and bind it as
 * the first SQL argument through prependArg. createTables must run before createIndexes, and
 * dropTables removes the table.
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

public class PaymentOptionsDataTableBuilder extends DataTableBuilder {
    public PaymentOptionsDataTableBuilder(UriMatcher matcher, Context context) {
        super(matcher, context);

        // Registration happens in the constructor, so building this object is enough for the
        // shared matcher to recognise this table's URIs.
        addMatcherUri(matcher);

    }


    //local matcher types
    private static final int PAYMENTOPTIONS_INFO = 24001;
    /**
     * Codes 24001 to 24007 are what the shared matcher returns for this table's URIs, and
     * supportsMatch accepts exactly this set, so they must stay distinct from codes registered on
     * the same matcher by other builders.
     */
    private static final int PAYMENTOPTIONS_ID = 24002;
    private static final int PAYMENTOPTIONS_LIST = 24003;
    private static final int PAYMENTOPTIONS_SQLRAW = 24004;
    private static final int PAYMENTOPTIONS_EXPIRED = 24005;
    private static final int PAYMENTOPTIONS_TRUNCATE = 24006;
    private static final int PAYMENTOPTIONS_FLUSH = 24007;

    private static final String TAG = "tblPaymentOptions"; //$NON-NLS-1$
    /**
     * MIME types follow the Android cursor convention: item for a single row, dir for a set. The
     * dir form and CONTENTS_URI add a trailing s, giving tblPaymentOptionss.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/" + TAG;
    public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/" + TAG + "s";

    public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/" + TAG);

    public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "s");

    public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "/info");

    /**
     * SQLRAW_URI and INFO_URI both lead to a raw query in which the selection argument carries the
     * whole SQL statement.
     */
    public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/raw");

    public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/truncate");

    public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/flush");

    /**
     * Column names used by createTables and by the id clauses; _id is the TEXT primary key.
     */
    public interface IColumns extends IBaseColumns {

        public static final String PAYMENTOPTIONS_ID = "_id";
        public static final String PAYMENTOPTIONS_NAME = "name";
        public static final String PAYMENTOPTIONS_DESCRIPTION = "description";
        public static final String PAYMENTOPTIONS_TYPE = "type";
        public static final String PAYMENTOPTIONS_CODE = "code";
        public static final String PAYMENTOPTIONS_VALUE = "value";
        public static final String PAYMENTOPTIONS_PRIMARY = "isPrimary";
        public static final String PAYMENTOPTIONS_VALIDITY = "validity";
        public static final String PAYMENTOPTIONS_EXCLUSIVITY = "exclusivity";
        public static final String PAYMENTOPTIONS_EXPIRY_DATE = "expiryDate";
        public static final String PAYMENTOPTIONS_CURRENCY = "currency";
        public static final String PAYMENTOPTIONS_INVALID_EXPLANATION = "invalidLicenceExplanation";
        public static final String PAYMENTOPTIONS_CONFIRMATION_MESSAGE = "confirmationMessage";
        public static final String PAYMENTOPTIONS_FOR_ITEMS = "forItems";
        public static final String PAYMENTOPTIONS_FOR_LICENSES = "forLicenses";
        public static final String PAYMENTOPTIONS_PAYMENT_TYPE = "paymentType";
        public static final String PAYMENTOPTIONS_ORDER = "sortOrder";
        public static final String PAYMENTOPTIONS_PRESELECTED = "preselected";
    }

    @Override
    public int getTableVersion() {
        return 1;
    }

    @Override
    public boolean supportsMatch(int match) {
        // True exactly for the seven local codes; the inner grouping parentheses do not change the
        // result.
        return (match == PAYMENTOPTIONS_INFO)
                || (match == PAYMENTOPTIONS_ID)
                || (match == PAYMENTOPTIONS_LIST || match == PAYMENTOPTIONS_SQLRAW
                || match == PAYMENTOPTIONS_EXPIRED || match == PAYMENTOPTIONS_TRUNCATE
                || match == PAYMENTOPTIONS_FLUSH);
    }

    @Override
    public String getType(int match) {
        // Codes without a case here, such as TRUNCATE and FLUSH, get null.
        String returnValue = null;
        switch (match) {
            case PAYMENTOPTIONS_INFO:
            case PAYMENTOPTIONS_LIST:
            case PAYMENTOPTIONS_SQLRAW:
            case PAYMENTOPTIONS_EXPIRED:
                returnValue = CONTENTS_TYPE;
                break;
            case PAYMENTOPTIONS_ID:
                returnValue = CONTENT_TYPE;
                break;
        }

        return returnValue;
    }

    @Override
    public int delete(SQLiteDatabase db, int match, Uri url, String where, String[] whereArgs)
            throws SQLException {
        int returnValue = 0;
        String whereid_Text = null;
        switch (match) {
            // Deletes one row. The id from the URL, e.g. tblPaymentOptions/visa giving segment 1 =
            // visa, is bound to the first ?, and any caller clause is ANDed after it, so caller
            // arguments follow the id in prependArg's array.
            case PAYMENTOPTIONS_ID:
                whereid_Text = IColumns.PAYMENTOPTIONS_ID
                        + " = ?"; //$NON-NLS-1$

                if (where != null) {
                    whereid_Text = whereid_Text
                            + " and (" + where + ")"; //$NON-NLS-1$
                }

                returnValue = db.delete(getTableName(), whereid_Text,
                        prependArg(url.getPathSegments().get(1), whereArgs));
                break;
            // FLUSH and TRUNCATE both remove every row. A non-null always-true clause is passed
            // because SQLiteDatabase.delete reports the number of removed rows only when given a
            // where clause.
            case PAYMENTOPTIONS_FLUSH:
                returnValue = db.delete(getTableName(), " 1 = 1 ", null); //$NON-NLS-1$
                break;
            case PAYMENTOPTIONS_TRUNCATE:
                returnValue = db.delete(getTableName(), " 1 = 1 ", null); //$NON-NLS-1$
                break;
        }

        // Unmatched codes delete nothing and return 0.
        return returnValue;
    }

    @Override
    public Uri insert(SQLiteDatabase db, int match, Uri url, ContentValues initialValues)
            throws SQLException {
        long rowId = 0;
        Uri returnUri = null;
        String urlText = null;
        switch (match) {
            // Only the single-row URI inserts. An _id already present in the values wins over the
            // URL segment, and the ContentValues passed in are modified in place.
            case PAYMENTOPTIONS_ID:
                urlText = url.getPathSegments().get(1);
                if (urlText != null && urlText.length() > 0
                        && !initialValues.containsKey(IColumns.PAYMENTOPTIONS_ID)) {
                    initialValues.put(IColumns.PAYMENTOPTIONS_ID, urlText);
                }
                //set default if needed
                if (!initialValues.containsKey("updatedTimeStamp")) {
                    // Stored as milliseconds since the epoch, taken from the current clock.
                    initialValues.put("updatedTimeStamp", new Date().getTime());
                }
                // replace acts as INSERT OR REPLACE: a row with the same _id is deleted and a new
                // one written. Columns absent from the values therefore end up null rather than
                // keeping old data. On error it returns -1.
                rowId = db.replace(getTableName(), null, initialValues);
                break;
        }
        // replace returns the SQLite rowid, not the text _id, so the URI gets that internal number
        // appended, e.g. CONTENT_URI/3. A result of -1, or any unmatched code, leaves the return
        // null.
        if (rowId > 0) {
            returnUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        }

        return returnUri;
    }

    @Override
    public Cursor query(SQLiteDatabase db, int match, Context context, Uri url,
                        String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor returnCursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(getTableName());

        String whereid_Text = null;
        switch (match) {
            // INFO and SQLRAW ignore projection and sortOrder and run selection as a complete SQL
            // statement, with selectionArgs bound to its placeholders.
            case PAYMENTOPTIONS_INFO:
                returnCursor = db.rawQuery(selection, selectionArgs);
                // Every branch registers the cursor on CONTENT_URI, so a change notified on that
                // URI tells open cursors to reload.
                returnCursor.setNotificationUri(context.getContentResolver(),
                        PaymentOptionsDataTableBuilder.CONTENT_URI);
                break;
            // Uses the same id-first clause as delete. For example, URL segment visa with
            // selection type = ? and args [card] gives _id = ? and (type = ?), bound to [visa,
            // card].
            case PAYMENTOPTIONS_ID:
                whereid_Text = IColumns.PAYMENTOPTIONS_ID
                        + " = ?"; //$NON-NLS-1$
                if (selection != null) {
                    whereid_Text = whereid_Text
                            + " and (" + selection + ")"; //$NON-NLS-1$
                }
                returnCursor =
                        qb.query(db, projection, whereid_Text,
                                prependArg(url.getPathSegments().get(1), selectionArgs),
                                null, null, sortOrder);
                returnCursor.setNotificationUri(context.getContentResolver(),
                        PaymentOptionsDataTableBuilder.CONTENT_URI);
                break;
            // The plural URI tblPaymentOptionss queries the whole table with the caller's clauses
            // unchanged.
            case PAYMENTOPTIONS_LIST:
                returnCursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                returnCursor.setNotificationUri(context.getContentResolver(),
                        PaymentOptionsDataTableBuilder.CONTENT_URI);
                break;
            case PAYMENTOPTIONS_SQLRAW:
                returnCursor = db.rawQuery(selection, selectionArgs);
                returnCursor.setNotificationUri(context.getContentResolver(),
                        PaymentOptionsDataTableBuilder.CONTENT_URI);
                break;
        }
        return returnCursor;
    }

    @Override
    public int update(SQLiteDatabase db, int match, Uri url, ContentValues values,
                      String where, String[] whereArgs) {
        int returnValue = 0;
        String whereId_Text = null;
        switch (match) {
            // Only single-row updates are handled; any other code updates nothing and returns 0.
            case PAYMENTOPTIONS_ID:
                whereId_Text = IColumns.PAYMENTOPTIONS_ID
                        + " = ?"; //$NON-NLS-1$

                if (where != null) {
                    whereId_Text = whereId_Text
                            + " and (" + where + ")"; //$NON-NLS-1$
                }

                returnValue = db.update(getTableName(), values, whereId_Text,
                        prependArg(url.getPathSegments().get(1), whereArgs));
                break;
        }
        return returnValue;
    }

    /**
     * Builds the bind array with the URL id first so it lines up with the leading _id = ? clause.
     * First visa with args [a, b] gives [visa, a, b]; null or empty args give [visa].
     */
    private static String[] prependArg(String first, String[] args) {
        int length = (args == null) ? 0 : args.length;
        String[] result = new String[length + 1];
        result[0] = first;
        if (length > 0) {
            System.arraycopy(args, 0, result, 1, length);
        }
        return result;
    }

    @Override
    public boolean createTables(SQLiteDatabase db) {
        String sqlCreate = "";
        // IF NOT EXISTS lets this run against a database that already has the table. value is REAL
        // and the flag-like columns are INTEGER; eTag and updatedTimeStamp are the columns
        // createIndexes indexes.
        sqlCreate = "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( "
                + IColumns.PAYMENTOPTIONS_ID + "  TEXT  PRIMARY KEY,"
                + IColumns.PAYMENTOPTIONS_NAME + " TEXT, "
                + IColumns.PAYMENTOPTIONS_DESCRIPTION + " TEXT, "
                + IColumns.PAYMENTOPTIONS_TYPE + " TEXT, "
                + IColumns.PAYMENTOPTIONS_CODE + " TEXT, "
                + IColumns.PAYMENTOPTIONS_VALUE + " REAL, "
                + IColumns.PAYMENTOPTIONS_PRIMARY + " INTEGER, "
                + IColumns.PAYMENTOPTIONS_VALIDITY + " INTEGER, "
                + IColumns.PAYMENTOPTIONS_EXCLUSIVITY + " INTEGER, "
                + IColumns.PAYMENTOPTIONS_EXPIRY_DATE + " TEXT, "
                + IColumns.PAYMENTOPTIONS_CURRENCY + " TEXT, "
                + IColumns.PAYMENTOPTIONS_INVALID_EXPLANATION + " TEXT, "
                + IColumns.PAYMENTOPTIONS_CONFIRMATION_MESSAGE + " TEXT, "
                + IColumns.PAYMENTOPTIONS_FOR_ITEMS + " TEXT, "
                + IColumns.PAYMENTOPTIONS_FOR_LICENSES + " TEXT, "
                + IColumns.PAYMENTOPTIONS_PAYMENT_TYPE + " INTEGER, "
                + IColumns.PAYMENTOPTIONS_ORDER + " INTEGER, "
                + IColumns.PAYMENTOPTIONS_PRESELECTED + " INTEGER, "
                + "eTag" + " TEXT, "
                + "updatedTimeStamp" + " INTEGER ); ";

        db.execSQL(sqlCreate);
        return true;
    }

    @Override
    public String getTableName() {
        return TAG;
    }

    @Override
    public void createIndexes(SQLiteDatabase db) {
        // These statements have no IF NOT EXISTS, so they must run once, after createTables. A
        // second run throws SQLException because the index names already exist.
        db.execSQL("CREATE INDEX idx_" + getTableName() + "_updatedTimeStamp ON " + getTableName()
                + "(" + "updatedTimeStamp" + ");");
        db.execSQL("CREATE INDEX idx_" + getTableName() + "_eTag ON " + getTableName()
                + "(" + "eTag" + ");");
    }

    @Override
    public void addMatcherUri(UriMatcher matcher) {

        // The plural list URI has its own first segment, tblPaymentOptionss, so it never competes
        // with the single-table patterns.
        matcher.addURI("com.dalbevio.cache", "tblPaymentOptionss/",
                PAYMENTOPTIONS_LIST);

        matcher.addURI("com.dalbevio.cache", "tblPaymentOptions/expired",
                PAYMENTOPTIONS_EXPIRED);

        // local types
        matcher.addURI("com.dalbevio.cache", "tblPaymentOptions/info",
                PAYMENTOPTIONS_INFO);
        matcher.addURI("com.dalbevio.cache", "tblPaymentOptions/sql/raw",
                PAYMENTOPTIONS_SQLRAW);

        matcher.addURI("com.dalbevio.cache", "tblPaymentOptions/sql/truncate",
                PAYMENTOPTIONS_TRUNCATE);
        matcher.addURI("com.dalbevio.cache", "tblPaymentOptions/sql/flush",
                PAYMENTOPTIONS_FLUSH);
        // The * wildcard is added last because UriMatcher tries sibling patterns in registration
        // order. This lets info, expired and sql reach their own codes before anything falls
        // through to the id case.
        matcher.addURI("com.dalbevio.cache", "tblPaymentOptions/*",
                PAYMENTOPTIONS_ID);
    }

    @Override
    public boolean dropTables(SQLiteDatabase db) {
        String sqlDrop = "";
        // The statement has no IF EXISTS, so dropping an absent table throws SQLException.
        sqlDrop = "drop table " + getTableName() + ";";
        db.execSQL("" + sqlDrop);
        return true;
    }
}
