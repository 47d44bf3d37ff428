/*
 * Serves the tblGroupItems SQLite table through content URIs under com.dalbevio.cache; each row
 * places an itemID in a groupID at a sortOrder and carries an eTag and updatedTimeStamp. Building
 * the object adds eight path patterns to a UriMatcher shared with other tables. Each CRUD method
 * then receives the matched code and picks its SQL by switching on it. Id-addressed operations
 * read the row id from the path and combine it with any caller clause. Tables are created before
 * indexes and can be dropped outright.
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

public class GroupItemsDataTableBuilder  extends DataTableBuilder {	
	//URI Matching
	private static final int GROUPITEMS = 10000;
	private static final int GROUPITEMS_INFO = 10001;
	private static final int GROUPITEMS_ID = 10002;
	private static final int GROUPITEMS_LIST = 10003;
	private static final int GROUPITEMS_SQLRAW = 10004;
	private static final int GROUPITEMS_EXPIRED = 10005;
	private static final int GROUPITEMS_TRUNCATE = 10006;
	private static final int GROUPITEMS_FLUSH = 10007;

	/**
	 * Used both as the table name and as the leading path segment, so the list URI reads
	 * tblGroupItemss with the extra s.
	 */
	private static final String TAG = "tblGroupItems";
	
	/**
	 * Cursors returned by query register for notifications on this URI, and inserted rows are
	 * addressed by appending their id here.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/"+TAG);
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+"s");
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+"/info");	
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+"/sql/raw");
	public static final Uri CONTENT_TRUNCATE= Uri.parse("content://com.dalbevio.cache/"+TAG+"/sql/truncate");
	public static final Uri CONTENT_FLUSH= Uri.parse("content://com.dalbevio.cache/"+TAG+"/sql/flush");

	/**
	 * getType hands this out for a single id; the dir variant below is for the list, info, raw SQL
	 * and expired codes.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/"+TAG;
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/"+TAG+"s";
			
	/**
	 * Column names reused by the schema, the indexes and callers; _id, eTag and updatedTimeStamp
	 * are spelled out directly in the SQL.
	 */
	public interface IColumns extends IBaseColumns {
		public static final String GROUP_ID="groupID";
		public static final String ITEM_ID="itemID";
		public static final String ORDER="sortOrder";
	}
	
	
	/**
	 * Patterns are added to the caller's matcher during construction, so no separate registration
	 * step is needed.
	 */
	public GroupItemsDataTableBuilder(UriMatcher uriMatcher, Context context) {
		super(uriMatcher, context);
		addMatcherUri(uriMatcher);
	}


	@Override
	public int getTableVersion(){
		return 1;
	}
	
	//General Overrides
	@Override
	public boolean supportsMatch(int uriMatch) {
		// Claims exactly the eight codes added in addMatcherUri; a code from the group table such
		// as 9002 falls through and gives false.
		boolean result=false;
		switch (uriMatch) {
		    case GROUPITEMS:
			case GROUPITEMS_ID:
				result = true;
				break;
			case GROUPITEMS_INFO:
				result = true;
				break;
			case GROUPITEMS_LIST:
				result = true;
				break;
			case GROUPITEMS_SQLRAW:
				result = true;
				break;	
			case GROUPITEMS_EXPIRED:
				result = true;
				break;
            case GROUPITEMS_TRUNCATE:
                result = true;                
                break; 
            case GROUPITEMS_FLUSH:
                result = true;                
                break; 
		}
		return result;
	}


	@Override
	public String getType(int uriMatch) {
		// GROUPITEMS, truncate and flush have no case here and therefore return null.
		String result=null;
		switch (uriMatch) {
			case GROUPITEMS_ID:
				result=CONTENT_TYPE;
				break;		
			case GROUPITEMS_INFO: 
			case GROUPITEMS_LIST:
			case GROUPITEMS_SQLRAW:
			case GROUPITEMS_EXPIRED:
				result=CONTENTS_TYPE;
				break;
		}
		return result;
	}



	@Override
	public int delete(SQLiteDatabase db, int uriMatch, Uri uri, String whereClause, String[] whereArgs) throws SQLException {
		int count = 0;
		
		switch (uriMatch) {
			// /tblGroupItems/123  => 123 = ID
			case GROUPITEMS_ID: 
				String where_Text;						
				// For /tblGroupItems/77 the segments are tblGroupItems and 77, so get(1) is 77.
				// Parenthesising the caller clause keeps the id limit binding: x=1 or y=2 becomes
				// _id = 77 and (x=1 or y=2).
				where_Text = "_id = "+uri.getPathSegments().get(1);
				
				if (whereClause != null) {
					where_Text += " and (" + whereClause + ")";
				}
				
				count = db.delete(getTableName(), where_Text, whereArgs);
				break;
            case GROUPITEMS_TRUNCATE:
                
                // The always-true clause clears the table and still lets delete return the number
                // of removed rows; flush does the same, and unmatched codes return 0.
                count = db.delete(getTableName(), " 1 = 1 ", null );

                break;
            case GROUPITEMS_FLUSH:
                
                count = db.delete(getTableName(), " 1 = 1 ", null );

                break;
		}

		return count;
	}

	@Override
	public Uri insert(SQLiteDatabase db, int uriMatch, Uri uri, ContentValues values) throws SQLException {
		long rowID=0;
		Uri newURI=null;

		switch (uriMatch) {
			// /tblGroupItems/123 => 123 = ID
			case GROUPITEMS_ID: 
				// An id in the path is copied into _id only when the values lack one, so a
				// caller-supplied _id takes precedence.
				String __ID = uri.getPathSegments().get(1);
			
				
				if(__ID!=null && __ID.length() > 0 && !values.containsKey("_id")){
					values.put("_id", __ID);
				}

				//Fix up data in the values before insert/replacement
				if(!values.containsKey("updatedTimeStamp")){
					// Fills updatedTimeStamp with the current epoch milliseconds only when the
					// caller didn't set it.
					Date d=new Date();
					values.put("updatedTimeStamp", d.getTime());
				}

				// INSERT OR REPLACE overwrites an existing row with the same _id instead of
				// failing, and returns -1 when nothing is written.
				rowID = db.replace(getTableName(), null, values);	// We use replace here.
				break;
		}
		
		// Append the rowId on the end of the Uri and return to the caller.
		if (rowID > 0){
			newURI = ContentUris.withAppendedId(CONTENT_URI, rowID);
		}
		
		return newURI;
	}

	@Override
	public Cursor query(SQLiteDatabase db, int uriMatch, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb;
		String where_Text;
		Cursor c = null;
				
		qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());               
		
		switch (uriMatch) {
			case GROUPITEMS: 
			case GROUPITEMS_LIST:
				// The bare table and list codes forward selection, arguments and sort order
				// unchanged.
				c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				// Tell the cursor what uri to watch, so it knows when its source data changes
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			// /tblGroupItems/123  => 123 = ID
			case GROUPITEMS_ID: 
				// If the ID is supplied, limit operation to the single record
				where_Text = "_id = " + uri.getPathSegments().get(1);
				if (selection != null) {
					where_Text += " and (" + selection + ")";
				}
				c = qb.query(db, projection, where_Text, selectionArgs, null, null, sortOrder);
				// Tell the cursor what uri to watch, so it knows when its source data changes
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case GROUPITEMS_INFO:
				// In the info and raw SQL cases the selection string is the whole statement, with
				// selectionArgs bound into it; projection and sortOrder are not applied.
				c = db.rawQuery(selection, selectionArgs);
				// Tell the cursor what uri to watch, so it knows when its source data changes
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
				
			case GROUPITEMS_SQLRAW:
				c = db.rawQuery(selection,selectionArgs);
				// Tell the cursor what uri to watch, so it knows when its source data changes
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
		}
		// Expired, truncate and flush have no query case, so they return null.
		return c;	
	}

	@Override
	public int update(SQLiteDatabase db, int uriMatch, Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
		int count=0;		
		String where_Text;		

		switch (uriMatch) {			
			case GROUPITEMS_ID: //Update based on ID
				// Mirrors delete: id from the path, caller clause parenthesised and ANDed; other
				// codes update nothing and return 0.
				where_Text = "_id = " + uri.getPathSegments().get(1);
				
				if (whereClause != null) {
					where_Text += " and (" + whereClause + ")";
				}

				count = db.update(getTableName(), values, where_Text, whereArgs);
				
				break;
		}

		return count;
	}


	//General Methods====================================
	@Override
	public boolean createTables(SQLiteDatabase db) {

		// IF NOT EXISTS makes repeat calls harmless; returning true needs no check because execSQL
		// throws when the statement fails.
		String queryStr = "CREATE TABLE IF NOT EXISTS " + getTableName();
		
		queryStr += " ( _id  INTEGER  PRIMARY KEY AUTOINCREMENT";	
		queryStr += ",eTag TEXT";
		queryStr += ", "+ IColumns.GROUP_ID + "  INTEGER";
		queryStr += ","+ IColumns.ITEM_ID + " INTEGER";
		queryStr += ", "+ IColumns.ORDER + " INTEGER";		
		queryStr += ", updatedTimeStamp INTEGER";		
		queryStr += " ); "; 
		
		db.execSQL(queryStr);
		
		return true; //Return true if initalized
	}


	@Override
	public String getTableName() {
		return TAG;
	}


	@Override
	public void createIndexes(SQLiteDatabase db) {
		//Create Indexes
		db.execSQL("CREATE INDEX idx_"+getTableName()+ "_"+IColumns.GROUP_ID+" ON " + getTableName() + "("+IColumns.GROUP_ID+");");
		// groupID and itemID each get their own index, named like idx_tblGroupItems_itemID;
		// createTables must have run first.
		db.execSQL("CREATE INDEX idx_"+getTableName()+ "_"+IColumns.ITEM_ID+" ON " + getTableName() + "("+IColumns.ITEM_ID+");");
		db.execSQL("CREATE INDEX idx_" + getTableName() + "_updatedTimeStamp ON " + getTableName() + "(updatedTimeStamp);");	
		db.execSQL("CREATE INDEX idx_" + getTableName() + "_eTag ON " + getTableName() + "(eTag);");
	}


	@Override
	public void addMatcherUri(UriMatcher uriMatcher){
		//URI Pattern Matching
		
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/#", GROUPITEMS_ID); //returns ID within URI to be '$#'
		// Because # only accepts digits, literal paths like info or expired are never taken as an
		// id.
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/", GROUPITEMS);
		uriMatcher.addURI("com.dalbevio.cache", TAG+"s/", GROUPITEMS_LIST);		
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/expired", GROUPITEMS_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/info", GROUPITEMS_INFO);
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/sql/raw", GROUPITEMS_SQLRAW);		// this is the one to do random SQL Statements
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/sql/truncate", GROUPITEMS_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/sql/flush", GROUPITEMS_FLUSH);
		
	}

	@Override
	public boolean dropTables(SQLiteDatabase db) {
		String queryStr ="";
		// The statement is drop table tblGroupItems; and true is returned after it executes, since
		// failures surface as exceptions from execSQL.
		queryStr = "drop table " +getTableName()+";"; 
		
		db.execSQL(queryStr);
		
		return true;
	}
}
