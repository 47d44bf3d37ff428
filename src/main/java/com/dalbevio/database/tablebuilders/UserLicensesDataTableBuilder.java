/*
 * Maps content URIs for the user-licenses table onto SQLite reads and writes for a content
 * provider. The constructor registers this table's URI patterns on the shared UriMatcher. The
 * provider then hands each matched code to supportsMatch, getType, query, insert, update or
 * delete, and each of those switches on the code. Queries join tblUserLicenses with
 * tblUserLicenseItems and return raw cursors tied to CONTENT_URI for change notification.
 * createTables and createIndexes build the schema, and the parental-controls section turns the
 * allowed certificate IDs for the configured group into an IN clause on tblItems.certificate.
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
import com.dalbevio.database.SqliteCatalogProvider;
import com.dalbevio.database.interfaces.IBaseColumns;
import com.dalbevio.engine.datatypes.ParentalControlCertificate;
import com.dalbevio.engine.interfaces.datatypes.IMutableParentalControlCertificate;
import com.dalbevio.engine.interfaces.datatypes.IParentalControlCertificate;
import com.dalbevio.gateway.configuration.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data table builder for the tblUserLicenses table
 */
public class UserLicensesDataTableBuilder extends DataTableBuilder {

    /**
     * The MIME type of a directory of items
     */
    public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblUserLicensess";
    /**
     * The MIME type of a single item
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblUserLicenses";
    /**
     * Base URI for single rows: insert appends the new row id to it, and every cursor from query
     * registers it as its notification URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblUserLicenses");
    /**
     * The plural path resolves to USER_LICENSES_LIST, which query serves exactly like
     * USER_LICENSES.
     */
    public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblUserLicensess");
    public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblUserLicenses/info");
    /**
     * Queries on this path run the selection argument as a complete SQL statement rather than as a
     * WHERE fragment.
     */
    public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblUserLicenses/sql/raw");
    /**
     * Truncate and flush both resolve to the same delete of every row.
     */
    public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblUserLicenses/sql/truncate");
    public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblUserLicenses/sql/flush");
    private static final String TAG = "tblUserLicenses";
    /**
     * All match codes are offsets from this base, and each must differ from every other code on
     * the shared UriMatcher, because routing compares codes by equality.
     */
    private static final int USER_LICENSES = 29000;
    private static final int USER_LICENSES_EXPIRED = USER_LICENSES + 5;
    private static final int USER_LICENSES_INFO = USER_LICENSES + 1;
    private static final int USER_LICENSES_ID = USER_LICENSES + 2;
    private static final int USER_LICENSES_LIST = USER_LICENSES + 3;
    private static final int USER_LICENSES_SQLRAW = USER_LICENSES + 4;
    private static final int USER_LICENSES_TRUNCATE = USER_LICENSES + 6;
    private static final int USER_LICENSES_FLUSH = USER_LICENSES + 7;

    /**
     * Registering in the constructor means the matcher resolves these paths as soon as the builder
     * exists, with no separate setup call.
     */
    public UserLicensesDataTableBuilder(UriMatcher uriMatcher, Context context) {
        super(uriMatcher, context);
        this.addMatcherUri(uriMatcher);
    }

    @Override
    public int getTableVersion() {
        return 1;
    }

    @Override
    public boolean supportsMatch(int match) {
        // Every code registered in addMatcherUri is claimed here, so the provider routes all of
        // this table's paths to this builder.
        return match == USER_LICENSES_INFO || match == USER_LICENSES || match == USER_LICENSES_ID || match == USER_LICENSES_LIST || match == USER_LICENSES_SQLRAW || match == USER_LICENSES_EXPIRED || match == USER_LICENSES_TRUNCATE || match == USER_LICENSES_FLUSH;
    }

    @Override
    public String getType(int match) {
        // USER_LICENSES, TRUNCATE and FLUSH have no case, so getType returns null for them.
        String ret = null;
        switch (match) {
            case USER_LICENSES_INFO:
            case USER_LICENSES_LIST:
            case USER_LICENSES_SQLRAW:
            case USER_LICENSES_EXPIRED:
                ret = CONTENTS_TYPE;
                break;
            case USER_LICENSES_ID:
                ret = CONTENT_TYPE;
                break;
        }
        return ret;
    }

    @Override
    public int delete(SQLiteDatabase db, int match, Uri uri, String where, String[] whereArgs) throws SQLException {
        // Only the id, truncate and flush codes delete; any other code returns 0 without touching
        // the database.
        int affectedRows = 0;
        String whereText;
        switch (match) {
            case USER_LICENSES_ID:
                // The id is the second path segment, so tblUserLicenses/42 yields "_id = 42". The
                // "#" pattern guarantees that segment is digits.
                whereText = IColumns.USER_LICENSE_ID + " = " + uri.getPathSegments().get(1);
                if (where != null) {
                    // The caller's clause is parenthesised so an OR inside it cannot widen the
                    // delete beyond the chosen id.
                    whereText = whereText + " and (" + where + ")";

                }
                affectedRows = db.delete(getTableName(), whereText, whereArgs);
                break;
            case USER_LICENSES_TRUNCATE:
                // An always-true clause removes every row and still lets delete report how many
                // rows it removed.
                affectedRows = db.delete(getTableName(), " 1 = 1 ", null);
                break;
            case USER_LICENSES_FLUSH:
                affectedRows = db.delete(getTableName(), " 1 = 1 ", null);
                break;
        }
        return affectedRows;
    }

    @Override
    public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues initialValues) throws SQLException {


        // Stays null unless the match is the id code and the write returns a positive row id.
        Uri inserteduri = null;
        long rowId = 0;
        String key = null;
        switch (match) {
            case USER_LICENSES_ID:
                // The id from the path fills _id only when the values carry none, so an explicit
                // _id in the values wins over the URI.
                key = uri.getPathSegments().get(1);
                if (key != null && key.length() > 0) {
                    if (!initialValues.containsKey(IColumns.USER_LICENSE_ID)) {
                        initialValues.put(IColumns.USER_LICENSE_ID, key);
                    }
                }
                // Stamps the write time in epoch milliseconds unless the caller supplied one. Note
                // that this changes the caller's ContentValues object.
                if (!initialValues.containsKey("updatedTimeStamp")) {
                    initialValues.put("updatedTimeStamp", new Date().getTime());
                }
                // replace deletes any existing row with the same _id and inserts the new one
                // instead of failing on the key. It returns -1 on failure, which the check below
                // turns into a null URI.
                rowId = db.replace(getTableName(), null, initialValues);
                break;
        }

        if (rowId > 0) {
            inserteduri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        }
        return inserteduri;

    }

    @Override
    public Cursor query(SQLiteDatabase db, int match, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Codes without a case here, such as USER_LICENSES_EXPIRED, leave the cursor null.
        Cursor cursor = null;
        SQLiteQueryBuilder sqlquery = new SQLiteQueryBuilder();
        sqlquery.setTables(getTableName());
        String whereid_Text;
        switch (match) {
            case USER_LICENSES:
            case USER_LICENSES_LIST:
                cursor = fetchUserLicenses(db, selection, sortOrder);
                cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
                break;

            case USER_LICENSES_INFO:
                // INFO and SQLRAW both execute the caller's selection as a full statement, binding
                // selectionArgs.
                cursor = db.rawQuery(selection, selectionArgs);
                cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
                break;
            case USER_LICENSES_ID:
                // The id is qualified with the table name because the fetch joins a second table.
                whereid_Text = " tblUserLicenses._id = " + uri.getPathSegments().get(1);
                cursor = fetchUserLicenses(db, whereid_Text, sortOrder);
                cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
                break;

            case USER_LICENSES_SQLRAW:
                cursor = db.rawQuery(selection, selectionArgs);
                cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
                break;
        }
        return cursor;
    }

    /**
     * Left joins keep license rows even when item, license, image or access rows are missing.
     * Images are limited to one geometry so that each item adds at most one image row.
     */
    private Cursor fetchUserLicenses_Item_License_Images_AccesedInfo(SQLiteDatabase db, String selection, String orderBy) {
        StringBuilder sbSQLText = new StringBuilder();

        sbSQLText.append("select tblUserLicenses.* , ");
        //items
        sbSQLText.append(" tbluserLicenseItems.*,");
        //licenses
        sbSQLText.append("tblLicenses.*,");
        //items
        sbSQLText.append(" tblItems.itemID,");
        sbSQLText.append(" tblItems.type, tblItems.category, tblItems.title,");
        sbSQLText.append(" tblItems.synopsis, tblItems.mobileSynopsis,");
        sbSQLText.append(" tblItems.certificate, tblItems.videoLanguage,");
        sbSQLText.append(" tblItems.trailerUrl, tblItems.popularity, tblItems.year,");
        sbSQLText.append(" tblItems.runningTime, tblItems.filesize,");

        sbSQLText.append(" (select group_concat(distinct(tblItems.itemID)) from tblUserLicenseItems tgi where tgi.parentItemID = tblItems.itemID) as items,");
        // Null placeholder columns keep a fixed column set for code that reads these names from
        // the cursor.
        sbSQLText.append(" null as cast,");
        sbSQLText.append(" null as directors,");
        sbSQLText.append(" null as buylicenses,");
        sbSQLText.append(" null as rentlicenses,");

        sbSQLText.append(" tblItemItems.childItemID,");

        sbSQLText.append(" tblItemsAccessed.lastAccessedTime,");
        sbSQLText.append("tblImages.url from ");
        sbSQLText.append("tblUserLicenses left join tblUserLicenseItems on tblUserLicenses._id =  tblUserLicenseItems.userLicenseID ");
        sbSQLText.append(" left join tblLicenses on tblUserLicenses.licenseid = tblLicenses._id ");
        sbSQLText.append(" left join tblItems on tbluserLicenseItems.itemID = tblItems.itemID ");
        sbSQLText.append(" left join tblItemItems on tbluserLicenseItems.itemID = tblItemItems.itemID ");
        // Access time is matched on both item and license, so each license sees only its own
        // access record for an item.
        sbSQLText.append(" left join tblItemsAccessed on tbluserLicenseItems.itemID = tblItemsAccessed.itemID and tblUserLicenses._id = tblItemsAccessed.userLicenseId");
        sbSQLText.append(" left join tblImages on tblItems.itemID = tblImages.itemID and geometry='160x198'");
        if (selection != null) {
            sbSQLText.append(" where " + selection);
        }

        // The parental filter is appended only when the clause is non-null and non-empty. With
        // parental controls off it is null and rows pass unfiltered, and it is joined with "where"
        // or "and" depending on whether a selection came first.
        if (getPaternatControlsWhereClause(db, mContext) != null && getPaternatControlsWhereClause(db, mContext) != "") {
            sbSQLText.append(selection == null ? " where " : " and ");
            sbSQLText.append(" " + getPaternatControlsWhereClause(db, mContext));
        }
        return db.rawQuery(sbSQLText.toString(), null);
    }

    /**
     * The inner join drops licenses with no item rows and yields one row per item. For example, a
     * license with three items returns three rows that share _id, each with a different itemID.
     */
    private Cursor fetchUserLicenses(SQLiteDatabase db, String selection, String orderBy) {
        StringBuilder sbSQLText = new StringBuilder();
        sbSQLText.append("select tblUserLicenses._id, ");
        sbSQLText.append(" tblUserLicenses.state, ");
        sbSQLText.append(" tblUserLicenses.data, ");
        sbSQLText.append(" tblUserLicenses.description, ");
        sbSQLText.append(" tblUserLicenses.licenseID, ");
        sbSQLText.append(" tblUserLicenses.sortOrder, ");
        sbSQLText.append(" tblUserLicenses.isInLicense, ");
        sbSQLText.append(" tblUserLicenses.isInItem, ");
        sbSQLText.append(" tblUserLicenses.licenseStatusTime, ");
        sbSQLText.append(" tblUserLicenses.eTag, ");
        sbSQLText.append(" tblUserLicenseItems.[itemID] ");
        sbSQLText.append(" from [tblUserLicenses] ");
        sbSQLText.append(" join [tblUserLicenseItems] on tblUserLicenses.[_id] =  tblUserLicenseItems.[userLicenseID] ");
        if (selection != null) {
            sbSQLText.append(" where " + selection);
        }
        // orderBy is appended verbatim, so it must be valid SQL against the joined tables.
        if (orderBy != null) {
            sbSQLText.append(" order by " + orderBy);
        }
        return db.rawQuery(sbSQLText.toString(), null);

    }


    @Override
    public int update(SQLiteDatabase db, int match, Uri uri, ContentValues cv, String where, String[] whereArgs) {

        // Only the id code updates, composing its WHERE clause the same way delete does, with the
        // caller's clause parenthesised after the id test.
        int affectedRows = 0;
        String whereId_Text;
        switch (match) {
            case USER_LICENSES_ID:
                whereId_Text = IColumns.USER_LICENSE_ID + " = " + uri.getPathSegments().get(1);
                if (where != null) {
                    whereId_Text = whereId_Text + " and (" + where + ")";
                }
                affectedRows = db.update(getTableName(), cv, whereId_Text, whereArgs);
                break;
        }
        return affectedRows;
    }


    @Override
    public boolean createTables(SQLiteDatabase database) {
        // IF NOT EXISTS makes repeated calls harmless. eTag and updatedTimeStamp are spelled
        // literally here and must match the same literals in insert and createIndexes.
        String createSql = "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( "
                + IColumns.USER_LICENSE_ID + "  INTEGER " + " PRIMARY KEY AUTOINCREMENT,"
                + IColumns.STATE + "  INTEGER," + IColumns.DATA + "  TEXT," + IColumns.DESCRIPTION + "  TEXT,"
                + IColumns.LICENSE_ID + "  INTEGER," + IColumns.ORDER + "  INTEGER," + IColumns.IS_IN_LICENSE + "  INTEGER,"
                + IColumns.IS_IN_ITEM + "  INTEGER,"
                + IColumns.LICENSE_STATUS_TIME + "  INTEGER,"
                + "eTag" + " TEXT, " + "updatedTimeStamp" + " INTEGER ); ";
        database.execSQL(createSql);

        // Always returns true, because a failing statement throws from execSQL instead.
        return true;
    }


    @Override
    public String getTableName() {
        return "tblUserLicenses";
    }

    /**
     * Build up all the indexes needed for this table
     *
     * @param database the database to create the indexes in
     */
    @Override
    public void createIndexes(SQLiteDatabase database) {
        // These statements lack IF NOT EXISTS, so this must run after createTables and only while
        // the indexes are absent, or execSQL throws.
        String createSqlState = "CREATE INDEX idx_" + getTableName() + "_state ON " + getTableName() + "(" + IColumns.STATE + ");";
        String createSqlTimeStamp = "CREATE INDEX idx_" + getTableName() + "_updatedTimeStamp ON " + getTableName() + "(" + "updatedTimeStamp" + ");";
        String createSqlETag = "CREATE INDEX idx_" + getTableName() + "_eTag ON " + getTableName() + "(" + "eTag" + ");";
        database.execSQL(createSqlState);
        database.execSQL(createSqlTimeStamp);
        database.execSQL(createSqlETag);
    }

    /**
     * Register the URIs needed by this table
     *
     * @param uriMatcher the matcher to register the URIs with
     */
    @Override
    public void addMatcherUri(UriMatcher uriMatcher) {
        // "#" accepts only digits, so the literal paths such as expired and info never fall into
        // the id pattern.
        uriMatcher.addURI("com.dalbevio.cache", "tblUserLicenses" + "/#", USER_LICENSES_ID);
        uriMatcher.addURI("com.dalbevio.cache", "tblUserLicenses" + "/", USER_LICENSES);
        // The trailing "s" forms the plural path that CONTENTS_URI names.
        uriMatcher.addURI("com.dalbevio.cache", "tblUserLicenses" + "s/", USER_LICENSES_LIST);
        uriMatcher.addURI("com.dalbevio.cache", "tblUserLicenses" + "/expired", USER_LICENSES_EXPIRED);
        uriMatcher.addURI("com.dalbevio.cache", "tblUserLicenses" + "/info", USER_LICENSES_INFO);
        uriMatcher.addURI("com.dalbevio.cache", "tblUserLicenses" + "/sql/raw", USER_LICENSES_SQLRAW);
        uriMatcher.addURI("com.dalbevio.cache", "tblUserLicenses" + "/sql/truncate", USER_LICENSES_TRUNCATE);
        uriMatcher.addURI("com.dalbevio.cache", "tblUserLicenses" + "/sql/flush", USER_LICENSES_FLUSH);
    }

    /**
     * utility function to drop this table
     *
     * @param database the database to drop the table from
     */
    @Override
    public boolean dropTables(SQLiteDatabase database) {
        // Without IF EXISTS this throws when the table is missing. SQLite drops the table's
        // indexes along with it.
        String dropSql = "drop table " + getTableName() + ";";
        database.execSQL("" + dropSql);
        return true;
    }

    /*
     Begin Paternal Controls
     */
    private List<IParentalControlCertificate> getAllowedCertificatesForCertificateGroupId(SQLiteDatabase database, Context context, String certificateGroupID) {
        // Returns null when no certificate group is configured in preferences, and an empty list
        // when controls are on but the group has no rows. The switch is the stored preference, not
        // the certificateGroupID argument.
        List<IParentalControlCertificate> ret = null;

        boolean isParentalControlsEnabled = (PreferenceUtils.getParentalControlsCertificateGroupId(context) != null) ? true : false;

        if (isParentalControlsEnabled) {
            ret = new ArrayList<IParentalControlCertificate>();
            // The group id becomes a path segment under CONTENT_PCL, and the rows are read through
            // the provider singleton.
            Uri contentUri = Uri.withAppendedPath(SqliteCatalogProvider.CONTENT_PCL, certificateGroupID);
            IMutableParentalControlCertificate parentalControlCertificate;

            Cursor cursor = SqliteCatalogProvider.getInstance(context).query(contentUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // A fresh certificate object is built for each row, so every list entry is
                        // a separate object.
                        parentalControlCertificate = new ParentalControlCertificate();
                        ret.add(parentalControlCertificate.buildFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                // The cursor is closed only after every row has been copied into the list.
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Keeps the null versus empty distinction of the certificate list and maps each certificate to
     * its id string.
     */
    public List<String> getAllowedCertificatesForCertificateGroupIdAsStrings(SQLiteDatabase database, Context context, String certificateGroupID) {
        List<String> ret = null;
        List<IParentalControlCertificate> list = getAllowedCertificatesForCertificateGroupId(database, context, certificateGroupID);
        if (list != null) {
            ret = new ArrayList<String>();
            String certificateId;
            for (IParentalControlCertificate parentalControlCertificate : list) {
                certificateId = parentalControlCertificate.getCertificateId();
                ret.add(certificateId);
            }
        }
        return ret;
    }

    /**
     * For allowed ids U and PG this yields [tblItems].[certificate] in ("U","PG"). It returns null
     * both when controls are off and when the allowed list is empty, so an empty list applies no
     * filter rather than hiding everything. SQLite reads a double-quoted token as a column name if
     * one matches, and otherwise as a string.
     */
    private String getPaternatControlsWhereClause(SQLiteDatabase database, Context context) {
        String sql = null;
        String certificateGroupID = PreferenceUtils.getParentalControlsCertificateGroupId(context);
        List<String> validCert = getAllowedCertificatesForCertificateGroupIdAsStrings(database, context, certificateGroupID);
        if (validCert != null) {
            if (validCert.size() > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("[tblItems].[certificate] in (");
                for (int i = 0; i < validCert.size(); i++) {
                    sb.append("\"" + validCert.get(i) + "\"");
                    if (i < validCert.size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append(")");
                sql = sb.toString();
            }
        }
        return sql;
    }
            /*
             End Paternal Controls
             */

    /**
     * Columns from the user licenses table that other tables can use to reference data.
     */
    public interface IColumns extends IBaseColumns {
        /**
         * These names are used both to build the schema in createTables and to compose WHERE
         * clauses in delete and update.
         */
        public static final String USER_LICENSE_ID = "_id";
        public static final String STATE = "state";
        public static final String DATA = "data";
        public static final String DESCRIPTION = "description";
        public static final String LICENSE_ID = "licenseID";
        /**
         * The column is named sortOrder; only the constant is called ORDER.
         */
        public static final String ORDER = "sortOrder";
        public static final String IS_IN_LICENSE = "isInLicense";
        public static final String IS_IN_ITEM = "isInItem";
        public static final String LICENSE_STATUS_TIME = "licenseStatusTime";
    }
}
