/*
 * Maps content URIs under the com.dalbevio.cache authority onto the SQLite table tblFileDevices,
 * whose rows pair a fileID with a deviceID and carry eTag and updatedTimeStamp columns.
 * Construction adds eight URI patterns, with match codes in the 7000 range, to a UriMatcher the
 * caller shares. Callers pass the matched code back into getType, query, insert, update or delete,
 * each of which switches on it to pick a statement. createTables, createIndexes and dropTables
 * manage the schema.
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
import android.provider.BaseColumns;

import com.dalbevio.database.DataTableBuilder;
import com.dalbevio.database.interfaces.IBaseColumns;

import java.util.Date;

public class FileDevicesDataTableBuilder extends DataTableBuilder
{

    /**
     * getType gives this type for a single-row URI and CONTENTS_TYPE for the list, info, raw and
     * expired URIs.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblFileDevices";
    public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblFileDevicess";

    public interface IColumns extends IBaseColumns
    {

        public static final String FILE_ID = "fileID";
        public static final String DEVICE_ID = "deviceID";

    }

    private static final String TAG = "tblFileDevices";

    /**
     * The 7000 range keeps these codes apart from those of other builders registered on the same
     * matcher.
     */
    private static final int FILE_DEVICES = 7000;
    private static final int FILE_DEVICES_INFO = 7001;
    private static final int FILE_DEVICES_ID = 7002;
    private static final int FILE_DEVICES_LIST = 7003;

    private static final int FILE_DEVICES_SQLRAW = 7004;
    private static final int FILE_DEVICES_EXPIRED = 7005;
    private static final int FILE_DEVICES_TRUNCATE = 7006;
    private static final int FILE_DEVICES_FLUSH = 7007;

    public static final Uri CONTENT_URI = Uri.parse( "content://com.dalbevio.cache/tblFileDevices" );
    public static final Uri CONTENTS_URI = Uri.parse( "content://com.dalbevio.cache/tblFileDevicess" );
    public static final Uri INFO_URI = Uri.parse( "content://com.dalbevio.cache/tblFileDevices/info" );
    public static final Uri SQLRAW_URI = Uri.parse( "content://com.dalbevio.cache/tblFileDevices/sql/raw" );
    public static final Uri CONTENT_TRUNCATE = Uri.parse( "content://com.dalbevio.cache/tblFileDevices/sql/truncate" );
    public static final Uri CONTENT_FLUSH = Uri.parse( "content://com.dalbevio.cache/tblFileDevices/sql/flush" );

    public FileDevicesDataTableBuilder( UriMatcher uriMatcher, Context context )
    {
        // Patterns are added only after the parent is set up, so the passed-in matcher knows this
        // table's URIs as soon as the constructor returns.
        super( uriMatcher, context );
        addMatcherUri( uriMatcher );
    }

    @Override
    public int getTableVersion()
    {
        return 1;
    }

    @Override
    public boolean supportsMatch( int match )
    {
        // Accepts exactly the codes added in addMatcherUri; 6002, for example, returns false.
        return ( ( match == FILE_DEVICES_INFO ) || ( match == FILE_DEVICES ) || ( match == FILE_DEVICES_ID ) || ( match == FILE_DEVICES_LIST ) || ( match == FILE_DEVICES_SQLRAW ) || ( match == FILE_DEVICES_EXPIRED )
                || ( match == FILE_DEVICES_TRUNCATE ) || ( match == FILE_DEVICES_FLUSH ) ? true : false );
    }

    @Override
    public String getType( int match )
    {
        String resultString = null;
        // FILE_DEVICES, TRUNCATE and FLUSH fall outside every case and so yield null.
        switch ( match )
        {
            case FILE_DEVICES_ID:
                resultString = CONTENT_TYPE;
                break;
            case FILE_DEVICES_INFO:
            case FILE_DEVICES_LIST:
            case FILE_DEVICES_SQLRAW:
            case FILE_DEVICES_EXPIRED:
                resultString = CONTENTS_TYPE;
                break;
        }
        return resultString;
    }

    @Override
    public int delete( SQLiteDatabase db, int match, Uri uri, String selection, String[] selectionArgs ) throws SQLException
    {
        int count = 0;
        switch ( match )
        {
            case FILE_DEVICES_ID:
                String whereid_Text = BaseColumns._ID + " = " + uri.getPathSegments().get( 1 );
                if ( selection != null )
                {
                    whereid_Text += " and (" + selection + ")";
                }
                count = db.delete( getTableName(), whereid_Text, selectionArgs );
                break;
            // Every row is removed by the always-true clause and the removed count is returned;
            // execution runs on into the shared break, while SQLRAW alone returns 0.
            case FILE_DEVICES_TRUNCATE:
            case FILE_DEVICES_FLUSH:
                count = db.delete( getTableName(), " 1 = 1 ", null );
            case FILE_DEVICES_SQLRAW:
                break;
        }
        return count;
    }

    @Override
    public Uri insert( SQLiteDatabase db, int match, Uri uri, ContentValues contentvalues )
            throws SQLException
    {
        long rowID = 0;
        Uri insertedURI = null;
        switch ( match )
        {
            case FILE_DEVICES_ID:
                // Inserts happen only for the single-row URI; other codes keep rowID at 0 and
                // return null. The numeric segment is stored as _id unless the caller set one, and
                // the caller's ContentValues is modified directly.
                String whereid_Text = uri.getPathSegments().get( 1 );

                if ( ( whereid_Text != null ) && ( whereid_Text.length() > 0 ) )
                {
                    if ( !contentvalues.containsKey( BaseColumns._ID ) )
                        contentvalues.put( BaseColumns._ID, whereid_Text );
                }
                // If absent, updatedTimeStamp is set to the current epoch time in milliseconds.
                if ( !contentvalues.containsKey( "updatedTimeStamp" ) )
                {
                    contentvalues.put( "updatedTimeStamp", ( new Date() ).getTime() );
                }

                // An existing row with the same _id is replaced, so inserting twice on
                // /tblFileDevices/9 leaves one row 9 holding the later values; a failed insert
                // returns -1 and so gives a null URI.
                rowID = db.replace( getTableName(), null, contentvalues );

                break;
        }

        if ( rowID > 0 )
        {
            insertedURI = ContentUris.withAppendedId( CONTENT_URI, rowID );
        }
        return insertedURI;
    }

    @Override
    public Cursor query( SQLiteDatabase db, int match, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        Cursor cursor = null;
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables( getTableName() );

        switch ( match )
        {
            case FILE_DEVICES:
            case FILE_DEVICES_LIST:
                cursor = sqlBuilder.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                // Cursors watch the table-wide CONTENT_URI rather than the row URI.
                cursor.setNotificationUri( context.getContentResolver(), CONTENT_URI );
                break;
            case FILE_DEVICES_INFO:
                // selection is run as a complete SQL statement, with selectionArgs bound to its
                // placeholders; SQLRAW does the same.
                cursor = db.rawQuery( selection, selectionArgs );
                cursor.setNotificationUri( context.getContentResolver(), CONTENT_URI );
                break;

            case FILE_DEVICES_ID:
                String whereid_Text = BaseColumns._ID + " = " + uri.getPathSegments().get( 1 );
                if ( selection != null )
                {
                    whereid_Text += " and (" + selection + ")";
                }
                cursor = sqlBuilder.query( db, projection, whereid_Text, selectionArgs, null, null, sortOrder );
                cursor.setNotificationUri( context.getContentResolver(), CONTENT_URI );
                break;

            case FILE_DEVICES_SQLRAW:
                cursor = db.rawQuery( selection, selectionArgs );
                cursor.setNotificationUri( context.getContentResolver(), CONTENT_URI );
                break;
            // Nothing is queried for this URI, so the cursor stays null, as it does for TRUNCATE,
            // FLUSH and unknown codes.
            case FILE_DEVICES_EXPIRED:
                break;
        }
        return cursor;
    }

    @Override
    public int update( SQLiteDatabase db, int match, Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs )
    {
        int count = 0;
        switch ( match )
        {
            // The where clause is built as in delete; codes other than the single-row one change
            // nothing and return 0.
            case FILE_DEVICES_ID:
                String whereId_Text = BaseColumns._ID + " = " + uri.getPathSegments().get( 1 );
                if ( selection != null )
                {
                    whereId_Text += " and (" + selection + ")";
                }
                count = db.update( getTableName(), contentvalues, whereId_Text, selectionArgs );
                break;

        }
        return count;
    }

    @Override
    public boolean createTables( SQLiteDatabase db )
    {
        String tempCreateSQL = "CREATE TABLE IF NOT EXISTS " + getTableName();
        // IF NOT EXISTS keeps this from failing when the table is already present, and
        // AUTOINCREMENT stops _id values of deleted rows from being reused.
        tempCreateSQL += " ( _id  INTEGER  PRIMARY KEY AUTOINCREMENT,eTag TEXT, fileID INTEGER, deviceID INTEGER, updatedTimeStamp INTEGER ); ";
        db.execSQL( tempCreateSQL );

        return true;
    }

    @Override
    public String getTableName()
    {
        return TAG;
    }

    @Override
    public void createIndexes( SQLiteDatabase db )
    {

        // Each CREATE INDEX throws if its index already exists, so this runs once, after
        // createTables; fileID and deviceID each get their own index.
        db.execSQL( "CREATE INDEX idx_" + getTableName() + "_fileID ON " + getTableName() + "(fileID);" );
        db.execSQL( "CREATE INDEX idx_" + getTableName() + "_deviceID ON " + getTableName() + "(deviceID);" );
        db.execSQL( "CREATE INDEX idx_" + getTableName() + "_updatedTimeStamp ON " + getTableName() + "(updatedTimeStamp);" );
        db.execSQL( "CREATE INDEX idx_" + getTableName() + "_eTag ON " + getTableName() + "(eTag);" );

    }

    @Override
    public void addMatcherUri( UriMatcher uriMatcher )
    {
        // Only numeric segments match #, so named paths like info or sql/raw resolve to their own
        // codes.
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileDevices/#", FILE_DEVICES_ID );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileDevices/", FILE_DEVICES );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileDevicess/", FILE_DEVICES_LIST );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileDevices/expired", FILE_DEVICES_EXPIRED );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileDevices/info", FILE_DEVICES_INFO );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileDevices/sql/raw", FILE_DEVICES_SQLRAW );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileDevices/sql/truncate", FILE_DEVICES_TRUNCATE );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileDevices/sql/flush", FILE_DEVICES_FLUSH );

    }

    @Override
    public boolean dropTables( SQLiteDatabase db )
    {
        // Throws an SQLException when the table is missing, as there is no IF EXISTS; true is
        // returned only after a successful drop.
        String tempSQLQuery = "drop table " + getTableName() + ";";
        db.execSQL( tempSQLQuery );

        return true;
    }

}
