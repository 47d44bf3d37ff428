/*
 * Maps content URIs under the com.dalbevio.cache authority to SQLite work on the tblItemsAccessed
 * table, whose rows are keyed by the pair itemID and userLicenseId. The constructor registers this
 * table's patterns on a shared UriMatcher. The caller matches an incoming URI to a code and, once
 * supportsMatch accepts it, passes that code and the URI to insert, query, update, delete or
 * getType, which each switch on it. Single-row URIs carry the item id as path segment 1 and the
 * license id as segment 2; these are spliced into WHERE clauses as literals, and any caller
 * selection is ANDed in parentheses. Inserts and updates stamp lastAccessedTime with the current
 * epoch milliseconds.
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
import com.dalbevio.sdjcore.Log;

import java.util.Date;

public class ItemsAccessedDataTableBuilder extends DataTableBuilder 
{
	
	  /**
	   * TAG is both the table name returned by getTableName and the first path segment of every
	   * URI below, so changing it moves the table and its URIs together.
	   */
	  private static final String TAG = "tblItemsAccessed";
	  public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/" + TAG);
	  
	  public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "s");
	  public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "/info");
	  public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/raw");
	  public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/truncate");
	  public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/flush");
	  
	  /**
	   * getType returns the item type for the single-row match and the dir type for the multi-row,
	   * info and raw matches.
	   */
	  public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG;      
	  public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dalbevio.cache/" + TAG +"s";

	  /**
	   * These codes are what supportsMatch tests, so they must stay distinct from codes other
	   * builders add to the same UriMatcher, or this builder would claim their URIs.
	   */
	  private static final int ITEMS_ACCESSED_ITEMS = 33000;
	  private static final int ITEMS_ACCESSED_ITEM = 33001;
	  private static final int ITEMS_ACCESSED_INFO = 33002;
	  private static final int ITEMS_ACCESSED_SQLRAW = 33003;
	  private static final int ITEMS_ACCESSED_TRUNCATE = 33004;
	  private static final int ITEMS_ACCESSED_FLUSH = 33005;
	  
	
	  /**
	   * Column names used by createTables and the WHERE clauses below; eTag and updatedTimeStamp
	   * are also columns but are written as literals instead.
	   */
	  public interface IColumns extends IBaseColumns {
		String ITEM_ID = "itemID";
		String USER_LICENSE_ID = "userLicenseId";
		String LAST_ACCESSED_TIME = "lastAccessedTime";
		String ADDITIONAL_DATA = "additionalData";
		String PRELOAD_FILE_PATH = "preloadFilePath";
		String QUEUE_NAME = "queueName";
		String LAST_SEEK_POSITION = "lastSeekPosition";
	  }
	  
	  /**
	   * Patterns are registered right away, so the shared matcher can resolve this table's URIs as
	   * soon as the builder exists.
	   */
	  public ItemsAccessedDataTableBuilder(UriMatcher urimatcher, Context context) {
	        super(urimatcher, context);
	        addMatcherUri(urimatcher);
	  }

	  public int getTableVersion() {
		  return 1;
	  }
	  
	  @Override
	  public boolean supportsMatch(int match) {
		  return match == ITEMS_ACCESSED_ITEMS || match == ITEMS_ACCESSED_ITEM || match == ITEMS_ACCESSED_INFO
				  || match == ITEMS_ACCESSED_SQLRAW || match == ITEMS_ACCESSED_TRUNCATE || match == ITEMS_ACCESSED_FLUSH;
	  }
	  
	  @Override
	  public void addMatcherUri(UriMatcher urimatcher)
	  {
		  // '#' matches one numeric segment, so this pattern needs two numbers, e.g.
		  // tblItemsAccessed/42/7; a single id such as tblItemsAccessed/42 matches none of these
		  // patterns.
		  urimatcher.addURI("com.dalbevio.cache", TAG + "/#/#", ITEMS_ACCESSED_ITEM);
		  // The trailing slash adds no segment, so CONTENT_URI itself (tblItemsAccessed) resolves
		  // to the multi-row code.
		  urimatcher.addURI("com.dalbevio.cache", TAG + "/", ITEMS_ACCESSED_ITEMS);
		  urimatcher.addURI("com.dalbevio.cache", TAG + "/info", ITEMS_ACCESSED_INFO);
		  urimatcher.addURI("com.dalbevio.cache", TAG + "/sql/raw", ITEMS_ACCESSED_SQLRAW);
		  urimatcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate", ITEMS_ACCESSED_TRUNCATE);
		  urimatcher.addURI("com.dalbevio.cache", TAG + "/sql/flush", ITEMS_ACCESSED_FLUSH);
	  }

	  @Override
	  public int delete(SQLiteDatabase sqlitedatabase, int matchSupportedUri, Uri uri, String selection, String selectionArgs[]) throws SQLException 
	  {
	            int count = 0;
	            switch (matchSupportedUri) {
	            case ITEMS_ACCESSED_ITEMS:
	            	// The caller's selection is passed through unchanged; a null selection deletes
	            	// every row.
	            	count = sqlitedatabase.delete(getTableName(), selection, selectionArgs);
	                break;
	                
	            case ITEMS_ACCESSED_ITEM:
	            	// Only segment 1, the item id, is matched, so for tblItemsAccessed/42/7 every
	            	// row with itemID 42 is deleted whatever its userLicenseId.
	            	String whereidText = IColumns.ITEM_ID + " = " + uri.getPathSegments().get(1);
	                
	                if(selection != null)
	                {
	                    // The parentheses keep an OR in the caller's selection from escaping the
	                    // id condition; selectionArgs bind only placeholders in selection, since
	                    // the id is a literal.
	                    whereidText = whereidText + " and (" + selection + ")";
	                }
	                count = sqlitedatabase.delete(getTableName(), whereidText, selectionArgs);    
	                break;
	                
	            case ITEMS_ACCESSED_FLUSH:
	            	// An always-true WHERE clause removes every row and returns how many were
	            	// removed; flush and truncate do the same.
	            	count = sqlitedatabase.delete(getTableName(), " 1 = 1 ", null);
	            	break;
	            	
	            case ITEMS_ACCESSED_TRUNCATE:
	            	count = sqlitedatabase.delete(getTableName(), " 1 = 1 ", null);
	            	break;

	            // Other codes delete nothing and return 0.
	            default:
	                break;
	            }
	            return count;
	  }
	  
	  @Override
	  public String getType(int match) {
		  // Flush, truncate and any other code reach the null return.
		  switch (match) {
		  	case ITEMS_ACCESSED_ITEMS: 
		  		return CONTENTS_TYPE;
		  		
		  	case ITEMS_ACCESSED_ITEM:
		  		return CONTENT_TYPE;
		  		
		  	case ITEMS_ACCESSED_SQLRAW:
		  		return CONTENTS_TYPE;
		  		
		  	case ITEMS_ACCESSED_INFO:
		  		return CONTENTS_TYPE;
		  }
		  return null;
	  }

	  @Override
	  public Uri insert(SQLiteDatabase sqlitedatabase, int matchSupportedUri, Uri uri, ContentValues contentvalues) throws SQLException
	  {
	        // recordID stays 0 when no case matches, which makes the method return null.
	        long recordID = 0;
	        Uri insertUri = null;
	        Log.d(this, "ItemsAccessedDataTableBuilder: insert() begin ");
	        switch(matchSupportedUri)
	        {
	        case ITEMS_ACCESSED_ITEMS:
	            // updatedTimeStamp defaults to now in epoch milliseconds, but a value the caller
	            // supplied is kept.
	            if (!contentvalues.containsKey("updatedTimeStamp")) {
	                contentvalues.put("updatedTimeStamp", new Date().getTime());
	            }
	            recordID = sqlitedatabase.insert(TAG, null, contentvalues); 
	            break;
	            
	        case ITEMS_ACCESSED_ITEM:
	        	// Segment 1 fills itemID only when the caller left it out; userLicenseId is never
	        	// taken from the URI, so it must arrive in contentvalues to complete the primary
	        	// key.
	        	String itemId = uri.getPathSegments().get(1);
	        	if (itemId != null && itemId.length() > 0) {
		            if (!contentvalues.containsKey(IColumns.ITEM_ID)) {
		            	contentvalues.put(IColumns.ITEM_ID, itemId);
		            }
	        	}
	        	
                // Unlike updatedTimeStamp, lastAccessedTime is always overwritten with now, even
                // when the caller supplied one.
                contentvalues.put(IColumns.LAST_ACCESSED_TIME, new Date().getTime());
                
	            if (!contentvalues.containsKey("updatedTimeStamp")) {
	                contentvalues.put("updatedTimeStamp", new Date().getTime());
	            }
	            // replace runs INSERT OR REPLACE: an existing row with the same itemID and
	            // userLicenseId is removed and written again whole, so columns absent from
	            // contentvalues become null.
	            recordID = sqlitedatabase.replace(getTableName(), null, contentvalues);
	            Log.d(this, "ItemsAccessedDataTableBuilder: insert() recordId is "+ recordID);
	            break;
	        }
	        if(recordID > 0L){
	            insertUri = ContentUris.withAppendedId(CONTENT_URI, recordID);
	        }
	        return insertUri;
	  }

	  public Cursor query(SQLiteDatabase sqlitedatabase, int matchSupportedUri, Context context, Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
	  {
	        Cursor cursor = null;
	        // Binding the builder to this table lets each structured case supply only projection,
	        // WHERE clause and sort order.
	        SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
	        sqlitequerybuilder.setTables(getTableName());
	        Log.d(this, "ItemsAccessedDataTableBuilder: query() begin");
	        switch (matchSupportedUri) 
	        {
	        case ITEMS_ACCESSED_ITEMS:
		        cursor = sqlitequerybuilder.query(sqlitedatabase, projection, selection, selectionArgs, null, null, sortOrder);
		        // Every branch registers its cursor on CONTENT_URI, so a change notification there
		        // refreshes results from any of them.
		        cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
	        	break;
	        	
	        case ITEMS_ACCESSED_ITEM:
	        	// For tblItemsAccessed/42/7 with selection queueName = ? the clause becomes itemID
	        	// = 42 and userLicenseId = 7 and (queueName = ?), and selectionArgs fill only the
	        	// caller's placeholder.
	        	String whereid_Text =  IColumns.ITEM_ID + " = " + uri.getPathSegments().get(1);
	        	
	        	whereid_Text = whereid_Text + " and " + IColumns.USER_LICENSE_ID + " = " + uri.getPathSegments().get(2);
	        	if (selection != null)
	        	{
	        		whereid_Text = whereid_Text + " and (" + selection + ")";
	        	}
	        	
	        	Log.d(this, "ItemsAccessedDataTableBuilder: where clause =  "+ whereid_Text);
	            cursor = sqlitequerybuilder.query(sqlitedatabase, projection, whereid_Text, selectionArgs, null, null, sortOrder);
		        cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
	            Log.d(this, "ItemsAccessedDataTableBuilder: query() resultCursor is "+ cursor);
	            break;
	            
	        case ITEMS_ACCESSED_SQLRAW:
	        	// Here selection is run as a complete SQL statement, not a WHERE clause; the URI
	        	// only chooses this branch.
	        	cursor = sqlitedatabase.rawQuery(selection, selectionArgs);
		        cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
	        	break;
	        
	        case ITEMS_ACCESSED_INFO:	
	        	// Same path as the raw case: the caller's selection is the whole query.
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
	            
	        case ITEMS_ACCESSED_ITEM:
	        	
	        	// As in delete, only the item id from segment 1 is matched, so the rows of every
	        	// license for that item are updated.
	        	whereId_Text = IColumns.ITEM_ID + " = " + uri.getPathSegments().get(1);
	            
	        	if(selection != null)
	            {
	        		whereId_Text = whereId_Text + " and (" + selection + ")";
	            }
                // lastAccessedTime is forced to now on every update, while updatedTimeStamp is
                // left as given.
                contentvalues.put(IColumns.LAST_ACCESSED_TIME, new Date().getTime());
	            count = sqlitedatabase.update(getTableName(), contentvalues, whereId_Text, selectionArgs);
	            break;
	            
	        default:
	        	break;
	        }
	        return count;
	  }

	  @Override
	  public boolean createTables(SQLiteDatabase db) 
	  {
		  	
			// IF NOT EXISTS makes repeated calls harmless but leaves an existing table's columns
			// as they are.
			String sqlcreate_sqlite = "CREATE TABLE IF NOT EXISTS "+ getTableName();
			// The composite key on itemID and userLicenseId is what lets replace in insert
			// overwrite one license's row for an item without touching the others.
			sqlcreate_sqlite = sqlcreate_sqlite 
				+ " ("
				+ " " + IColumns.ITEM_ID + "  INTEGER,"
				+ IColumns.USER_LICENSE_ID + "  INTEGER,"
				+ IColumns.ADDITIONAL_DATA + "  TEXT,"
				+ IColumns.LAST_ACCESSED_TIME + "  INTEGER,"
				+ IColumns.PRELOAD_FILE_PATH + "  TEXT,"
				+ IColumns.QUEUE_NAME + "  TEXT,"
				+ IColumns.LAST_SEEK_POSITION + "  TEXT,"
				+ "eTag" + " TEXT,"
				+ " " + "updatedTimeStamp" + " INTEGER,"
				+ " PRIMARY KEY(" + IColumns.ITEM_ID + "," + IColumns.USER_LICENSE_ID + ")" 
				+ " );";
			
			db.execSQL(sqlcreate_sqlite);
			
			return true;
	  }
	  
	  @Override
	  public boolean dropTables(SQLiteDatabase db) 
	  {
		  // A plain drop table throws SQLException when the table is absent, so call this only
		  // while the table exists.
		  String sql = "drop table "+ getTableName() + ";";
		  db.execSQL("" + sql);
		  return true;
	  }
	 
	  @Override
	  public String getTableName() {
	      return TAG;
	  }
	
}
