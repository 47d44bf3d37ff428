/*
 * Maps content URIs under the com.dalbevio.cache authority onto the tblGroupGroups SQLite table,
 * whose rows pair a groupID with a childGroupID, a sortOrder, an eTag and an updatedTimeStamp. The
 * constructor registers eight path patterns in the shared UriMatcher. The caller later passes each
 * matched code back into supportsMatch, getType, query, insert, update or delete, and each of
 * these switches on it. Single-row operations take the row id from the second path segment and AND
 * any caller clause onto it. createTables must run before createIndexes, and dropTables removes
 * the table again.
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

public class GroupGroupsDataTableBuilder extends DataTableBuilder {	
	//URI Matching
	private static final int GROUPGROUPS = 9000;
	private static final int GROUPGROUPS_INFO = 9001;
	private static final int GROUPGROUPS_ID = 9002;
	private static final int GROUPGROUPS_LIST = 9003;
	private static final int GROUPGROUPS_SQLRAW = 9004;
	private static final int GROUPGROUPS_EXPIRED = 9005;
	private static final int GROUPGROUPS_TRUNCATE = 9006;
	private static final int GROUPGROUPS_FLUSH = 9007;	
	
	/**
	 * This serves as the table name returned by getTableName and as the first path segment of
	 * every URI below; the list URI adds an s, giving tblGroupGroupss.
	 */
	private static final String TAG = "tblGroupGroups";
	
	
	/**
	 * Every cursor from query watches this URI for change notifications, and insert appends new
	 * row ids to it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/"+TAG);
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+"s");
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+"/info");	
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+"/sql/raw");
	public static final Uri CONTENT_TRUNCATE= Uri.parse("content://com.dalbevio.cache/"+TAG+"/sql/truncate");
	public static final Uri CONTENT_FLUSH= Uri.parse("content://com.dalbevio.cache/"+TAG+"/sql/flush");

	/**
	 * Item type for a single row addressed by id; the dir type below covers list, info, raw SQL
	 * and expired matches.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/"+TAG;
	public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/"+TAG+"s";
			
	/**
	 * Column names shared by createTables, createIndexes and callers building ContentValues or
	 * selections; _id, eTag and updatedTimeStamp appear as literals in the SQL instead.
	 */
	public interface IColumns extends IBaseColumns {
		public static final String GROUP_ID="groupID";
		public static final String CHILDGROUP_ID="childGroupID";
		public static final String ORDER="sortOrder";
	}
	
	
	/**
	 * Registering here means constructing the builder is enough for the shared matcher to start
	 * returning this table's codes.
	 */
	public GroupGroupsDataTableBuilder(UriMatcher uriMatcher, Context context) {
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
		// True for exactly the eight codes registered in addMatcherUri and false for anything
		// else, such as 10002 from the item table, so a code from another builder's range is never
		// claimed here.
		boolean result=false;
		switch (uriMatch) {
		    case GROUPGROUPS:
			case GROUPGROUPS_ID:
				result = true;
				break;
			case GROUPGROUPS_INFO:
				result = true;
				break;
			case GROUPGROUPS_LIST:
				result = true;
				break;
			case GROUPGROUPS_SQLRAW:
				result = true;
				break;	
			case GROUPGROUPS_EXPIRED:
				result = true;
				break;
            case GROUPGROUPS_TRUNCATE:
                result = true;                
                break; 
            case GROUPGROUPS_FLUSH:
                result = true;                
                break; 
		}
		return result;
	}


	@Override
	public String getType(int uriMatch) {
		// Only the id match is reported as a single item; the bare table, truncate and flush codes
		// have no case and yield null.
		String result=null;
		switch (uriMatch) {
			case GROUPGROUPS_ID:
				result=CONTENT_TYPE;
				break;		
			case GROUPGROUPS_INFO: 
			case GROUPGROUPS_LIST:
			case GROUPGROUPS_SQLRAW:
			case GROUPGROUPS_EXPIRED:
				result=CONTENTS_TYPE;
				break;
		}
		return result;
	}



	@Override
	public int delete(SQLiteDatabase db, int uriMatch, Uri uri, String whereClause, String[] whereArgs) throws SQLException {
		int count = 0;
		
		switch (uriMatch) {
			// /tblGroupGroups/123  => 123 = ID
			case GROUPGROUPS_ID: 
				String where_Text;						
				// The path /tblGroupGroups/123 splits into the segments tblGroupGroups and 123, so
				// get(1) is the id, and the # pattern ensures it is numeric. A caller clause is
				// wrapped in parentheses so an OR inside it cannot widen the match: id 5 with a=1
				// or b=2 becomes _id = 5 and (a=1 or b=2).
				where_Text = "_id = "+uri.getPathSegments().get(1);
				
				if (whereClause != null) {
					where_Text += " and (" + whereClause + ")";
				}
				
				count = db.delete(getTableName(), where_Text, whereArgs);
				break;
            case GROUPGROUPS_TRUNCATE:
                
                // A constant-true clause removes every row, and unlike a null clause it makes
                // delete report how many rows went. Truncate and flush behave identically; other
                // codes delete nothing and return 0.
                count = db.delete(getTableName(), " 1 = 1 ", null );

                break;
            case GROUPGROUPS_FLUSH:
                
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
		// /tblGroupGroups/123  => 123 = ID
		case GROUPGROUPS_ID: 
			// The path id fills _id only when the values don't already carry one, so an explicit
			// _id in the values wins over the URI.
			String __ID = uri.getPathSegments().get(1);
			if(__ID!=null && __ID.length() > 0 && !values.containsKey("_id")){
				values.put("_id", __ID);
			}

			//Fix up data in the values before insert/replacement
			if(!values.containsKey("updatedTimeStamp")){
				// Stamps the row with the current time in milliseconds since the epoch unless the
				// caller supplied its own stamp.
				Date d=new Date();
				values.put("updatedTimeStamp", d.getTime());
			}

			// replace performs INSERT OR REPLACE, so a row whose _id already exists is overwritten
			// rather than rejected; it returns -1 on failure.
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
			case GROUPGROUPS: 
			case GROUPGROUPS_LIST:
				// Bare table and list URIs pass the caller's selection, arguments and sort order
				// straight through to the table.
				c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				// Tell the cursor what uri to watch, so it knows when its source data changes
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			// /tblGroupGroups/123  => 123 = ID
			case GROUPGROUPS_ID: 
				// If the ID is supplied, limit operation to the single record
				where_Text = "_id = " + uri.getPathSegments().get(1);
				if (selection != null) {
					where_Text += " and (" + selection + ")";
				}
				c = qb.query(db, projection, where_Text, selectionArgs, null, null, sortOrder);
				// Tell the cursor what uri to watch, so it knows when its source data changes
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
			case GROUPGROUPS_INFO:
				// For info and raw SQL, the selection argument is the complete SQL statement and
				// selectionArgs binds its placeholders; projection and sortOrder are not used.
				c = db.rawQuery(selection, selectionArgs);
				// Tell the cursor what uri to watch, so it knows when its source data changes
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
				
			case GROUPGROUPS_SQLRAW:
				c = db.rawQuery(selection,selectionArgs);
				// Tell the cursor what uri to watch, so it knows when its source data changes
				c.setNotificationUri(context.getContentResolver(), CONTENT_URI);
				break;
		}
		// Codes without a case here, such as expired, truncate and flush, return a null cursor.
		return c;	
	}

	@Override
	public int update(SQLiteDatabase db, int uriMatch, Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
		int count=0;		
		String where_Text;		

		switch (uriMatch) {			
			case GROUPGROUPS_ID: //Update based on ID
				// Same id plus parenthesised clause rule as delete; only the id match updates
				// anything, and every other code returns 0.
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

		// IF NOT EXISTS lets this run against a database that already has the table; the true
		// result is unconditional because execSQL throws on failure.
		String queryStr = "CREATE TABLE IF NOT EXISTS " + getTableName();
		
		queryStr += " ( _id  INTEGER  PRIMARY KEY AUTOINCREMENT";	
		queryStr += ","+ IColumns.GROUP_ID + " INTEGER";
		queryStr += ", "+ IColumns.CHILDGROUP_ID + " INTEGER";
		queryStr += ", eTag TEXT";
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
	public void createIndexes(SQLiteDatabase db){
		
		//Create indices
		db.execSQL("CREATE INDEX idx_" + getTableName() + "_"+IColumns.CHILDGROUP_ID+" ON " + getTableName() + "("+IColumns.CHILDGROUP_ID+");");
		// Index names follow idx_ + table + _ + column, e.g. idx_tblGroupGroups_updatedTimeStamp;
		// these statements need the table from createTables to exist first.
		db.execSQL("CREATE INDEX idx_" + getTableName() + "_updatedTimeStamp ON " + getTableName() + "(updatedTimeStamp);");
		db.execSQL("CREATE INDEX idx_" + getTableName() + "_eTag ON " + getTableName() + "(eTag);");
	}


	@Override
	public void addMatcherUri(UriMatcher uriMatcher){
		//URI patterns to match on
		
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/#", GROUPGROUPS_ID); //returns ID within URI to be '$#'
		// The # wildcard matches only a numeric segment, so paths such as info or expired never
		// resolve to GROUPGROUPS_ID.
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/", GROUPGROUPS);
		uriMatcher.addURI("com.dalbevio.cache", TAG+"s/", GROUPGROUPS_LIST);	
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/expired", GROUPGROUPS_EXPIRED);
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/info", GROUPGROUPS_INFO);
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/sql/raw", GROUPGROUPS_SQLRAW);		// this is the one to do random SQL Statements
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/sql/truncate", GROUPGROUPS_TRUNCATE);
		uriMatcher.addURI("com.dalbevio.cache", TAG+"/sql/flush", GROUPGROUPS_FLUSH);
		
	}

	@Override
	public boolean dropTables(SQLiteDatabase db) {
		String queryStr = "";
		// Produces the statement drop table tblGroupGroups; and returns true once it runs, since
		// execSQL throws if it fails.
		queryStr = "drop table "  + getTableName() + ";";
		queryStr += "";
		
		db.execSQL(queryStr);
		
		return true;
	}






}
