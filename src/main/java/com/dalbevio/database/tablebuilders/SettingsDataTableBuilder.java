/*
 * Manages a key/value settings table (name, value, eTag, updatedTimeStamp) behind content URIs.
 * The constructor registers eight URI patterns on the shared matcher, and the CRUD methods branch
 * on the resolved match id. Only single-row URIs insert and update, and an insert stamps
 * updatedTimeStamp when the caller did not supply it. The truncate and flush URIs each delete
 * every row. createIndexes adds lookups on name, updatedTimeStamp and eTag.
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
import com.dalbevio.database.interfaces.IBaseColumns;

import java.util.Date;

public class SettingsDataTableBuilder extends DataTableBuilder
{
    /**
     * Unlike the remote settings builder, this table name is a fixed string, so the name does not
     * follow the class name.
     */
    private static final String TAG = "tblSettings"; 

    // Settings URIs (Authority URI)
    public static final Uri CONTENT_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG);
    public static final Uri CONTENTS_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG + "s");
    public static final Uri INFO_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG + "/info");//$NON-NLS-1$ //$NON-NLS-2$
    public static final Uri SQLRAW_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG + "/sql/raw");//$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The truncate and flush URIs are both handled only by delete, and each removes all rows.
     */
    public static final Uri CONTENT_TRUNCATE = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG + "/sql/truncate");//$NON-NLS-1$ //$NON-NLS-2$
    public static final Uri CONTENT_FLUSH = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG + "/sql/flush");//$NON-NLS-1$ //$NON-NLS-2$
    
    // Matcher Identifiers
    private static final int SETTINGS = 27000;
    /**
     * These codes are private and stay within 27000–27007, apart from the 26000-range codes of the
     * remote settings builder on the same matcher.
     */
    private static final int SETTINGS_INFO = 27001;
    private static final int SETTINGS_ID = 27002;
    private static final int SETTINGS_LIST = 27003;
    private static final int SETTINGS_SQLRAW = 27004;
    private static final int SETTINGS_EXPIRED = 27005;
    private static final int SETTINGS_TRUNCATE = 27006;
    private static final int SETTINGS_FLUSH  = 27007;
    
    // Settings URIs types
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dalbevio.cache/"+TAG;
    public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dalbevio.cache/"+TAG+"s";

	public SettingsDataTableBuilder(UriMatcher uriMatcher, Context context)
	{
		super(uriMatcher, context);
		addMatcherUri(uriMatcher);
	}

	@Override
	public String getType(int uriMatchId)
	{
		String resultString = null;
		
        // The SETTINGS, truncate and flush ids fall to the default case and get a null type.
        switch(uriMatchId)
        {
            case SETTINGS_ID:
                resultString = CONTENT_TYPE;
                break;
            case SETTINGS_LIST:
            case SETTINGS_EXPIRED:
            case SETTINGS_SQLRAW:
            case SETTINGS_INFO:
                resultString = CONTENTS_TYPE;
                break;
            default:
                resultString = null;
                break;
        }
        
		return resultString;
	}
	
	@Override
	public Uri insert(SQLiteDatabase sqLiteDatabase, int uriMatchId, Uri uri, ContentValues initialValues) throws SQLException
	{
		Uri resultUri = null;
        long recordId = 0;
        String whereidText = "";
        
        switch (uriMatchId) 
        {
        // Only single-row URIs insert; every other id leaves recordId at 0 and returns null.
        case SETTINGS_ID: 
        	whereidText = uri.getPathSegments().get(1);
            if ((whereidText != null) && (whereidText.length() > 0))
            {
            	if (!initialValues.containsKey("_id"))
            	{        		
            		initialValues.put("_id", whereidText);
            	}
            }
        	
            // A caller-supplied timestamp is kept; otherwise the current epoch milliseconds are
            // used. The caller's ContentValues is modified in place and may gain _id and
            // updatedTimeStamp.
            if (!initialValues.containsKey("updatedTimeStamp"))
            {        		
                initialValues.put("updatedTimeStamp", new Date().getTime());
            }
                        
            // replace overwrites any row with the same _id, giving upsert behaviour, and returns
            // -1 on failure, which yields a null URI.
            recordId = sqLiteDatabase.replace(this.getTableName(), null, initialValues);
        	break;
        }

        if (recordId > 0) 
        {
        	resultUri = ContentUris.withAppendedId(CONTENT_URI, recordId);
        }
		return resultUri;
	}

	@Override
	public int update(SQLiteDatabase sqLiteDatabase, 
			int uriMatchId, 
			Uri uri, 
			ContentValues values,
			String where, 
			String[] whereArgs)
	{
		int resultInteger = 0;
	    String whereId_Text = null;
	    
		switch(uriMatchId)
		{
			// Only id URIs update. updatedTimeStamp is not stamped here, so the caller must put it
			// in values to refresh it.
			case SETTINGS_ID:	            
	            whereId_Text = "_id" + " = " + uri.getPathSegments().get(1);	            
	            if (where != null)
	            {
	            	whereId_Text = whereId_Text + " and (" + where + ")";
	            }	            
	            resultInteger = sqLiteDatabase.update(this.getTableName(), values,
	                    whereId_Text, whereArgs);

	            break;
		}
		
		return resultInteger;
	}
	
	@Override
	public int delete(SQLiteDatabase sqLiteDatabase, 
			int uriMatchId, 
			Uri uri, 
			String where, 
			String[] whereArgs) throws SQLException 
	{
		int resultInteger = 0;
        String whereidText = "";
		switch(uriMatchId)
		{
			case SETTINGS_ID:				
				whereidText = "_id = " + uri.getPathSegments().get(1);
				if (where != null) 
				{
					whereidText = whereidText + " and (" + where + ")";
				}				
				resultInteger = sqLiteDatabase.delete(this.getTableName(), whereidText, whereArgs);
				break;
			// The always-true clause " 1 = 1 " matches every row, and where and whereArgs are
			// ignored; the return value is the number of rows removed.
			case SETTINGS_TRUNCATE:
	            resultInteger = sqLiteDatabase.delete(this.getTableName(), " 1 = 1 " , null);
				break;
			case SETTINGS_FLUSH:
	            resultInteger = sqLiteDatabase.delete(this.getTableName(), " 1 = 1 " , null);
				break;				
		}
		
		return resultInteger;
	}
	
	@Override
	public Cursor query(SQLiteDatabase sqLiteDatabase, int uriMatchId, Context context, Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder)
	{
		Cursor resultCursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(this.getTableName());
		switch(uriMatchId)
		{
		// The selection is executed as a full SQL statement, ignoring projection and sortOrder.
		case SETTINGS_SQLRAW:
	            resultCursor = sqLiteDatabase.rawQuery(selection, selectionArgs);
	            resultCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
	            break;
		case SETTINGS_INFO:
	            resultCursor = sqLiteDatabase.rawQuery(selection, selectionArgs);
	            resultCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
	            break;
		case SETTINGS_ID:
	            String whereid_Text = "_id = " + uri.getPathSegments().get(1);	            
	            if (selection != null)
	            {
	            	whereid_Text = whereid_Text + " and (" + selection + ")";
	            }
	            resultCursor = queryBuilder.query(sqLiteDatabase, projection, whereid_Text, selectionArgs, null, null, sortOrder);
	            resultCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
	            break;
		// List-style ids pass the selection through unchanged. Every branch watches CONTENT_URI,
		// and the truncate and flush ids return a null cursor.
		case SETTINGS:
		case SETTINGS_LIST:
		case SETTINGS_EXPIRED:
				resultCursor = queryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, null, null, sortOrder);
				resultCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
		}
        
		return resultCursor;
	}

	@Override
	public String getTableName()
	{
		return TAG;
	}

	@Override
	public boolean createTables(SQLiteDatabase sqLiteDatabase)
	{
		// Create table if it doesn't exist.
		String createTable = "CREATE TABLE IF NOT EXISTS " + getTableName();
		
		StringBuilder createTableOptions = new StringBuilder();
		// Column names come from IColumns so that the indexes below refer to the same names.
		createTableOptions.append(" ( " + "_id" + "  INTEGER  PRIMARY KEY AUTOINCREMENT");
		createTableOptions.append("," + IColumns.NAME + "  TEXT");
		createTableOptions.append("," + IColumns.VALUE + "  TEXT");		
		createTableOptions.append("," + "eTag" + " TEXT");
		createTableOptions.append(", " + "updatedTimeStamp" + " INTEGER");
		createTableOptions.append(" ); ");
		
		sqLiteDatabase.execSQL(createTable + createTableOptions.toString());
		
		return true;
	}

	@Override
	public int getTableVersion()
	{
        return 1;
	}

	@Override
	public boolean supportsMatch(int uriMatchId)
	{
        // Truncate and flush are claimed here even though only delete acts on them.
        return (uriMatchId == SETTINGS_INFO ||
                uriMatchId == SETTINGS || 
                uriMatchId == SETTINGS_ID ||
                uriMatchId == SETTINGS_LIST ||
                uriMatchId == SETTINGS_SQLRAW ||
                uriMatchId == SETTINGS_EXPIRED ||
                uriMatchId == SETTINGS_TRUNCATE ||
                uriMatchId == SETTINGS_FLUSH);
	}
		
	@Override
	public void createIndexes(SQLiteDatabase sqLiteDatabase) 
	{
		// Name Index
		String createNameIndex = "CREATE INDEX idx_" + getTableName() + "_" + IColumns.NAME + " ON ";
		// For example, this yields "CREATE INDEX idx_tblSettings_name ON tblSettings(name);". With
		// no IF NOT EXISTS, a second call throws SQLException because the index names already
		// exist.
		createNameIndex += getTableName() + "(" + IColumns.NAME + ");";
		
		// Update Time Stamp Index
		String createUpdateTimeStampIndex = "CREATE INDEX idx_" + getTableName() + "_" + "updatedTimeStamp" + " ON ";
		createUpdateTimeStampIndex += getTableName() + "(" + "updatedTimeStamp" + ");";
		
		// eTag Index
		String createEtagIndex = "CREATE INDEX idx_" + getTableName() + "_" + "eTag" + " ON ";
		createEtagIndex += getTableName() + "(" + "eTag" + ");";

		// execSQL runs only a single statement, so each index is created separately
		sqLiteDatabase.execSQL(createNameIndex);
		sqLiteDatabase.execSQL(createUpdateTimeStampIndex);
		sqLiteDatabase.execSQL(createEtagIndex);
	}

	/**
	 * Column-name constants for this table, used by createTables and createIndexes.
	 */
	public interface IColumns extends IBaseColumns
	{
        public static final String NAME = "name"; //$NON-NLS-1$
        public static final String VALUE = "value"; //$NON-NLS-1$
    }
	
	@Override
	public void addMatcherUri(UriMatcher uriMatcher)
	{
		// "#" limits row URIs to numeric ids, so expired, info and the sql paths are matched by
		// their own literal patterns.
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/#", SETTINGS_ID);//$NON-NLS-1$
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/", SETTINGS);//$NON-NLS-1$
		uriMatcher.addURI("com.dalbevio.cache", TAG + "s/", SETTINGS_LIST);//$NON-NLS-1$
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/expired", SETTINGS_EXPIRED);//$NON-NLS-1$
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/info", SETTINGS_INFO);//$NON-NLS-1$
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/raw", SETTINGS_SQLRAW);//$NON-NLS-1$
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate", SETTINGS_TRUNCATE);//$NON-NLS-1$
		uriMatcher.addURI("com.dalbevio.cache", TAG + "/sql/flush", SETTINGS_FLUSH);//$NON-NLS-1$
	}

	@Override
	public boolean dropTables(SQLiteDatabase sqLiteDatabase)
	{
		// Drop the table.
		String dropTable = "drop table " + getTableName() + ";";
		// Without IF EXISTS, execSQL throws when the table is absent. Otherwise the method always
		// returns true.
		sqLiteDatabase.execSQL("" + dropTable);
		
		return true;
	}
}
