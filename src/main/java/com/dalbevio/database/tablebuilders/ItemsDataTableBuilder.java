/*
 * Maps content URIs under com.dalbevio.cache to SQLite work on the tblItems table, keyed by a
 * single itemID. The constructor registers patterns on a shared UriMatcher; the caller resolves a
 * URI to a code and, once supportsMatch accepts it, hands the code and URI to insert, query,
 * update, delete or getType, which each switch on it. Single-item URIs carry the id as path
 * segment 1, spliced into the WHERE clause as a literal, with any caller selection ANDed in
 * parentheses. createTables, then createIndexes, build the schema, and dropTables removes it.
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

public class ItemsDataTableBuilder extends DataTableBuilder 
{

  /**
   * TAG is both the table name and the first path segment; CONTENTS_URI appends an s, giving
   * tblItemss, the path registered for the list code.
   */
  private static final String TAG = "tblItems";
  public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/" + TAG);
  
  public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "s");
  public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "/info");
  public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/raw");
  public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/truncate");
  public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/flush");
  
  /**
   * getType returns the item type for the single-id code and the dir type for the list, expired,
   * info and raw codes.
   */
  public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG;      
  public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG +"s";

  /**
   * supportsMatch tests these codes, so they must not collide with codes other builders add to the
   * same UriMatcher.
   */
  private static final int ITEMS = 19000;
  private static final int ITEMS_INFO = 19001;
  private static final int ITEMS_ID = 19002;
  private static final int ITEMS_LIST = 19003;
  private static final int ITEMS_SQLRAW = 19004;
  private static final int ITEMS_EXPIRED = 19005;
  private static final int ITEMS_TRUNCATE = 19006;
  private static final int ITEMS_FLUSH = 19007;
  
  /**
   * _ID and ITEM_ID hold the same string, so the INTEGER PRIMARY KEY declared through _ID is the
   * itemID column every WHERE clause uses.
   */
  public interface IColumns extends IBaseColumns {
    String ITEM_ID = "itemID";
    String _ID = "itemID";
    String TYPE = "type";
    String CATEGORY = "category";
    String TITLE = "title";
    String SYNOPSIS = "synopsis";
    String MOBILE_SYNOPSIS = "mobileSynopsis";
    String YEAR = "year";
    String CERTIFICATE = "certificate";
    String VIDEO_LANGUAGE = "videoLanguage";
    String TRAILER_URL = "trailerUrl";
    String POPULARITY = "popularity";
    String RUNNING_TIME = "runningTime";
    String FILESIZE = "filesize";
    String PERSISTENT = "persistent";
  }
  
  /**
   * Patterns are registered during construction, so the matcher can resolve this table's URIs as
   * soon as the builder exists.
   */
  public ItemsDataTableBuilder(UriMatcher urimatcher, Context context) {
        super(urimatcher, context);
        addMatcherUri(urimatcher);
  }

  public int getTableVersion() {
	  return 1;
  }
  
  @Override
  public boolean supportsMatch(int match) {
	  return match == ITEMS_INFO || match == ITEMS || match == ITEMS_ID || match == ITEMS_LIST || match == ITEMS_SQLRAW
			  || match == ITEMS_EXPIRED || match == ITEMS_TRUNCATE || match == ITEMS_FLUSH;
  }
  
  @Override
  public void addMatcherUri(UriMatcher urimatcher)
  {
	  // '#' requires a numeric segment, e.g. tblItems/42; a non-numeric id matches none of these
	  // patterns.
	  urimatcher.addURI("com.dalbevio.cache", TAG + "/#", ITEMS_ID);
	  urimatcher.addURI("com.dalbevio.cache", TAG + "/", ITEMS);
	  // tblItemss is the CONTENTS_URI path; query serves it exactly like the plain table path.
	  urimatcher.addURI("com.dalbevio.cache", TAG + "s/", ITEMS_LIST);
	  urimatcher.addURI("com.dalbevio.cache", TAG + "/expired", ITEMS_EXPIRED);
	  urimatcher.addURI("com.dalbevio.cache", TAG + "/info", ITEMS_INFO);
	  urimatcher.addURI("com.dalbevio.cache", TAG + "/sql/raw", ITEMS_SQLRAW);
	  urimatcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate", ITEMS_TRUNCATE);
	  urimatcher.addURI("com.dalbevio.cache", TAG + "/sql/flush", ITEMS_FLUSH);
  }

  @Override
  public int delete(SQLiteDatabase sqlitedatabase, int matchSupportedUri, Uri uri, String selection, String selectionArgs[]) throws SQLException 
  {
            int count = 0;
            switch (matchSupportedUri) {
            case ITEMS_ID:
            	// The item id from segment 1 is matched the same way query builds its clause, with
            	// selection ANDed in parentheses.
            	String whereidText = IColumns.ITEM_ID + " = " + uri.getPathSegments().get(1);
                
                if(selection != null)
                {
                    whereidText = whereidText + " and (" + selection + ")";
                }
                count = sqlitedatabase.delete(getTableName(), whereidText, selectionArgs);    

            	break;
            	
            case ITEMS_FLUSH:
            	// An always-true WHERE clause removes every row and returns the number removed;
            	// truncate does the same.
            	count = sqlitedatabase.delete(getTableName(), " 1 = 1 ", null);
            	break;

            case ITEMS_TRUNCATE:
            	count = sqlitedatabase.delete(getTableName(), " 1 = 1 ", null);
            	break;
            	
            // Other codes, including ITEMS and ITEMS_LIST, delete nothing and return 0.
            default:
                break;
            }
            return count;
  }
  
  @Override
  public String getType(int match) {
	  // ITEMS, TRUNCATE, FLUSH and unknown codes reach the null return.
	  switch (match) {
	  	case ITEMS_EXPIRED: 
	  		return CONTENTS_TYPE;
	  		
	  	case ITEMS_LIST:
	  		return CONTENTS_TYPE;
	  		
	  	case ITEMS_ID:
	  		return CONTENT_TYPE;
	  		
	  	case ITEMS_SQLRAW:
	  		return CONTENTS_TYPE;
	  		
	  	case ITEMS_INFO:
	  		return CONTENTS_TYPE;
	  }
	  return null;
  }

  @Override
  public Uri insert(SQLiteDatabase sqlitedatabase, int matchSupportedUri, Uri uri, ContentValues contentvalues) throws SQLException
  {
        // Only the single-id code writes; any other code leaves recordID at 0, and the method
        // returns null.
        long recordID = 0;
        Uri insertUri = null;
        switch(matchSupportedUri)
        {
        case ITEMS_ID:
        	// Segment 1 fills itemID only when the caller supplied none; a caller value wins even
        	// if it differs from the URI.
        	String itemId = uri.getPathSegments().get(1);
        	if (itemId != null && itemId.length() > 0) {
	            if (!contentvalues.containsKey(IColumns.ITEM_ID)) {
	            	contentvalues.put(IColumns.ITEM_ID, itemId);
	            }
        	}
        	
            // updatedTimeStamp defaults to now in epoch milliseconds; a supplied value is kept.
            if (!contentvalues.containsKey("updatedTimeStamp")) {
                contentvalues.put("updatedTimeStamp", new Date().getTime());
            }
            recordID = sqlitedatabase.replace(getTableName(), null, contentvalues);
            
            break;
        }
        // A failed replace returns -1; an itemID of 0 or below also produces no URI even when the
        // row is written.
        if(recordID > 0L){
            insertUri = ContentUris.withAppendedId(CONTENT_URI, recordID);
        }
        return insertUri;
  }

  public Cursor query(SQLiteDatabase sqlitedatabase, int matchSupportedUri, Context context, Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
  {
        Cursor cursor = null;
        SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
        // Binding the builder to this table lets each structured case supply only projection,
        // WHERE clause and sort order.
        sqlitequerybuilder.setTables(getTableName());
        switch (matchSupportedUri) 
        {
        // Both multi-row codes pass selection, arguments and sort order straight through; a null
        // selection returns every row.
        case ITEMS:
        case ITEMS_LIST:
	        cursor = sqlitequerybuilder.query(sqlitedatabase, projection, selection, selectionArgs, null, null, sortOrder);
	        // Every branch registers its cursor on CONTENT_URI, so one change notification there
	        // refreshes them all.
	        cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
        	break;
        	
        case ITEMS_ID:
    	
        	// For tblItems/42 with selection persistent = ? the clause becomes itemID = 42 and
        	// (persistent = ?), so selectionArgs fill only the caller's placeholder.
        	String whereid_Text =  IColumns.ITEM_ID + " = " + uri.getPathSegments().get(1);
        	if(selection != null)
        	{
        		whereid_Text = whereid_Text + " and (" + selection + ")";
        	}
            cursor = sqlitequerybuilder.query(sqlitedatabase, projection, whereid_Text, selectionArgs, null, null, sortOrder);
	        cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
        	break;
        	
        case ITEMS_SQLRAW:
        	// selection is executed as a whole SQL statement rather than a WHERE clause; the URI
        	// only chooses this branch.
        	cursor = sqlitedatabase.rawQuery(selection, selectionArgs);
	        cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
        	break;
        
        case ITEMS_INFO:	
        	// Same path as the raw case: the caller's selection is the complete query.
        	cursor = sqlitedatabase.rawQuery(selection, selectionArgs);
	        cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
        	break;
        }
        
        // Codes with no case return a null cursor.
        return cursor;
  }

  @Override
  public int update(SQLiteDatabase sqlitedatabase, int matchSupportedUri, Uri uri, ContentValues contentvalues, String selection, String selectionArgs[])
  {
        int count = 0;
        String whereId_Text = null;
        switch (matchSupportedUri) {
            
        case ITEMS_ID:
        	
        	// Only the id and the caller's selection restrict the update.
        	whereId_Text = IColumns.ITEM_ID + " = " + uri.getPathSegments().get(1);
            
        	if(selection != null)
            {
        		whereId_Text = whereId_Text + " and (" + selection + ")";
            }
            
            // Unlike insert, no timestamp is added here, so updatedTimeStamp changes only if
            // contentvalues carries it.
            count = sqlitedatabase.update(getTableName(), contentvalues, whereId_Text, selectionArgs);
            break;
            
        // Other codes update nothing and return 0.
        default:
        	break;
        }
        return count;
  }

  @Override
  public boolean createTables(SQLiteDatabase db) 
  {

			// IF NOT EXISTS lets this run against an existing table without error, leaving its
			// columns unchanged.
			String sqlcreate_sqlite = "CREATE TABLE IF NOT EXISTS "+ getTableName();
			sqlcreate_sqlite = sqlcreate_sqlite + " ( "
					+ IColumns._ID + "  INTEGER  PRIMARY KEY,"
				    + IColumns.TYPE + "  TEXT,"
				    + IColumns.CATEGORY + "  TEXT,"
				    + IColumns.TITLE + "  TEXT,"
				    + IColumns.SYNOPSIS + "  TEXT,"
				    + IColumns.MOBILE_SYNOPSIS + "  TEXT,"
				    + IColumns.CERTIFICATE + "  TEXT,"
				    + IColumns.VIDEO_LANGUAGE + "  TEXT,"
				    + IColumns.TRAILER_URL + "  TEXT,"
				    + IColumns.POPULARITY + "  INTEGER,"
				    + IColumns.YEAR + "  TEXT,"
				    + IColumns.RUNNING_TIME + "  TEXT,"
				    + IColumns.FILESIZE + "  INTEGER,"
				    + IColumns.PERSISTENT + "  INTEGER,"
					+ "eTag" + " TEXT,"
					+ " " + "updatedTimeStamp" + " INTEGER"
					+ " ); ";
						
			db.execSQL(sqlcreate_sqlite);		
			
			return true;
  }
    
  @Override
  public void createIndexes(SQLiteDatabase db) {
	  
	  // Index names follow idx_ plus table plus column, e.g. idx_tblItems_type; plain CREATE INDEX
	  // fails if that name exists, so this runs once, after createTables.
	  String sqlcreate_sqliteType = "CREATE INDEX idx_"+ getTableName()+"_type " + "ON "+ getTableName()+"("+
	  	IColumns.TYPE+");";
	  String sqlcreate_sqlitePopularity = "CREATE INDEX idx_"+ getTableName()+"_popularity " + "ON "+ getTableName()+"("+
	  	IColumns.POPULARITY+");";
	  String sqlcreate_sqlitetUpdatedTimeStamp = "CREATE INDEX idx_"+ getTableName()+"_updatedTimeStamp " + "ON "+ getTableName()+"("+
	  	"updatedTimeStamp"+");";
	  String sqlcreate_sqlitetETag = "CREATE INDEX idx_"+ getTableName()+"_eTag " + "ON "+ getTableName()+"("+
	  	"eTag"+");";
	  
	  // execSQL runs only a single statement, so each index is created separately
	  db.execSQL(sqlcreate_sqliteType);
	  db.execSQL(sqlcreate_sqlitePopularity);
	  db.execSQL(sqlcreate_sqlitetUpdatedTimeStamp);
	  db.execSQL(sqlcreate_sqlitetETag);
	  
  }

  @Override
  public boolean dropTables(SQLiteDatabase db) 
  {
	  // A plain drop table throws SQLException when the table is absent, so call this only while
	  // it exists.
	  String sql = "drop table "+ getTableName() + ";";
	  db.execSQL("" + sql);
	  return true;
  }
 
  @Override
  public String getTableName() {
      return TAG;
  }
}
