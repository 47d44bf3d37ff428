/*
 * Maps content URIs under the cache authority onto one SQLite table that ties an item id, a
 * license id and a file id together in each row. The constructor registers the table's path
 * patterns on the UriMatcher passed in. Every other entry point takes the integer code that
 * matcher produced and switches on it to build the SQL. createTables and createIndexes set up the
 * table with lookups on each id column, timestamp and eTag, and dropTables removes it. Writes go
 * through the numeric-id URI, apart from whole-table truncate and flush deletes.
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

public class ItemLicenseFilesDataTableBuilder extends DataTableBuilder {


  /**
   * Names used for this table's three link columns when filling ContentValues or choosing a
   * projection.
   */
  public static interface IColumns extends IBaseColumns{
    public static final String ITEM_ID = "itemID";
    public static final String LICENSE_ID = "licenseID";
    public static final String FILE_ID = "fileID";
  }

  /**
   * The same string serves as table name and first URI path segment, so every URI and SQL
   * statement here depends on it.
   */
  private static final String TAG = "tblItemLicenseFiles";
  public static final Uri CONTENT_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG);
  /**
   * Adding s to the table name gives the path matched by the LIST pattern in addMatcherUri.
   */
  public static final Uri CONTENTS_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG+"s");
  public static final Uri INFO_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG+"/info");
  public static final Uri SQLRAW_URI = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG+"/sql/raw");
  public static final Uri CONTENT_TRUNCATE = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG+"/sql/truncate");
  public static final Uri CONTENT_FLUSH = Uri.parse("content://" + "com.dalbevio.cache" + "/" + TAG+"/sql/flush");

  public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/" + TAG + "s";
  public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/" + TAG;

  /*
   * Uri Matcher categories map Uri requests to integers for handling by
   *  the handler to put the right data into the cursor
   */

  private static final int ITEM_LICENSE_FILES = 16000;
  /**
   * These codes sit in 16000 to 16007, apart from every other builder's codes on the same
   * UriMatcher; overlapping values would make supportsMatch claim another table's URIs.
   */
  private static final int ITEM_LICENSE_FILES_INFO = 16001;
  private static final int ITEM_LICENSE_FILES_ID = 16002;
  private static final int ITEM_LICENSE_FILES_LIST = 16003;
  private static final int ITEM_LICENSE_FILES_SQLRAW = 16004;
  private static final int ITEM_LICENSE_FILES_EXPIRED = 16005;
  private static final int ITEM_LICENSE_FILES_TRUNCATE = 16006;
  private static final int ITEM_LICENSE_FILES_FLUSH = 16007;

  /**
   * The superclass is built first, then this table's patterns go onto that matcher so it returns
   * the codes handled below.
   */
  public ItemLicenseFilesDataTableBuilder( UriMatcher uriMatcher , Context context){
    super(uriMatcher,context);
    this.addMatcherUri(uriMatcher);
  } // End ItemLicenseFilesDataTableBuilder

  @Override public int getTableVersion() {
    return 1;
  } // End getTableVersion

  /**
   * Returns true only for the eight codes this builder registers; any other code returns false.
   */
  @Override
  public boolean supportsMatch(int uriMatch) {
    if((uriMatch==ITEM_LICENSE_FILES_INFO )
        ||(uriMatch==ITEM_LICENSE_FILES)
        ||(uriMatch==ITEM_LICENSE_FILES_ID)
        ||(uriMatch==ITEM_LICENSE_FILES_LIST)
        ||(uriMatch==ITEM_LICENSE_FILES_SQLRAW)
        ||(uriMatch==ITEM_LICENSE_FILES_EXPIRED)
        ||(uriMatch==ITEM_LICENSE_FILES_TRUNCATE)
        ||(uriMatch==ITEM_LICENSE_FILES_FLUSH)
        ){
      return true;
    }else{
      return false;
    }						
  } // End supportsMatch

  /**
   * The id code gives the single-row type; INFO, LIST, SQLRAW and EXPIRED give the multi-row type;
   * anything else returns null.
   */
  @Override
  public String getType(int uriMatch) {
    switch (uriMatch) {
    case ITEM_LICENSE_FILES_INFO:
    case ITEM_LICENSE_FILES_LIST:
    case ITEM_LICENSE_FILES_SQLRAW:
    case ITEM_LICENSE_FILES_EXPIRED:
      return CONTENTS_TYPE;
    case ITEM_LICENSE_FILES_ID:
      return CONTENT_TYPE;
    } // End switch uriMatch
    return null;
  } // End getType

  @Override 
  public int delete(SQLiteDatabase db, int uriMatch, Uri uri, String whereClause, String[] whereArgs)
  throws SQLException {
    // Codes other than id, truncate and flush fall to the default and report 0 rows deleted.
    int count = 0;
    switch (uriMatch) {
    case ITEM_LICENSE_FILES_ID:
      String where_ID_Text = "_id" + " = "+ uri.getPathSegments().get(1);
      if(null!=whereClause){
        where_ID_Text+=" and ("+whereClause+")";
      }
      count = db.delete(this.getTableName(), where_ID_Text, whereArgs);
      break;

    case ITEM_LICENSE_FILES_TRUNCATE:
    case ITEM_LICENSE_FILES_FLUSH:
      // A clause that is true for every row empties the table and returns how many rows went.
      count = db.delete(getTableName(), " 1 = 1 ",null);break;
    default:
      count=0;
      break;
    } // End switch uriMatch
    return count;
  } // End delete

  @Override 
  public Uri insert(SQLiteDatabase db,int uriMatch, Uri uri, ContentValues values)
  throws SQLException {
    // newID stays 0 unless the id code is matched, and 0 makes the method return null.
    long newID = 0;
    String ID_Text;
    switch (uriMatch) {
    case ITEM_LICENSE_FILES_ID:
      ID_Text = uri.getPathSegments().get(1);
      // An _id already present in values takes precedence; otherwise the numeric segment from the
      // URI is used.
      if (ID_Text != null && ID_Text.length() > 0 && !values.containsKey("_id")) {
        values.put("_id", ID_Text);
      } // End if ID_Text
      // When absent, updatedTimeStamp is set to the current time in milliseconds; this changes the
      // ContentValues the caller passed in.
      if (!values.containsKey("updatedTimeStamp")) {
        values.put("updatedTimeStamp", (new Date().getTime()));
      } // End if updatedTimeStamp not set
      // replace overwrites an existing row with the same _id instead of raising a conflict, and
      // returns the row id, or -1 on error.
      newID = db.replace( getTableName() , null /* no nullColumnHack*/, values );
      break;
    default: break;
    } // End switch uriMatch
    // A positive row id, say 7, yields CONTENT_URI/7; -1 or the initial 0 yield null.
    if (newID > 0) {
      return ContentUris.withAppendedId(CONTENT_URI, newID);
    } else {
      return null;
    }
  }	// End insert

  @Override 
  public Cursor query(SQLiteDatabase db,int uriMatch, Context context, Uri uri, String[] projection, String selection,
    String[] selectionArgs, String sortOrder) {
    // Each cursor built below gets CONTENT_URI as its notification URI, even when the request came
    // through the list, info, raw or id URI.
    Cursor resultCursor=null;
    SQLiteQueryBuilder qb;
    switch(uriMatch){
      case ITEM_LICENSE_FILES:
      case ITEM_LICENSE_FILES_LIST:
        qb =new SQLiteQueryBuilder();
        qb.setTables(this.getTableName());
        
        resultCursor = qb.query(db, //The database to query
                         projection, // The columns to return from the query
                         selection, // The columns for the where clause
                         selectionArgs, // The values for the where clause
                         null, // don't group the rows
                         null, // don't filter by row groups
                         sortOrder);
        resultCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
      break;

      case ITEM_LICENSE_FILES_INFO:
        // For INFO and SQLRAW, selection holds the whole SQL statement and selectionArgs fill its
        // placeholders.
        resultCursor =db.rawQuery(selection,selectionArgs);
        resultCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
      break;
      case ITEM_LICENSE_FILES_SQLRAW:
        resultCursor =db.rawQuery(selection, selectionArgs);
        resultCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
      break;
      case ITEM_LICENSE_FILES_EXPIRED:
        resultCursor =null;
      break;
      case ITEM_LICENSE_FILES_ID: 	
        qb =new SQLiteQueryBuilder();
        // Because the id is embedded as text, selectionArgs apply only to placeholders in the
        // caller's own selection.
        String whereid_Text = "_id"
        + " = "+ uri.getPathSegments().get(1);
        if (null != selection) {
          whereid_Text += " and (" + selection + ")";
        }
        qb.setTables(this.getTableName());
        resultCursor = qb.query(db, // The database to query
                         projection, // The columns to return from the query
                         whereid_Text , // The columns for the where clause
                         selectionArgs, // The values for the where clause
                         null, // don't group the rows
                         null, // don't filter by row groups
                         sortOrder);
        resultCursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
      break;
    } // End switch match
    return resultCursor;
  } // End query

  @Override 
  public int update(SQLiteDatabase db,int uriMatch, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count=0;
    String whereId_Text;
    // Only the id code updates, limited to the row named in the path plus any caller selection;
    // every other code returns 0.
    switch (uriMatch) {
           case ITEM_LICENSE_FILES_ID:
             whereId_Text ="_id"
                 + " = "+uri.getPathSegments().get(1);

             if (null != selection) {
               whereId_Text +=" and ("+selection+")";
             }
             count = db.update(this.getTableName(), values, whereId_Text, selectionArgs);
             break;
    }
    return count;
  } // End update

  @Override 
  public boolean createTables(SQLiteDatabase db){
    StringBuilder sql = new StringBuilder();
    // IF NOT EXISTS makes a second call leave the existing table and data unchanged; the method
    // always returns true. AUTOINCREMENT stops database-assigned _id values from being reused
    // after rows are deleted.
    sql.append("CREATE TABLE IF NOT EXISTS "+this.getTableName());
    sql.append(" ( "+"_id"+"  INTEGER  PRIMARY KEY AUTOINCREMENT,");
    sql.append(""+IColumns.ITEM_ID+"  INTEGER,");
    sql.append(""+IColumns.LICENSE_ID+"  INTEGER,");
    sql.append(""+IColumns.FILE_ID+"  INTEGER,");
    sql.append(""+"eTag"+" TEXT, ");
    sql.append(""+"updatedTimeStamp"+" INTEGER ");
    sql.append("); ");

    db.execSQL(sql.toString());
    return true;
  } // end createTables

  @Override
  public String getTableName() {
    return TAG;
  }

  @Override 
  public void createIndexes(SQLiteDatabase db){
    // Run after createTables; index names combine table and column, such as
    // idx_tblItemLicenseFiles_fileID.
    String IIIndex = "CREATE INDEX idx_" + this.getTableName() + "_itemID ON " + this.getTableName() + "(itemID);";
    String ICIndex = "CREATE INDEX idx_" + this.getTableName() + "_licenseID ON " + this.getTableName() + "(licenseID);";
    String IFIndex = "CREATE INDEX idx_" + this.getTableName() + "_fileID ON " + this.getTableName() + "(fileID);";
    String UTIndex = "CREATE INDEX idx_" + this.getTableName() + "_updatedTimeStamp ON " + this.getTableName() + "(updatedTimeStamp);";
    String ETIndex = "CREATE INDEX idx_" + this.getTableName() + "_eTag ON " + this.getTableName() + "(eTag);";

    // execSQL runs only one statement per call
    db.execSQL(IIIndex);
    db.execSQL(ICIndex);
    db.execSQL(IFIndex);
    db.execSQL(UTIndex);
    db.execSQL(ETIndex);
  } // End createIndexes

  @Override 
  public void addMatcherUri(UriMatcher uriMatcher) {
    // The # wildcard accepts digits only, so tblItemLicenseFiles/7 reaches the id code and
    // tblItemLicenseFiles/info or /expired reach their own literal patterns.
    uriMatcher.addURI("com.dalbevio.cache", TAG+"/#", ITEM_LICENSE_FILES_ID);
    uriMatcher.addURI("com.dalbevio.cache", TAG+"/", ITEM_LICENSE_FILES);
    uriMatcher.addURI("com.dalbevio.cache", TAG+"s/", ITEM_LICENSE_FILES_LIST);
    uriMatcher.addURI("com.dalbevio.cache", TAG+"/expired", ITEM_LICENSE_FILES_EXPIRED);
    uriMatcher.addURI("com.dalbevio.cache", TAG+"/info", ITEM_LICENSE_FILES_INFO);       
    uriMatcher.addURI("com.dalbevio.cache", TAG+"/sql/raw", ITEM_LICENSE_FILES_SQLRAW);
    uriMatcher.addURI("com.dalbevio.cache", TAG+"/sql/truncate", ITEM_LICENSE_FILES_TRUNCATE);
    uriMatcher.addURI("com.dalbevio.cache", TAG+"/sql/flush", ITEM_LICENSE_FILES_FLUSH);
  } // End addMatcherUri

  @Override 
  public boolean dropTables(SQLiteDatabase db){
    // Dropping the table also discards its rows and indexes; true is returned unconditionally.
    String sql="drop table "+this.getTableName()+";";
    db.execSQL(""+sql);
    return true;
  }

} // End ItemLicenseFilesDataTableBuilder
