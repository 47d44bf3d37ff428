/*
 * Maps content URIs under com.dalbevio.cache onto the tblLicenses SQLite table. The table holds
 * one row per license, keyed by _id, with price, currency symbol, text fields, a persistent flag,
 * an eTag and an update timestamp. The constructor registers eight patterns on the given
 * UriMatcher. getType, query, insert, update and delete each switch on the matched code and return
 * null or 0 for codes they do not handle. Single-row URIs carry one number, which every method
 * uses as _id. insert writes with replace, so it both creates and overwrites rows.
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
 * Class LicensesDataTableBuilder.
 * 
 * The persistent (Boolean) defines whether the Licenses is persistent on
 * device or only temporarily.
 *
 */
public class LicensesDataTableBuilder extends DataTableBuilder {

	/**
	 * The tag used for logging
	 */
	@SuppressWarnings("unused")
	private static final String  TAG = "tblLicenses";
	
	/**
	 * tblLicenses content Uri
	 */
	public static final Uri  CONTENT_URI = Uri.parse("content://com.dalbevio.cache/tblLicenses");
	/**
	 * tblLicenses content Uri List
	 */
	public static final Uri  CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/tblLicenses" + "s");
	/**
	 * tblLicenses content Uri table info
	 */
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/tblLicenses/info");
	/**
	 * tblLicenses content Uri SQL Raw
	 */
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/tblLicenses/sql/raw");
	/**
	 * tblLicenses content Uri SQL Truncate table
	 */
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/tblLicenses/sql/truncate");
	/**
	 * tblLicenses content Uri SQL Flush table (delete all records from table)
	 */
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/tblLicenses/sql/flush");
	
	/** Mime types used by this Data Table 
	 * 	vnd.android.cursor.item/vnd.dalbevio.cache/tblLicenses
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dalbevio.cache/tblLicenses";

	/**
	 * Specific Data Table columns IColumns Interface Class
	 *
	 */
	public interface IColumns extends IBaseColumns {
		/** licenses table column license id (int) */
		public static final String LICENSE_ID = "_id";			
		/** licenses table column price (real) */		
		public static final String PRICE = "price"; 
		/** licenses table column currency symbol (text) */		
		public static final String CURRENCYSYMBOL = "currencySymbol"; 
		/** licenses table column name (text) */		
		public static final String NAME = "name"; 
		/** licenses table column description (text) */		
		public static final String DESCRIPTION = "description"; 
		/** licenses table column playtime (text) */		
		public static final String PLAYTIME = "playtime"; 
		/** licenses table column window (text) */		
		public static final String WINDOW = "window"; 
		/**
		 * Persistent (0/1) means that the License is permanently located on the device
		 */
		public static final String PERSISTENT = "persistent";
	}
	
	/**
	 * Mime types used by this Data Table 
	 * 	vnd.android.cursor.dir/vnd.dalbevio.cache/tblLicensess
	 */
	public static final String CONTENTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dalbevio.cache/tblLicensess";

	/**
	 * These codes must not repeat those of other builders sharing the matcher. The 23000 block
	 * keeps them apart from the 22000 codes of tblLicenseFiles.
	 */
	private final static int LICENSES =  23000;
	private static final int LICENSES_INFO = 23001;
	private static final int LICENSES_ID =  23002;	
	private static final int LICENSES_LIST = 23003;
	private static final int LICENSES_SQLRAW = 23004;	
	private static final int LICENSES_EXPIRED = 23005;
	private static final int LICENSES_TRUNCATE = 23006;
	private static final int LICENSES_FLUSH = 23007;
    private static final int TABLE_VERSION = 1;	
	
	
	/** Constructor
	 * 
	 * 
	 * @param pUriMatcher uri matcher
	 * @param pAppContext application context
	 */
	public LicensesDataTableBuilder(final UriMatcher pUriMatcher, final Context pAppContext) {
		// Registration only reads the constant table name, so it can run right after super.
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
	 *       => tblLicenses
	 */
	@Override
	public String getTableName() {
		// URI patterns, SQL and index names are all built from this string.
		return "tblLicenses";
	}

	@Override
	public boolean supportsMatch(final int pMatch) {
		// Returns true for the eight codes added in addMatcherUri and false for any other code.
		switch(pMatch) {
			case LICENSES_INFO:
			case LICENSES:
			case LICENSES_ID:
			case LICENSES_LIST:
			case LICENSES_SQLRAW:
			case LICENSES_EXPIRED:
			case LICENSES_TRUNCATE:
			case LICENSES_FLUSH:
				return(true);
		}
		return(false);
	}
	
	@Override
	public void addMatcherUri(final UriMatcher pMatcher) {
		// The single # segment, as in tblLicenses/7, accepts only digits. insert, query, update
		// and delete all read it as _id.
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/#", LICENSES_ID);
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/", LICENSES);
		// Gives tblLicensess, the path of CONTENTS_URI.
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "s/", LICENSES_LIST);		
		// supportsMatch and getType know this path, but no data method has a case for it, so they
		// return null or 0.
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/expired", LICENSES_EXPIRED);		
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/info", LICENSES_INFO);
		// query runs the selection of a raw request as SQL, and delete empties the table for
		// truncate and flush.
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/sql/raw", LICENSES_SQLRAW);
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/sql/truncate", LICENSES_TRUNCATE);
		pMatcher.addURI("com.dalbevio.cache", this.getTableName() + "/sql/flush", LICENSES_FLUSH);		
	}

	/**
	 * This method must be implemented by classes that inherit this class
	 * 
	 * Returns a type based on the provided match 
	 * </br> <p>
	 *  MimeType vnd.android.cursor.dir/vnd.dalbevio.cache = LICENSES_INFO, LICENSES_LIST,
	 *                                LICENSES_SQLRAW, LICENSES_EXPIRED
	 *  <p>  
	 *  MimeType vnd.android.cursor.item/vnd.dalbevio.cache = LICENSES_ID  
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
		// LICENSES, LICENSES_TRUNCATE and LICENSES_FLUSH have no case and return null.
		switch (pMatch) {
			case LICENSES_INFO:
			case LICENSES_LIST:			
			case LICENSES_SQLRAW:		
			case LICENSES_EXPIRED:			
				lResult = CONTENTS_TYPE;
				break;
			case LICENSES_ID:
				lResult = CONTENT_TYPE;
				break;
		}
		return lResult;
	}
	
	/**
	 * This method must be implemented by classes that inherit this class
	 * 
	 *  If match equals LICENSES_ID, the respective record is deleted from the database.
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
		
		case LICENSES_ID:
			// For .../tblLicenses/7 the segments are [tblLicenses, 7], which gives _id = 7.
			String lWhereid_Text = "_id = " + pUri.getPathSegments().get(1);
			if ( pSelection != null ) {
			    // The parentheses keep the caller's condition grouped, so an OR in it cannot widen
			    // the delete beyond that _id.
			    lWhereid_Text += " and (" +pSelection + ")";
			}
			lResult = pDb.delete(this.getTableName(), lWhereid_Text, pSelectionArgs);
			break;
		case LICENSES_TRUNCATE:
		case LICENSES_FLUSH:
			// The always-true clause deletes every row and returns how many were removed. The
			// selection arguments are not used.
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
	 * @param pValues Content Values
	 * @return inserted values Uri
	 * 
	 * @throws SQLException
	 */
	@Override
	public Uri insert(final SQLiteDatabase pDb, final int pMatch, final Uri pUri,
			final ContentValues pValues) throws SQLException {
		Uri lReturnUri    = null;
		// Stays 0 for every code except LICENSES_ID, so those codes return null.
		long lResultSync  = 0;
		
		switch (pMatch) {
			case LICENSES_ID:
				// The path number as text, for example 7. It is always a digit string, because #
				// matches only digits.
				String lLto_id = pUri.getPathSegments().get(1);
				
				// An _id already present in pValues wins over the path. The string 7 is stored as
				// the integer 7 through the column's INTEGER affinity. The caller's ContentValues
				// object is changed in place.
				if ( lLto_id != null && lLto_id.length()>0 && !pValues.containsKey(IColumns.LICENSE_ID) ) {
					pValues.put(IColumns.LICENSE_ID, lLto_id);
				}
				
				// The timestamp is in milliseconds since the epoch, and a value the caller set is
				// kept.
				if ( !pValues.containsKey("updatedTimeStamp")) {
					pValues.put("updatedTimeStamp", new Date().getTime());
				}
				
				//insert or replace the license record
				lResultSync = pDb.replace(this.getTableName(), null, pValues);
				break;
		}
		
		if ( lResultSync > 0 ) lReturnUri = ContentUris.withAppendedId(CONTENT_URI, lResultSync);
		
		return(lReturnUri);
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
		
		Cursor lResultCursor = null;
		String lWhereid_Text;
		// Only the table-backed cases use this builder.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(this.getTableName());
		
		switch (pMatch) {			
			// The selection holds the full SQL statement and pSelectionArgs bind its placeholders.
			// Projection, URI and sort order are ignored.
			case LICENSES_SQLRAW:
				//execute raw query
				lResultCursor = pDb.rawQuery(pSelection, pSelectionArgs);
				// All cursors register on the base CONTENT_URI, so one change notification on it
				// reaches cursors from every case.
				lResultCursor.setNotificationUri(pContext.getContentResolver(), CONTENT_URI);
				break;			
			// Same handling as the raw case, with the selection as the complete statement.
			case LICENSES_INFO:
				//execute raw query
				lResultCursor = pDb.rawQuery(pSelection, pSelectionArgs);
				lResultCursor.setNotificationUri(pContext.getContentResolver(), CONTENT_URI);
				break;			
			// Whole-table queries pass projection, selection and sort order straight through, with
			// no grouping.
			case LICENSES:
			case LICENSES_LIST:
				//execute query with QueryBuilder
				lResultCursor = queryBuilder.query(pDb, pProjection, pSelection, pSelectionArgs, null, null, pSortOrder);
				lResultCursor.setNotificationUri(pContext.getContentResolver(), CONTENT_URI);
				break;
			case LICENSES_ID:
				// Uses the single path number, for example _id = 7.
				lWhereid_Text = "_id = " + pUri.getPathSegments().get(1);
				if ( pSelection != null ) {
				    lWhereid_Text += " and (" + pSelection + ")";
				}
				//execute query with QueryBuilder
				lResultCursor = queryBuilder.query(pDb, pProjection, lWhereid_Text, pSelectionArgs,null, null, pSortOrder);
				lResultCursor.setNotificationUri(pContext.getContentResolver(), CONTENT_URI);
				break;
		}
		// expired, truncate and flush have no case here and return null rather than an empty
		// cursor.
		return( lResultCursor );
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
		// Only single-row URIs update. Any other code returns 0 and leaves the table alone.
		case LICENSES_ID:
			String lWhereId_Text = "_id = " + pUri.getPathSegments().get(1);
			if ( pSelection != null ) {
			    lWhereId_Text += " and (" + pSelection + ")";
			}
			// If pValues contains _id, the update can move the row to a different key.
			lResult = pDb.update(this.getTableName(), pValues, lWhereId_Text, pSelectionArgs);
			break;
		}
		return(lResult);
	}

	/**
	 * Create the Tables necessary for this Data Table
	 * 
	 * @param pDb open database
	 * @return true
	 */
	@Override
	public boolean createTables(final SQLiteDatabase pDb) {		
		// IF NOT EXISTS keeps an existing table and its old columns, so calling this again changes
		// nothing.
		StringBuilder lSbSql = new StringBuilder( "CREATE TABLE IF NOT EXISTS " + this.getTableName() + " ( ");		
		// _id is INTEGER PRIMARY KEY and therefore equals the rowid, which is what lets insert
		// build its return Uri from the value replace returns.
		lSbSql.append(IColumns.LICENSE_ID    + "  INTEGER  PRIMARY KEY,");
		// price is stored as a floating-point value. The following text columns keep whatever
		// strings the caller supplies.
		lSbSql.append(IColumns.PRICE         + "  REAL,");
		lSbSql.append(IColumns.CURRENCYSYMBOL + "  TEXT,");
		lSbSql.append(IColumns.NAME           + "  TEXT,");
		lSbSql.append(IColumns.DESCRIPTION    + "  TEXT,");
		lSbSql.append(IColumns.PLAYTIME       + "  TEXT,");
		lSbSql.append(IColumns.WINDOW         + "  TEXT,");
		// Holds 0 or 1.
		lSbSql.append(IColumns.PERSISTENT     + "  INTEGER,");
		// eTag and updatedTimeStamp are literal names that insert and createIndexes repeat, so
		// renaming one means changing every place it appears.
		lSbSql.append("eTag"                  + " TEXT, ");
		lSbSql.append("updatedTimeStamp" + " INTEGER ");
		lSbSql.append("); ");

		String lSql = lSbSql.toString();		
		// One CREATE statement, run by a single execSQL.
		pDb.execSQL(lSql);		
		return(true);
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
		// Has no IF EXISTS, so execSQL throws SQLException when the table is absent.
		String lSql = "drop table " + this.getTableName() + ";";
		pDb.execSQL(""+lSql);
		return(true);
	}

	@Override
	public void createIndexes(final SQLiteDatabase pDb) {
		String lSql1, lSql2;
		/* indexes supporting incremental updates */
		lSql1 = "CREATE INDEX idx_" + this.getTableName() + "_updatedTimeStamp ON " + this.getTableName() + "(" + "updatedTimeStamp" + ");";
		// Neither statement uses IF NOT EXISTS, so this must run once per new table. No unique
		// index is added, because _id already acts as the key.
		lSql2 = "CREATE INDEX idx_" + this.getTableName() + "_eTag ON " + this.getTableName() + "(" + "eTag" + ");";
		// execSQL runs only a single statement, so each index is created separately
		pDb.execSQL(lSql1);
		// This runs after the first statement. If the timestamp index already exists, the
		// SQLException raised there stops the method before the eTag index is made.
		pDb.execSQL(lSql2);
	}
	
};
