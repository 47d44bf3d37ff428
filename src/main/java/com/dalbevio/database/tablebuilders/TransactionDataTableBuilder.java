/*
 * Defines the SQLite table of transaction rows behind the cache content provider, and routes
 * provider calls for it by integer match code. The constructor registers this table's URI paths on
 * the shared UriMatcher. The provider then passes each matched code to supportsMatch, getType,
 * query, insert, update or delete. Single-row calls take the row id from the second path segment.
 * Listing calls join transactions to license items and item titles. createTables, createIndexes
 * and dropTables manage the schema.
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

import java.util.Date;

/**
 * Each match code below is also registered in addMatcherUri, and the same code must be handled
 * consistently in the switch of every provider method.
 */
public class TransactionDataTableBuilder extends DataTableBuilder {
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblTransaction";
    public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblTransactions";
    private static final String TAG = "tblTransaction";
    private static final int TRANSACTION_EXPIRED = 31005;
    private static final int TRANSACTION_FLUSH = 31007;
    private static final int TRANSACTION_ID = 31002;
    private static final int TRANSACTION_INFO = 31001;
    private static final int TRANSACTION_LIST = 31003;
    private static final int TRANSACTION_SQLRAW = 31004;
    private static final int TRANSACTION_TRUNCATE = 31006;
    public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblTransaction");
    public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblTransactions");
    public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblTransaction/info");
    public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblTransaction/sql/raw");
    public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblTransaction/sql/truncate");
    public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblTransaction/sql/flush");

    public interface IColumns extends IBaseColumns {
        public static final String TRANSACTION_CREDIT_CARD_AMOUNT = "credit_card_amount";
        public static final String TRANSACTION_CURRENCY = "currency";
        public static final String TRANSACTION_DATE = "date";
        public static final String TRANSACTION_GROSS_AMOUNT = "gross_amount";
        public static final String TRANSACTION_ID = "_id";
        public static final String TRANSACTION_LAST_DIGITS = "last_digits";
        public static final String TRANSACTION_NET_AMOUNT = "net_amount";
        public static final String TRANSACTION_ORDER_NUMBER = "order_number";
        public static final String TRANSACTION_STATUS = "status";
        public static final String TRANSACTION_TERRITORY = "territory";
        public static final String TRANSACTION_TITLE = "title";
        public static final String TRANSACTION_USER_LICENSE_ID = "user_license_id";
        public static final String TRANSACTION_VOUCHER_AMOUNT = "voucher_amount";
    }

    /**
     * Registering here means every new builder adds its paths to the matcher it is given, so the
     * provider's matcher knows these routes as soon as the builder exists.
     */
    public TransactionDataTableBuilder(UriMatcher _uriMatcher, Context _context) {
        super(_uriMatcher, _context);
        addMatcherUri(_uriMatcher);
    }

    public int getTableVersion() {
        return 1;
    }

    /**
     * Accepts exactly the seven codes this class registers, so a provider can ask each builder in
     * turn which one owns a matched URI.
     */
    public boolean supportsMatch(int _match) {
        switch (_match) {
            case TRANSACTION_INFO:
                return true;
            case TRANSACTION_ID:
                return true;
            case TRANSACTION_LIST:
                return true;
            case TRANSACTION_SQLRAW:
                return true;
            case TRANSACTION_EXPIRED:
                return true;
            case TRANSACTION_TRUNCATE:
                return true;
            case TRANSACTION_FLUSH:
                return true;
            default:
                return false;
        }
    }

    /**
     * Single-row routes report the item MIME type and the rest report the dir type; codes without
     * a case fall through to null.
     */
    public String getType(int _match) {
        switch (_match) {
            case TRANSACTION_INFO:
                return "vnd.android.cursor.dir/vnd.dalbevio.cache/tblTransactions";
            case TRANSACTION_ID:
                return "vnd.android.cursor.item/vnd.dalbevio.cache/tblTransaction";
            case TRANSACTION_LIST:
                return "vnd.android.cursor.dir/vnd.dalbevio.cache/tblTransactions";
            case TRANSACTION_SQLRAW:
                return "vnd.android.cursor.dir/vnd.dalbevio.cache/tblTransactions";
            case TRANSACTION_EXPIRED:
                return "vnd.android.cursor.dir/vnd.dalbevio.cache/tblTransactions";
            default:
                return null;
        }
    }

    /**
     * Only three routes delete anything, so any other code returns 0 without touching the
     * database.
     */
    public int delete(SQLiteDatabase _db, int _match, Uri _uri, String _where, String[] _whereArgs) throws SQLException {
        int iReturn = 0;
        switch (_match) {
            case TRANSACTION_ID:
                String whereid_Text = "_id = " + DatabaseUtils.sqlEscapeString(_uri.getPathSegments().get(1));
                if (_where != null) {
                    // A caller filter is wrapped in parentheses, so an OR inside it cannot escape
                    // the id restriction; for example, status = ? becomes _id = '42' and (status =
                    // ?).
                    whereid_Text = new StringBuilder(String.valueOf(whereid_Text)).append(" and (").append(_where).append(")").toString();
                }
                iReturn = _db.delete(getTableName(), whereid_Text, _whereArgs);
                break;
            case TRANSACTION_TRUNCATE:
                // A where clause that is always true still removes every row, and unlike a null
                // clause it makes delete return the number of rows removed.
                iReturn = _db.delete(getTableName(), " 1 = 1 ", null);
                break;
            case TRANSACTION_FLUSH:
                iReturn = _db.delete(getTableName(), " 1 = 1 ", null);
                break;
        }
        return iReturn;
    }

    /**
     * Returns a row URI only when a row was written; every other code, and a failed write, gives
     * null.
     */
    public Uri insert(SQLiteDatabase _db, int _match, Uri _uri, ContentValues _values) throws SQLException {
        Uri uReturn = null;
        long id = 0;
        switch (_match) {
            case TRANSACTION_ID:
                String whereid_Text = _uri.getPathSegments().get(1);
                // The id from the path fills _id only when it is non-empty and the values carry no
                // _id of their own, so an explicit _id in the values always wins over the URI.
                if (!(whereid_Text == null || whereid_Text.length() <= 0 || _values.containsKey("_id"))) {
                    _values.put("_id", whereid_Text);
                }
                // Stamps the row with the current epoch milliseconds unless the caller supplied a
                // time, keeping the indexed updatedTimeStamp column filled on every write through
                // this route.
                if (!_values.containsKey("updatedTimeStamp")) {
                    _values.put("updatedTimeStamp", Long.valueOf(new Date().getTime()));
                }
                // replace inserts or overwrites the row with the same primary key, so a repeated
                // insert of id 42 updates it in place. It returns -1 on failure, and the id > 0
                // check below turns that into a null result.
                id = _db.replace(getTableName(), null, _values);
                break;
        }
        if (id > 0) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
        return uReturn;
    }

    /**
     * Every cursor returned here is bound to CONTENT_URI, so a change notified on that URI tells
     * any open cursor to refresh, whichever route produced it.
     */
    public Cursor query(SQLiteDatabase _db, int _match, Context _context, Uri _uri, String[] _projection, String _selection, String[] _selectionArgs, String _sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getTableName());
        String whereid_Text;
        switch (_match) {
            case TRANSACTION_INFO:
                // On the info route the selection argument holds a complete SQL statement rather
                // than a WHERE fragment, and it runs as given.
                cursor = _db.rawQuery(_selection, _selectionArgs);
                cursor.setNotificationUri(_context.getContentResolver(), CONTENT_URI);
                break;
            case TRANSACTION_ID:
                whereid_Text = "_id = " + DatabaseUtils.sqlEscapeString(_uri.getPathSegments().get(1));
                if (_selection != null) {
                    whereid_Text = new StringBuilder(String.valueOf(whereid_Text)).append(" and (").append(_selection).append(")").toString();
                }
                cursor = builder.query(_db, _projection, whereid_Text, _selectionArgs, null, null, _sortOrder);
                cursor.setNotificationUri(_context.getContentResolver(), CONTENT_URI);
                break;
            case TRANSACTION_LIST:
                // The listing route skips the query builder and uses the hand-built join below.
                cursor = cursorTransactionList(_db, _selection, _selectionArgs, _sortOrder);
                cursor.setNotificationUri(_context.getContentResolver(), CONTENT_URI);
                break;
            case TRANSACTION_SQLRAW:
                cursor = _db.rawQuery(_selection, _selectionArgs);
                cursor.setNotificationUri(_context.getContentResolver(), CONTENT_URI);
                break;
        }
        return cursor;
    }

    /**
     * Inner joins mean a transaction appears only if its user_license_id matches a row in
     * tblUserLicenseItems and that item exists in tblItems. A license linked to several items
     * yields one row per item.
     */
    private Cursor cursorTransactionList(SQLiteDatabase _db, String _selection, String[] _selectionArgs, String _sortOrder) {
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("select ");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + "._id,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".credit_card_amount,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".currency,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".date,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".eTag,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".gross_amount,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".last_digits, ");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".net_amount,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".order_number,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".status,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".territory,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".title,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".updatedTimeStamp,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".user_license_id,");
        sbSql.append(" " + TransactionDataTableBuilder.TAG + ".voucher_amount,");
        // Both this table and tblItems supply a title column, and the item title is the last
        // column selected.
        sbSql.append(" tblUserLicenseItems.itemID,");
        sbSql.append(" tblItems.title");

        sbSql.append(" from " + TransactionDataTableBuilder.TAG + " ");

        // Links each transaction to its license's items through user_license_id and userLicenseID,
        // then to the item row through itemID.
        sbSql.append(" join tblUserLicenseItems on tblUserLicenseItems.userLicenseID = " + TransactionDataTableBuilder.TAG + ".user_license_id");
        sbSql.append(" join tblItems on tblItems.itemID = tblUserLicenseItems.itemID");
        return _db.rawQuery(sbSql.toString(), _selectionArgs);
    }

    /**
     * Only the single-row route updates, and it uses the same id-plus-filter clause as delete, so
     * a caller's where clause can only narrow the update to row 42, never widen it.
     */
    public int update(SQLiteDatabase _db, int _match, Uri _uri, ContentValues _values, String _where, String[] _whereArgs) {
        int iReturn = 0;
        switch (_match) {
            case TRANSACTION_ID:
                String whereId_Text = "_id = " + DatabaseUtils.sqlEscapeString(_uri.getPathSegments().get(1));
                if (_where != null) {
                    whereId_Text = new StringBuilder(String.valueOf(whereId_Text)).append(" and (").append(_where).append(")").toString();
                }
                iReturn = _db.update(getTableName(), _values, whereId_Text, _whereArgs);
                break;
        }
        return iReturn;
    }

    /**
     * IF NOT EXISTS lets this run on every database open without failing when the table is already
     * there. _id is an INTEGER PRIMARY KEY, so it is the SQLite rowid that replace returns.
     */
    public boolean createTables(SQLiteDatabase _db) {
        String builder = "CREATE TABLE IF NOT EXISTS " + getTableName();
        _db.execSQL(builder + " ( _id INTEGER PRIMARY KEY,date TEXT,last_digits TEXT,user_license_id INTEGER,status TEXT,order_number TEXT,voucher_amount REAL,credit_card_amount REAL,territory TEXT,net_amount REAL,gross_amount REAL,currency TEXT,title TEXT,eTag TEXT, updatedTimeStamp INTEGER ); ");
        return true;
    }

    public String getTableName() {
        return TAG;
    }

    /**
     * Indexes the two columns that are looked up besides the id: the write timestamp and eTag.
     */
    public void createIndexes(SQLiteDatabase _db) {
        _db.execSQL("CREATE INDEX idx_" + getTableName() + "_updatedTimeStamp ON " + getTableName() + "(updatedTimeStamp);");
        _db.execSQL("CREATE INDEX idx_" + getTableName() + "_eTag ON " + getTableName() + "(eTag);");
    }

    public void addMatcherUri(UriMatcher _uriMatcher) {
        _uriMatcher.addURI("com.dalbevio.cache", "tblTransactions/", TRANSACTION_LIST);
        _uriMatcher.addURI("com.dalbevio.cache", "tblTransaction/expired", TRANSACTION_EXPIRED);
        _uriMatcher.addURI("com.dalbevio.cache", "tblTransaction/info", TRANSACTION_INFO);
        _uriMatcher.addURI("com.dalbevio.cache", "tblTransaction/sql/raw", TRANSACTION_SQLRAW);
        _uriMatcher.addURI("com.dalbevio.cache", "tblTransaction/sql/truncate", TRANSACTION_TRUNCATE);
        _uriMatcher.addURI("com.dalbevio.cache", "tblTransaction/sql/flush", TRANSACTION_FLUSH);
        _uriMatcher.addURI("com.dalbevio.cache", "tblTransaction/*", TRANSACTION_ID);
    }

    /**
     * Unlike creation, the drop has no IF EXISTS, so it expects the table to be present.
     */
    public boolean dropTables(SQLiteDatabase _db) {
        _db.execSQL("" + ("drop table " + getTableName() + ";"));
        return true;
    }
}
