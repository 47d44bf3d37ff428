/*
 * Maps content URIs under the com.dalbevio.cache authority onto the SQLite table
 * tblFileAttributes, which holds a name and attributeValue per fileID along with eTag and
 * updatedTimeStamp columns. The constructor registers eight URI patterns on a caller-supplied
 * UriMatcher, each tied to a match code in the 6000 range. The matched code is then handed back to
 * getType, query, insert, update and delete, which switch on it to choose the SQL to run.
 * createTables and createIndexes build the schema and dropTables removes it.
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

public class FileAttributesDataTableBuilder extends DataTableBuilder
{

    /**
     * Reported by getType for a single-row URI; CONTENTS_TYPE is reported for the list, info, raw
     * and expired URIs.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblFileAttributes";
    public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/tblFileAttributess";

    public interface IColumns extends IBaseColumns
    {

        public static final String FILE_ID = "fileID";
        public static final String FILE_NAME = "name";
        public static final String FILE_ATTRIBUTE_VALUE = "attributeValue";

    }

    private static final String TAG = "tblFileAttributes";

    /**
     * Codes the UriMatcher returns for this table's patterns; they must not collide with codes
     * another builder registers on the same matcher.
     */
    private static final int FILE_ATTRIBUTES = 6000;
    private static final int FILE_ATTRIBUTES_INFO = 6001;
    private static final int FILE_ATTRIBUTES_ID = 6002;
    private static final int FILE_ATTRIBUTES_LIST = 6003;

    private static final int FILE_ATTRIBUTES_SQLRAW = 6004;
    private static final int FILE_ATTRIBUTES_EXPIRED = 6005;
    private static final int FILE_ATTRIBUTES_TRUNCATE = 6006;
    private static final int FILE_ATTRIBUTES_FLUSH = 6007;

    public static final Uri CONTENT_URI = Uri.parse( "content://com.dalbevio.cache/tblFileAttributes" );
    public static final Uri CONTENTS_URI = Uri.parse( "content://com.dalbevio.cache/tblFileAttributess" );
    public static final Uri INFO_URI = Uri.parse( "content://com.dalbevio.cache/tblFileAttributes/info" );
    public static final Uri SQLRAW_URI = Uri.parse( "content://com.dalbevio.cache/tblFileAttributes/sql/raw" );
    public static final Uri CONTENT_TRUNCATE = Uri.parse( "content://com.dalbevio.cache/tblFileAttributes/sql/truncate" );
    public static final Uri CONTENT_FLUSH = Uri.parse( "content://com.dalbevio.cache/tblFileAttributes/sql/flush" );

    public FileAttributesDataTableBuilder( UriMatcher uriMatcher, Context context )
    {
        // The parent is built first, then this table's patterns are added to the caller's matcher,
        // so that matcher recognizes these URIs once construction returns.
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
        // True only for the eight codes registered in addMatcherUri; a code from another range,
        // such as 7002, gives false.
        return ( ( match == FILE_ATTRIBUTES_INFO ) || ( match == FILE_ATTRIBUTES ) || ( match == FILE_ATTRIBUTES_ID ) || ( match == FILE_ATTRIBUTES_LIST ) || ( match == FILE_ATTRIBUTES_SQLRAW ) || ( match == FILE_ATTRIBUTES_EXPIRED )
                || ( match == FILE_ATTRIBUTES_TRUNCATE ) || ( match == FILE_ATTRIBUTES_FLUSH ) ? true : false );
    }

    @Override
    public String getType( int match )
    {
        String resultString = null;
        // FILE_ATTRIBUTES, TRUNCATE and FLUSH have no case here, so getType returns null for them,
        // as for any unknown code.
        switch ( match )
        {
            case FILE_ATTRIBUTES_ID:
                resultString = CONTENT_TYPE;
                break;
            case FILE_ATTRIBUTES_INFO:
            case FILE_ATTRIBUTES_LIST:
            case FILE_ATTRIBUTES_SQLRAW:
            case FILE_ATTRIBUTES_EXPIRED:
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
            case FILE_ATTRIBUTES_ID:
                String whereid_Text = BaseColumns._ID + " = " + uri.getPathSegments().get( 1 );
                if ( selection != null )
                {
                    whereid_Text += " and (" + selection + ")";
                }
                count = db.delete( getTableName(), whereid_Text, selectionArgs );
                break;
            // Both codes remove every row through the always-true clause and return how many went;
            // control then reaches the break shared with SQLRAW, which itself deletes nothing and
            // returns 0.
            case FILE_ATTRIBUTES_TRUNCATE:
            case FILE_ATTRIBUTES_FLUSH:
                count = db.delete( getTableName(), " 1 = 1 ", null );
            case FILE_ATTRIBUTES_SQLRAW:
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
            case FILE_ATTRIBUTES_ID:
                // Only the single-row URI inserts; any other code leaves rowID at 0 and null is
                // returned. The numeric segment becomes _id unless the caller already supplied
                // one, and the caller's ContentValues object is changed in place.
                String whereid_Text = uri.getPathSegments().get( 1 );

                if ( ( whereid_Text != null ) && ( whereid_Text.length() > 0 ) )
                {
                    if ( !contentvalues.containsKey( BaseColumns._ID ) )
                        contentvalues.put( BaseColumns._ID, whereid_Text );
                }
                // A missing updatedTimeStamp is filled with the current time in milliseconds since
                // the epoch.
                if ( !contentvalues.containsKey( "updatedTimeStamp" ) )
                {
                    contentvalues.put( "updatedTimeStamp", ( new Date() ).getTime() );
                }

                // replace inserts, or, when a row with the same _id exists, removes it and inserts
                // the new values, so a second insert on /tblFileAttributes/42 overwrites row 42; a
                // failure yields -1, which the check below turns into null.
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
            case FILE_ATTRIBUTES:
            case FILE_ATTRIBUTES_LIST:
                cursor = sqlBuilder.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                // Every cursor returned here is registered on the base CONTENT_URI, not the row
                // URI, so observers of the whole table are the ones it follows.
                cursor.setNotificationUri( context.getContentResolver(), CONTENT_URI );
                break;
            case FILE_ATTRIBUTES_INFO:
                // Here the selection argument holds a whole SQL statement rather than a where
                // clause, with selectionArgs binding its placeholders; SQLRAW below works the same
                // way.
                cursor = db.rawQuery( selection, selectionArgs );
                cursor.setNotificationUri( context.getContentResolver(), CONTENT_URI );
                break;

            case FILE_ATTRIBUTES_ID:
                String whereid_Text = BaseColumns._ID + " = " + uri.getPathSegments().get( 1 );
                if ( selection != null )
                {
                    whereid_Text += " and (" + selection + ")";
                }
                cursor = sqlBuilder.query( db, projection, whereid_Text, selectionArgs, null, null, sortOrder );
                cursor.setNotificationUri( context.getContentResolver(), CONTENT_URI );
                break;

            case FILE_ATTRIBUTES_SQLRAW:
                cursor = db.rawQuery( selection, selectionArgs );
                cursor.setNotificationUri( context.getContentResolver(), CONTENT_URI );
                break;
            // No query runs for the expired URI, so null is returned, as for TRUNCATE, FLUSH and
            // unknown codes.
            case FILE_ATTRIBUTES_EXPIRED:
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
            // Only the single-row URI updates, with the where clause built as in delete; every
            // other code returns 0.
            case FILE_ATTRIBUTES_ID:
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
        // IF NOT EXISTS lets this run against a database that already has the table; AUTOINCREMENT
        // keeps deleted _id values from being handed out again.
        tempCreateSQL += " ( _id  INTEGER  PRIMARY KEY AUTOINCREMENT,eTag TEXT, fileID INTEGER, name TEXT, attributeValue TEXT, updatedTimeStamp INTEGER ); ";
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

        // Plain CREATE INDEX fails when the index already exists, so this must run once, after
        // createTables, on a table without these indexes.
        db.execSQL( "CREATE INDEX idx_" + getTableName() + "_fileID ON " + getTableName() + "(fileID);" );
        db.execSQL( "CREATE INDEX idx_" + getTableName() + "_updatedTimeStamp ON " + getTableName() + "(updatedTimeStamp);" );
        db.execSQL( "CREATE INDEX idx_" + getTableName() + "_eTag ON " + getTableName() + "(eTag);" );

    }

    @Override
    public void addMatcherUri( UriMatcher uriMatcher )
    {
        // # matches only a numeric segment, so info, expired and sql/... reach their own patterns
        // rather than FILE_ATTRIBUTES_ID.
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileAttributes/#", FILE_ATTRIBUTES_ID );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileAttributes/", FILE_ATTRIBUTES );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileAttributess/", FILE_ATTRIBUTES_LIST );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileAttributes/expired", FILE_ATTRIBUTES_EXPIRED );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileAttributes/info", FILE_ATTRIBUTES_INFO );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileAttributes/sql/raw", FILE_ATTRIBUTES_SQLRAW );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileAttributes/sql/truncate", FILE_ATTRIBUTES_TRUNCATE );
        uriMatcher.addURI( "com.dalbevio.cache", "tblFileAttributes/sql/flush", FILE_ATTRIBUTES_FLUSH );

    }

    @Override
    public boolean dropTables( SQLiteDatabase db )
    {
        // The table must exist, since drop table without IF EXISTS throws an SQLException
        // otherwise; reaching the return means the drop succeeded.
        String tempSQLQuery = "drop table " + getTableName() + ";";
        db.execSQL( tempSQLQuery );

        return true;
    }

}
