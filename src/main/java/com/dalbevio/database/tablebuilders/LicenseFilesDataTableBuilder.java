/*
 * Maps content URIs under the com.dalbevio.cache authority onto the tblLicenseFiles SQLite table,
 * which links a license ID to a file ID with a persistent flag, an eTag and an update timestamp.
 * The constructor registers eight URI patterns on the given UriMatcher. The caller later passes
 * the matched code into getType, query, insert, update or delete. Each of these switches on that
 * code and returns null or 0 for codes it has no case for. Single-row URIs carry two numbers in
 * the path, which insert reads as licenseID and fileID. createTables has to run before
 * createIndexes, because the indexes use the columns it defines.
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

/**
 * Class LicenseFilesDataTableBuilder.
 *
 * The persistent (Boolean) defines whether the LicenseFile is persistent on device or only temporarily.
 *
 */
public class LicenseFilesDataTableBuilder extends DataTableBuilder {

	/**
	 * The tag used for logging
	 */
	@SuppressWarnings("unused")
	private static final String  TAG = "tblLicenseFiles";
	
	/**
	 * tblLicenseFiles content uri
	 */
	public static final Uri  CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseFiles");
	/**
	 * tblLicenseFiless content uri (list)
	 */
	public static final Uri  CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseFiless");
	/**
	 * tblLicenseFiles content uri for table info
	 */
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseFiles/info");
	/**
	 * licensefiles content uri for sql raw
	 */
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblLicenseFiles/sql/raw");
	/**
	 * licensefiles content uri to truncate table
	 */
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblLicenseFiles/sql/truncate");
	/**
	 * licensefiles content uri to flush table (delete all records)
	 */
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblLicenseFiles/sql/flush");
	
	/** Mime types used by this Data Table 
	 * 	vnd.android.cursor.item/vnd.dalbevio.cache/tblLicenseFiles
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dalbevio.cache/tblLicenseFiles";

	/**
	 * Specific Data Table columns IColumns Interface Class
	 *
	 */
	public interface IColumns extends IBaseColumns {
		/** licensefiles table column licenseid (int) */
		public static final String LICENSE_ID = "licenseID";
		/** licensefiles table column fileid (int) */		
		public static final String FILE_ID = "fileID"; 
		/**
		 * Persistent (0/1) means that the LicenseFile is permanently located on the device
		 */
		public static final String PERSISTENT = "persistent";            
	}
	
	/**
	 * Mime types used by this Data Table 
	 * 	vnd.android.cursor.dir/vnd.dalbevio.cache/tblLicenseFiless
	 */
	public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dalbevio.cache/tblLicenseFiless";

	/**
	 * Codes the UriMatcher returns for the patterns added in addMatcherUri. They must not repeat
	 * codes that other builders register on the same matcher, because supportsMatch claims a URI
	 * by its code alone.
	 */
	private final static int LICENSE_FILES =  22000;
	private static final int LICENSE_FILES_INFO = 22001;
	private static final int LICENSE_FILES_ID =  22002;	
	private static final int LICENSE_FILES_LIST = 22003;
	private static final int LICENSE_FILES_SQLRAW = 22004;
	private static final int LICENSE_FILES_EXPIRED = 22005;
	private static final int LICENSE_FILES_TRUNCATE = 22006;
	private static final int LICENSE_FILES_FLUSH = 22007;
    /**
     * Schema version handed out through getTableVersion.
     */
    private static final int TABLE_VERSION = 1;	
	
	
	/** Constructor
	 * 
	 * 
	 * @param pUriMatcher uri matcher
	 * @param pAppContext application context
	 */
	public LicenseFilesDataTableBuilder(final UriMatcher pUriMatcher, final Context pAppContext) {
		// addMatcherUri reads only the constant table name, so calling it straight after super
		// needs no other state set up first.
		super(pUriMatcher, pAppContext);
		// add Uri matches to UriMatcher ...
		addMatcherUri(pUriMatcher);
	}
	
	@Override
	public int getTableVersion() {
		return TABLE_VERSION;
	}
	
	/**
	 *     Returns the table to which this datatable is assigned
	 *       => tblLicenseFiles
	 */
	@Override
	public String getTableName() {
		// Every SQL string, index name and URI pattern below is built from this name, so a rename
		// changes all of them at once.
		return "tblLicenseFiles";
	}

	@Override
	public boolean supportsMatch(final int pMatch) {
		// Returns true for exactly the eight codes added in addMatcherUri and false for anything
		// else, including the codes of other tables.
		switch(pMatch) {
			case LICENSE_FILES_INFO:
			case LICENSE_FILES:
			case LICENSE_FILES_ID:
			case LICENSE_FILES_LIST:
			case LICENSE_FILES_SQLRAW:
			case LICENSE_FILES_EXPIRED:
			case LICENSE_FILES_TRUNCATE:
			case LICENSE_FILES_FLUSH:
				return(true);
		}
		return(false);
	}
	
	@Override
	public void addMatcherUri(final UriMatcher pMatcher) {
		// Each # wildcard accepts only a digit segment, as in tblLicenseFiles/5/9. With that path,
		// insert reads licenseID 5 and fileID 9, while query, update and delete compare the first
		// number, 5, against _id.
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/#/#", LICENSE_FILES_ID);
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/", LICENSE_FILES);
		// Adding s to the name gives tblLicenseFiless, the same path CONTENTS_URI uses for list
		// queries.
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "s/", LICENSE_FILES_LIST);
		// This path is registered and is accepted by supportsMatch and getType. query, insert,
		// update and delete have no case for it, so they return null or 0.
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/expired", LICENSE_FILES_EXPIRED);
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/info", LICENSE_FILES_INFO);
		// The raw, truncate and flush paths act as commands. query runs the selection of a raw
		// request as SQL, and delete empties the table for truncate and flush.
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/sql/raw", LICENSE_FILES_SQLRAW);
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/sql/truncate", LICENSE_FILES_TRUNCATE);
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/sql/flush", LICENSE_FILES_FLUSH);
	}

	/**
	 * This method must be implemented by classes that inherit this class
	 * 
	 * Returns a type based on the provided match 
	 * </br> <p>
	 *  MimeType vnd.android.cursor.dir/vnd.dalbevio.cache = LICENSE_FILES_INFO, LICENSE_FILES_LIST,
	 *                                LICENSE_FILES_SQLRAW, LICENSE_FILES_EXPIRED
	 *  <p>  
	 *  MimeType vnd.android.cursor.item/vnd.dalbevio.cache = LICENSE_FILES_ID  
	 *  </p>
	 *  <p>  
	 *  return null in all other cases
	 * </p>
	 * 
	 * @param pMatch match
	 * @return mime type String
	 */
	@Override
	public String getType(final int pMatch) {
		String lResult = null;
		// Only the list-like codes and the single-row code get a MIME type. LICENSE_FILES,
		// LICENSE_FILES_TRUNCATE and LICENSE_FILES_FLUSH fall through and return null.
		switch (pMatch) {
			case LICENSE_FILES_INFO:
			case LICENSE_FILES_LIST:			
			case LICENSE_FILES_SQLRAW:		
			case LICENSE_FILES_EXPIRED:			
				lResult = CONTENTS_TYPE;
				break;
			case LICENSE_FILES_ID:
				lResult = CONTENT_TYPE;
				break;
		}
		return lResult;
	}
	
	/**
	 * This method must be implemented by classes that inherit this class
	 * 
	 *  If match equals LICENSE_FILES_ID, the respective record is deleted from the database.
	 *  </br>
	 *  Further information are provided in additional selection parameters
	 *  -> In this case selections and selectionArgs are treated as linked-SQL-String
	 *  
	 * @param pDb open database
	 * @param pMatch match
	 * @param pUri uri
	 * @param pSelection selection String
	 * @param pSelectionArgs selection args
	 * @return number of deleted records
	 */
	@Override
	public int delete(final SQLiteDatabase pDb, final int pMatch, final Uri pUri, final String pSelection,
			final String[] pSelectionArgs) throws SQLException {
		int lResult = 0;
		switch (pMatch) {
		
		case LICENSE_FILES_ID:
			String lWhereid_Text = "_id = " + pUri.getPathSegments().get(1);
			if ( pSelection != null ) {
			    // The parentheses stop an OR inside the caller's selection from escaping the _id
			    // condition. pSelectionArgs bind only to placeholders in that selection.
			    lWhereid_Text += " and (" +pSelection + ")";
			}
			lResult = pDb.delete(this.getTableName(), lWhereid_Text, pSelectionArgs);
			break;
		case LICENSE_FILES_TRUNCATE:
		case LICENSE_FILES_FLUSH:
			// The always-true where clause removes every row and still returns the count. Truncate
			// and flush therefore behave the same, and both ignore pSelection and pSelectionArgs.
			lResult = pDb.delete(this.getTableName()," 1 = 1 ",null);
			break;
		}
		return(lResult);
	}

	/**
	 * This method must be implemented by classes that inherit this class
	 * 
	 * @param pDb database
	 * @param pMatch match
	 * @param pUri URI
	 * @param values Content Values
	 * @return inserted values Uri
	 * 
	 * @throws SQLException
	 */
	@Override
	public Uri insert(final SQLiteDatabase pDb, final int pMatch, final Uri pUri, final ContentValues values)
			throws SQLException {
		// Stays 0 unless the fallback replace runs, and that decides whether a Uri is returned at
		// all.
		long lResult = 0;
		switch (pMatch) {
		
			case LICENSE_FILES_ID:
				// Finds the row by its pair of IDs, not by _id. For /5/9 this gives licenseID = 5
				// and fileID = 9.
				String lselection = IColumns.LICENSE_ID + " = " + pUri.getPathSegments().get(1) 
			    		    + " and "+IColumns.FILE_ID + " = " + pUri.getPathSegments().get(2);
			    
				// Writing the path IDs into the caller's ContentValues changes that object in
				// place and overrides any IDs it held, so the stored row always matches the URI.
				// parseInt throws NumberFormatException for a digit string above
				// Integer.MAX_VALUE.
				values.put(IColumns.LICENSE_ID, Integer.parseInt(pUri.getPathSegments().get(1)));
				values.put(IColumns.FILE_ID, Integer.parseInt(pUri.getPathSegments().get(2)));
				
				// The timestamp is in milliseconds since the epoch, and a value the caller already
				// supplied is kept.
				if ( !values.containsKey("updatedTimeStamp")) {
					values.put("updatedTimeStamp", new Date().getTime());
				}
				 
				// Tries the existing pair first. While the unique index from createIndexes exists,
				// at most one row holds a given pair, so ups is 0 or 1.
				int ups = pDb.update(this.getTableName(), values,lselection, null);
			       
			    // A new row is written only when no row matched. replace returns the new rowid, or
			    // -1 on failure. If the update changed a row, lResult stays 0 and the method
			    // returns null.
			    if ( ups==0 ) {
				    //record with licenseid not yet in table -> insert
				    lResult = pDb.replace(this.getTableName(), null, values);
			    }
				break;
		}
		return (lResult > 0 ? ContentUris.withAppendedId(CONTENT_URI, lResult) : null );
	}

	/**
	 * This method must be implemented by classes that inherit this class
	 * 
	 * @param pDb database 
	 * @param pMatch match
	 * @param pContext Context 
	 * @param pUri URI
	 * @param pProjection Strings
	 * @param pSelection selection String
	 * @param pSelectionArgs selection arguments
	 * @param pSortOrder sort order
	 * @return Cursor object
	 */

	@Override
	public Cursor query(SQLiteDatabase pDb, int pMatch, Context pContext, Uri pUri, String[] pProjection,
			String pSelection, String[] pSelectionArgs, String pSortOrder) {
		
		Cursor lResult = null;
		String lWhereid_Text;
		// The builder is created on every call, but only the table-backed cases below use it.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(this.getTableName());
		
		switch (pMatch) {
			// Here the caller's selection string is the whole SQL statement, and pSelectionArgs
			// bind its placeholders. Projection, URI and sort order are ignored.
			case LICENSE_FILES_SQLRAW:
				//execute raw query
				lResult = pDb.rawQuery(pSelection, pSelectionArgs);
				// Every cursor from this method watches the base CONTENT_URI. A change
				// notification on that URI therefore reaches cursors from all cases.
				lResult.setNotificationUri(pContext.getContentResolver(), CONTENT_URI);
				break;
			// Runs exactly like the raw case, with the selection carrying the full statement.
			case LICENSE_FILES_INFO:
				//execute raw query
				lResult = pDb.rawQuery(pSelection, pSelectionArgs);
				lResult.setNotificationUri(pContext.getContentResolver(), CONTENT_URI);
				break;			
			case LICENSE_FILES:
			case LICENSE_FILES_LIST:
				//execute query with QueryBuilder
				lResult = queryBuilder.query(pDb, pProjection, pSelection, pSelectionArgs, null, null, pSortOrder);
				lResult.setNotificationUri(pContext.getContentResolver(), CONTENT_URI);
				break;
			case LICENSE_FILES_ID:
				// Same _id test as in delete, using the first number in the path.
				lWhereid_Text = "_id = " + pUri.getPathSegments().get(1);
				if ( pSelection != null ) {
				    lWhereid_Text += " and (" + pSelection + ")";
				}
				//execute query with QueryBuilder
				lResult = queryBuilder.query(pDb, pProjection, lWhereid_Text, pSelectionArgs,null, null, pSortOrder);
				lResult.setNotificationUri(pContext.getContentResolver(), CONTENT_URI);
				break;
		}
		// Codes without a case, such as expired, truncate or flush, return null rather than an
		// empty cursor.
		return( lResult );
	}

	/**
	 * This method must be implemented by classes that inherit this class
	 * 
	 * @param pDb open database
	 * @param pMatch match
	 * @param pUri uri
	 * @param pValues values ContentValues
	 * @param pSelection selection String
	 * @param pSelectionArgs selection args String[]
	 * @return number of rows updated
	 */
	@Override
	public int update(final SQLiteDatabase pDb, final int pMatch, final Uri pUri, final ContentValues pValues, final String pSelection,
			final String[] pSelectionArgs) {
		int lResult = 0;
		switch (pMatch) {	
		// Only single-row URIs update anything. Every other code returns 0 without touching the
		// database.
		case LICENSE_FILES_ID:
			String lWhereId_Text = "_id = " + pUri.getPathSegments().get(1);
			if ( pSelection != null ) {
			    lWhereId_Text += " and (" + pSelection + ")";
			}
			// Unlike insert, this does not copy the path IDs into pValues. licenseID and fileID
			// change only if the caller puts them there.
			lResult = pDb.update(this.getTableName(), pValues, lWhereId_Text, pSelectionArgs);
			break;
		}
		return lResult;
	}

	/**
	 * Create the Tables necessary for this Data Table
	 * 
	 * @param pDb open database
	 * @return true
	 */
	@Override
	public boolean createTables(final SQLiteDatabase pDb) {
		
		// IF NOT EXISTS leaves an existing table as it is, old columns included, so a repeated
		// call neither fails nor alters the schema.
		final StringBuilder lSbSql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + this.getTableName() + " ( ");
		
		// _id is INTEGER PRIMARY KEY, so it is the rowid that insert returns in its Uri.
		lSbSql.append("_id" + "  INTEGER  PRIMARY KEY,");			
		lSbSql.append(IColumns.LICENSE_ID + "  INTEGER,");
		lSbSql.append(IColumns.FILE_ID + "  INTEGER,");
		
		// Holds 0 or 1, stored in an INTEGER column.
		lSbSql.append(IColumns.PERSISTENT + "  INTEGER,");
		// eTag and updatedTimeStamp are literal names that insert and createIndexes repeat, so
		// renaming one means changing every place it appears.
		lSbSql.append("eTag" + " TEXT, ");
		lSbSql.append("updatedTimeStamp" + " INTEGER ");
		lSbSql.append("); ");
		
		String lSql = lSbSql.toString();		
		// execSQL runs a single statement, and the string holds exactly one CREATE.
		pDb.execSQL(lSql);
		
		return true;
	}

	/**
	 * This method must be implemented by classes that inherit this class
	 * 
	 * Drop the Tables created for this Data Table
	 * 
	 * @param pDb open database
	 * @return true
	 */
	@Override
	public boolean dropTables(SQLiteDatabase pDb) {
		// Has no IF EXISTS, so the table must exist or execSQL throws SQLException.
		String lSql = "drop table " + this.getTableName() + ";";
		pDb.execSQL(""+lSql);
		return true;
	}

	@Override
	public void createIndexes(final SQLiteDatabase pDb) {
		String lSql;
		// No index statement uses IF NOT EXISTS, so this must run once per new table. A second
		// call throws SQLException at the first index.
		lSql = "CREATE INDEX idx_" + this.getTableName() + "_fileID ON " + this.getTableName() + "(" + IColumns.FILE_ID + ");";		
		pDb.execSQL(lSql);
		// Makes each (fileID, licenseID) pair unique, which is what keeps insert's
		// update-then-replace to one row per pair. Creating it fails if duplicate pairs are
		// already stored.
		lSql = "CREATE UNIQUE INDEX idx_" + this.getTableName() + "_fileID_licenseID ON " + this.getTableName() + "(" + IColumns.FILE_ID + "," + IColumns.LICENSE_ID + ");";
		pDb.execSQL(lSql);
		lSql = "CREATE INDEX idx_" + this.getTableName() + "_licenseID ON " + this.getTableName() + "(" + IColumns.LICENSE_ID + ");";
		pDb.execSQL(lSql);
		
		// Plain indexes on the timestamp column, which insert fills, and on the eTag column.
		lSql = "CREATE INDEX idx_" + this.getTableName() + "_updatedTimeStamp ON " + this.getTableName() + "(" + "updatedTimeStamp" + ");";
		pDb.execSQL(lSql);
		lSql = "CREATE INDEX idx_" + this.getTableName() + "_eTag ON " + this.getTableName() + "(" + "eTag" + ");";
		pDb.execSQL(lSql);
	}
};
