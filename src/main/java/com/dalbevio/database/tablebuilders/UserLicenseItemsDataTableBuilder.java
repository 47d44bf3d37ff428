/*
 * Serves the user-license-items table for a content provider. It creates the table and its
 * indexes, registers its URIs on a shared UriMatcher, and turns each matched code into SQL against
 * this table and the related item, image, person and license tables. The provider asks
 * supportsMatch whether a code belongs here, then sends the same code to query, insert, update,
 * delete or getType. Every query cursor except the single-item one is registered for notifications
 * on CONTENT_URI, so writers must notify that URI for observers to refresh. Item and search
 * queries are also narrowed by a parental-controls certificate filter, rebuilt from preferences
 * and a provider lookup on every call.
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
import com.dalbevio.database.SqliteCatalogProvider;
import com.dalbevio.database.interfaces.IBaseColumns;
import com.dalbevio.engine.datatypes.ParentalControlCertificate;
import com.dalbevio.engine.interfaces.datatypes.IMutableParentalControlCertificate;
import com.dalbevio.engine.interfaces.datatypes.IParentalControlCertificate;
import com.dalbevio.engine.utils.PrebuildSearchKeyWords;
import com.dalbevio.gateway.configuration.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * getTableName returns TAG, so the stored table name, every URI path, both content types and the
 * raw SQL strings all come from this one constant.
 */
public class UserLicenseItemsDataTableBuilder extends DataTableBuilder 
{	
    private static final String	TAG = "tblUserLicenseItems";
    
	// UriMatcher constant for URI content
	private static final int USER_LICENSE_ITEMS_INFO           = 28001;
	/**
	 * The matcher comes from outside this class, so these codes must stay distinct from any other
	 * codes registered on it; supportsMatch and every switch below pick branches by these values
	 * alone.
	 */
	private static final int USER_LICENSE_ITEMS_ID             = 28002;
	private static final int USER_LICENSE_ITEMS_LIST           = 28003;
	private static final int USER_LICENSE_ITEMS_SQLRAW         = 28004;
	private static final int USER_LICENSE_ITEMS_EXPIRED        = 28005;
	private static final int USER_LICENSE_ITEMS_TRUNCATE       = 28006;
	private static final int USER_LICENSE_ITEMS_FLUSH	       = 28007;
	private static final int USER_LICENSE_ITEMS_MISSING        = 28008;
	private static final int USER_LICENSE_COMPOUNDKEYS         = 28009;
	private static final int USER_LICENSE_SEARCH               = 28010;
	private static final int USER_LICENSE_DIVIDER              = 28011;
	private static final int USER_LICENSE_ITEM_IDS             = 28012;
	private static final int USER_LICENSE_PERSON_SEARCH        = 28013;
	private static final int USER_LICENSE_TITLE_SEARCH         = 28014;
    private static final int USER_LICENSE_SEARCH_TITLE_PERSON  = 28015;
    private static final int USER_LICENSE_ITEMS_WITH_ITEM_ACCESS  = 28016;

    
    /**
     * Column positions in the cursor from USER_LICENSE_COMPOUNDKEYS, in the order that select
     * lists them: itemId, licenseId, compoundKey, then tblUserLicenses._id.
     */
    public interface ICompoundKeyColumn_indexs extends IBaseColumns {
    	
    	static final int COMPOUND_KEY_ITEM_ID_INDEX 		= 0;
    	static final int COMPOUND_KEY_ITEM_LICENSE_ID_INDEX = 1;
    	static final int COMPOUND_KEY_INDEX 				= 2;
    	static final int COMPOUND_KEY_USER_LICENSE_ID_INDEX = 3;
    	
    }
    
    
    /**
     * USER_LICENSE_ID and REAL_USER_LICENSE_ID are separate columns; only REAL_USER_LICENSE_ID is
     * used to join tblUserLicenses.
     */
    public interface IColumns extends IBaseColumns 
    {
        public final static String USER_LICENSE_ID      = "userLicenseID";
        public final static String REAL_USER_LICENSE_ID = "realUserLicenseID";
        public final static String ITEM_ID            = "itemID";    
        public final static String PARENT_ITEM_ID     = "parentItemID";    
        
        public final static String SOURCE_TYPE        = "sourceType";
        public final static String PRESENTATION_TYPE  = "presentationType";
    }
	
    // Uris for manipulating data      
	
	// Public Base Uri for this table
	public static final Uri CONTENT_URI = Uri.parse("content://" 
			+ "com.dalbevio.cache"
			+ "/" + TAG);
	
    // Public Uri for all rows
	public static final Uri CONTENTS_URI = Uri.parse("content://" 
			+ "com.dalbevio.cache"
			+ "/" + TAG +"s");
    
	// Public Uri for getting the Information of this table on SqliteCatalogProvider
	public static final Uri INFO_URI = Uri.parse(
			"content://" + "com.dalbevio.cache" 
			+ "/" + TAG 
			+ "/info" );
    
	// Public Uri for running raw SQL on this table on SqliteCatalogProvider
	public static final Uri SQLRAW_URI = Uri.parse(
			"content://" + "com.dalbevio.cache" 
			+ "/" + TAG 
			+ "/sql/raw" );
	
    // Public Uri for truncating this table on SqliteCatalogProvider
	public static final Uri CONTENT_TRUNCATE = Uri.parse(
			"content://" + "com.dalbevio.cache" 
			+ "/" + TAG 
			+ "/sql/truncate" );
	
    /**
     * Maps to the flush code, which delete handles exactly like truncate.
     */
    public static final Uri CONTENT_FLUSH = Uri.parse(
			"content://" + "com.dalbevio.cache" 
			+ "/" + TAG 
			+ "/sql/flush" );
    /**
     * This path is registered with USER_LICENSE_ITEM_IDS, so a query on it returns one
     * comma-joined id list rather than rows.
     */
    public static final Uri CONTENT_ITEMS = Uri.parse(
			"content://" + "com.dalbevio.cache" 
			+ "/" + TAG 
			+ "/items" );
    
    public static final String TYPE_EXPANDABLE_GROUP = "EXPANDABLE_GROUP";
    public static final String TYPE_ITEM             = "ITEM";
    public static final String TYPE_COMBINED         = "COMBINED";
    public static final String TYPE_MOVIE_GROUP      = "MOVIE_GROUP";
    public static final String TYPE_TV_GROUP         = "TV_GROUP";
    public static final String TYPE_GROUP            = "GROUP";
    public static final String TYPE_LANDING_GROUP    = "LANDING_GROUP";
    public static final String TYPE_ROOT             = "ROOT";
    public static final String TYPE_PROMOTION         = "NEW_PROMOTION";
    public static final String TYPE_DIVIDER_GROUP         = "DIVIDER_GROUP";

    /**
     * Collection MIME type that getType returns for list-like codes; CONTENT_TYPE below is the
     * single-row type.
     */
    public static final String CONTENTS_TYPE = "vnd.android.cursor.dir" +
		"/vnd.dalbevio.cache" + "/" + TAG +"s";
    public static final String CONTENT_TYPE = "vnd.android.cursor.item" +
    		"/vnd.dalbevio.cache" + "/" + TAG;
    
    /**
     * Registering here means the shared matcher knows this table's paths as soon as the builder
     * exists.
     */
    public UserLicenseItemsDataTableBuilder(UriMatcher uriMatcher, 
    		Context context)
    {
    	super(uriMatcher,context);
    	addMatcherUri(uriMatcher);
    }


    @Override
    public int getTableVersion() { return 1; }
	
	@Override
	public boolean supportsMatch(int uriMatch) 
	{
		// The provider routes a code here only when this returns true, so a code added in
		// addMatcherUri must also be listed here.
		return uriMatch == USER_LICENSE_ITEMS_INFO
			|| uriMatch == USER_LICENSE_ITEM_IDS
			|| uriMatch == USER_LICENSE_ITEMS_ID
			|| uriMatch == USER_LICENSE_ITEMS_MISSING
			|| uriMatch == USER_LICENSE_SEARCH
			|| uriMatch == USER_LICENSE_DIVIDER
			|| uriMatch == USER_LICENSE_COMPOUNDKEYS
			|| uriMatch == USER_LICENSE_ITEMS_LIST
			|| uriMatch == USER_LICENSE_ITEMS_SQLRAW
			|| uriMatch == USER_LICENSE_ITEMS_EXPIRED
			|| uriMatch == USER_LICENSE_ITEMS_TRUNCATE
			|| uriMatch == USER_LICENSE_ITEMS_FLUSH
			|| uriMatch == USER_LICENSE_PERSON_SEARCH
			|| uriMatch == USER_LICENSE_TITLE_SEARCH
            || uriMatch == USER_LICENSE_SEARCH_TITLE_PERSON
            || uriMatch == USER_LICENSE_ITEMS_WITH_ITEM_ACCESS;
	}

    @Override
	public String getType(int uriMatch) 
    {
		// Codes not listed, such as truncate, flush, missing and compound keys, fall through and
		// return null. TAG and both type strings are non-null constants, so the ternaries always
		// yield the type.
		String result = null;
		switch (uriMatch) {
		case USER_LICENSE_ITEMS_INFO:
		case USER_LICENSE_ITEMS_LIST:
		case USER_LICENSE_ITEMS_SQLRAW:
		case USER_LICENSE_ITEMS_EXPIRED:
		case USER_LICENSE_SEARCH:
		case USER_LICENSE_PERSON_SEARCH:
		case USER_LICENSE_TITLE_SEARCH:
        case USER_LICENSE_SEARCH_TITLE_PERSON:
        case USER_LICENSE_ITEMS_WITH_ITEM_ACCESS:
			result = TAG != null && CONTENTS_TYPE != null ? 
					CONTENTS_TYPE : null;
			break;
		case USER_LICENSE_ITEMS_ID:
		case USER_LICENSE_DIVIDER:
		case USER_LICENSE_ITEM_IDS:
			result = TAG != null &&  CONTENT_TYPE != null ?
					CONTENT_TYPE : null; 
			break;
		}
		return result;
	}
    
    @Override
	public int delete(SQLiteDatabase db, int uriMatch, 
			Uri uri, 
			String selection, String[] selectionArgs) throws SQLException
    {
    	int result = 0;
    	
    	switch ( uriMatch ) {
		case USER_LICENSE_ITEMS_ID:
		{
			// Segment 0 is the table name and segment 1 is the numeric id matched by "#". Here the
			// id is compared with realUserLicenseID, so one call removes every item row of that
			// license. Example: .../tblUserLicenseItems/9 with selection "itemID = ?" gives
			// "realUserLicenseID = 9 and (itemID = ?)".
			String idText = uri.getPathSegments().get(1);
			String updateSQL = IColumns.REAL_USER_LICENSE_ID+" = "+idText;
			if (selection != null)
			{
				updateSQL += " and ("+selection+")";
			}
			result = db.delete(getTableName(),
					updateSQL, 
					selectionArgs);
		}
		break;
		case USER_LICENSE_ITEMS_TRUNCATE:
			// The always-true clause removes every row and still makes SQLite report how many were
			// deleted.
			result = db.delete(getTableName(), " 1 = 1 ",null);				
			break;
		// Flush performs the same full delete as truncate.
		case USER_LICENSE_ITEMS_FLUSH:
			result = db.delete(getTableName(), " 1 = 1 ",null);				
			break;
    	}    	
    	return result;
    }

	@Override
	public Uri insert(SQLiteDatabase db, int uriMatch, 
			Uri url, ContentValues values)  throws SQLException 
	{
		Uri result = null;
		long row = 0;
		switch ( uriMatch ) {
		case USER_LICENSE_ITEMS_ID:
			// The path id is matched against itemID, not _id. It is used only in the where clause,
			// so a row inserted on a miss gets an itemID only if the caller also put one in
			// values.
			String idText = url.getPathSegments().get(1);
			String updateSQL = IColumns.ITEM_ID+" = "+idText;
			List<String> updateArgs = new ArrayList<String>();
			// Each license column present in values narrows the match, so an item listed under two
			// licenses keeps two rows. Example: path id 42 with userLicenseID 7 gives "itemID = 42
			// and userLicenseID = ?" with args ["7"].
			if (values.containsKey(IColumns.USER_LICENSE_ID)) {
				updateSQL += " and "+IColumns.USER_LICENSE_ID+" = ?";
				updateArgs.add(String.valueOf(values.getAsString(IColumns.USER_LICENSE_ID)));
			}
			if (values.containsKey(IColumns.REAL_USER_LICENSE_ID)) {
				updateSQL += " and "+IColumns.REAL_USER_LICENSE_ID+" = ?";
				updateArgs.add(String.valueOf(values.getAsString(IColumns.REAL_USER_LICENSE_ID)));
			}
			// The stamp goes into the caller's ContentValues as epoch milliseconds, so both the
			// update and the fallback replace store it.
			if (!values.containsKey("updatedTimeStamp")) {
				values.put("updatedTimeStamp", new Date().getTime());
			}
			if (!values.containsKey("updatedTimeStamp")) {
				values.put("updatedTimeStamp", new Date().getTime());
			}
			// Update the existing row first, insert only when nothing matched
			int c = db.update(getTableName(), values,updateSQL,
					updateArgs.toArray(new String[updateArgs.size()]));
			// replace runs only when no row matched, and it returns the new rowid or -1 on
			// failure.
			if (c == 0) {
				row = db.replace(getTableName(), null, values);
			}
			break;
		}
		// A matched update leaves row at 0, so null covers both an in-place update and a failed
		// replace. Only a fresh insert yields CONTENT_URI with the new rowid appended.
		if (row > 0) {
			result = ContentUris.withAppendedId(CONTENT_URI,row);
		}
		return result;
	}
    
	
	/**
	 * Builds the item select list from tblItems with no from clause; callers append from, where
	 * and order. items lists the distinct child itemIDs whose parentItemID in this table equals
	 * the item. cast and directors join person names by type, and buylicenses and rentlicenses are
	 * always null.
	 */
	private void populateItemBasicSelectString(StringBuilder sbSQLText) 
	{
		sbSQLText.append("select 'ITEM' as viewtype,"
				+"tblItems.itemID" 
				+" as "+IColumns.ITEM_ID+",");
		sbSQLText.append(" tblItems.type"
				+", tblItems.category"
				+", tblItems.title,");
		sbSQLText.append(" tblItems.synopsis"
				+", tblItems.mobileSynopsis,");
		sbSQLText.append(" tblItems.certificate"
				+", tblItems.videoLanguage,");
		sbSQLText.append(" tblItems.trailerUrl"
				+", tblItems.popularity"
				+", tblItems.year,");
		sbSQLText.append(" tblItems.runningTime"
				+", tblItems.filesize,");
		sbSQLText.append(" (select group_concat(distinct("+IColumns.ITEM_ID+")) from "+TAG+" tgi where "
			+"tgi."+IColumns.PARENT_ITEM_ID
				+" = tblItems.itemID) as items,");		
		sbSQLText.append(" (select group_concat(name) from tblItemPersons where "
						+"tblItemPersons.ItemID = tblItems.itemID and tblItemPersons.type = '"
						+"actor') as cast,");
		sbSQLText.append(" (select group_concat(name) from tblItemPersons where "
						+"tblItemPersons.ItemID = tblItems.itemID and tblItemPersons.type = '"
						+"director') as directors,");
		sbSQLText.append(" null as buylicenses,");
		sbSQLText.append(" null as rentlicenses");
	}

	/**
	 * Adds tblImages.url, so the caller's from clause must join tblImages.
	 */
	private void populateItemSelectString(StringBuilder sbSQLText) {
		populateItemBasicSelectString(sbSQLText);
		sbSQLText.append(" , tblImages.[url] ");
	}


	/**
	 * Adds tblItemItems.[order], so the from clause must join both tblImages and tblItemItems.
	 */
	private void populateItemOrderSelectString(StringBuilder sbSQLText) {
		populateItemSelectString(sbSQLText);
		sbSQLText.append(" , tblItemItems.[order] ");
	}

	/**
	 * Adds tblGroupItems.[order], so the from clause must join both tblImages and tblGroupItems.
	 */
	private void populateGroupItemOrderSelectString(StringBuilder sbSQLText) {
		populateItemSelectString(sbSQLText);
		sbSQLText.append(" , tblGroupItems.[order] ");
	}

	
	/**
	 * Runs one item query: the basic select list, an image url picked by geometry when extras is
	 * given, a null description, then the caller's where clause and the parental filter. extras[0]
	 * binds the geometry and is the only bound argument, so where must contain no '?' of its own.
	 * The cursor gets no notification URI.
	 */
	private Cursor fetchItem(SQLiteDatabase db, String where,String sortOrder,String[] extras)
	{
		StringBuilder sbSQLText = new StringBuilder();
		populateItemBasicSelectString(sbSQLText);
		
		if (extras != null) {
			// A scalar subquery, so each item gets at most one url even when several images match;
			// with no image of that geometry, url is null.
			sbSQLText.append(" ,(select url from tblImages where "
				+"tblImages.itemId = tblItems.itemID and geometry = ?"
				+ ") as [url] ");
		}
		else {
			sbSQLText.append(" ,null as [url] ");
		}
		sbSQLText.append(" ,null as description ");
		sbSQLText.append(" from tblItems");
		if( where != null )
		{
			sbSQLText.append(" where "+where);
		}
		// Recomputed on each call by reading preferences and querying the provider; null means no
		// certificate restriction.
		String pcWhere = getPaternatControlsWhereClause(db, mContext);
		if( pcWhere != null && pcWhere != "")
		{
			// Chooses the joiner so the filter either opens the where clause or is ANDed after the
			// caller's condition.
			sbSQLText.append( (where == null)? " where ": " and ");
			sbSQLText.append(" "+pcWhere);
		}
		if (sortOrder != null)
		{
			sbSQLText.append(" order by "+sortOrder);
		}
		Cursor cursor = db.rawQuery(sbSQLText.toString(),
				extras != null ? new String[] { extras[0] } : null);
    	return cursor;
	}
	

	@Override
	public Cursor query(SQLiteDatabase db, int uriMatch, 
			Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) 
	{
    	Cursor result = null;
		// Construct a SQL Query Builder
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Set the table	                       
		qb.setTables(getTableName()); 
		
		StringBuilder sqlText = new StringBuilder(200);
		switch (uriMatch) {
		case USER_LICENSE_ITEMS_INFO:
			// For INFO and SQLRAW the selection string is the whole SQL statement and
			// selectionArgs binds its placeholders; projection, uri and sortOrder are ignored.
			result = db.rawQuery(selection, selectionArgs);
			result.setNotificationUri(context.getContentResolver(), 
					CONTENT_URI);

			break;
		case USER_LICENSE_ITEMS_SQLRAW:
			result = db.rawQuery(selection, selectionArgs);
			result.setNotificationUri(context.getContentResolver(), 
					CONTENT_URI);
			break;
		case USER_LICENSE_ITEMS_ID:
			// The numeric segment is matched against tblItems.itemID, so this returns the
			// catalogue item row, not a row of this table. No geometry is passed, so url is null.
			String where = " tblItems.itemID"
			  + "  = "+uri.getPathSegments().get(1);
			if( selection != null )
			{
				where += " and ("+selection+")";
			}
			result = fetchItem(db, where,sortOrder,null);
			break;
		
		
		case USER_LICENSE_ITEM_IDS:
			// Returns one row with one column: the comma-joined distinct itemIds that have a real
			// license id above zero, or null when none do.
			sqlText.append("select group_concat(distinct("
					+"itemId)) from "+TAG+" where "
					+"realUserLicenseId > 0");
			result = db.rawQuery(sqlText.toString(), null);
			result.setNotificationUri(context.getContentResolver(), 
					CONTENT_URI);

		   break;
		
		case USER_LICENSE_ITEMS_LIST:

	    	// The only branch that uses the query builder; projection, selection, args and
	    	// sortOrder apply directly to this table.
	    	result = qb.query(db, projection, selection, 
	    			selectionArgs, null, null,
	    			sortOrder);
			result.setNotificationUri(context.getContentResolver(), 
					CONTENT_URI);
			break;
			
		case USER_LICENSE_ITEMS_MISSING:
			// Returns, as one comma-joined string, the itemIds in this table that have no tblItems
			// row with a matching _id; the value is null when all are present.
			sqlText.append("select group_concat(itemId) as items"
					+" from "+TAG+" ");
			sqlText.append(" where itemId not in ("
					+"select _id from tblItems)");
			result = db.rawQuery(sqlText.toString(), null);
			result.setNotificationUri(context.getContentResolver(), 
					CONTENT_URI);			

			break;
			
		// Example: itemId 5 and licenseId 3 give 5 * 4294967296 + 3 = 21474836483. Only rows with
		// a userLicenseID of 0 or more and one of the listed states are returned, in the column
		// order of ICompoundKeyColumn_indexs.
		case USER_LICENSE_COMPOUNDKEYS:
			// The compound key packs the item id into the high 32 bits and the license id into the low bits
			sqlText.append("select itemId, licenseId, ((itemId << 32) + licenseId) as compoundKey, tblUserLicenses._id  ");
			sqlText.append(" from tblUserLicenseItems");
			// realUserLicenseID is the id of the user license in tblUserLicenses
			sqlText.append(" join tblUserLicenses on tblUserLicenses._id"
					+" = "+TAG+"."+UserLicenseItemsDataTableBuilder.IColumns.REAL_USER_LICENSE_ID);
			sqlText.append(" where "+IColumns.USER_LICENSE_ID+" > -1");
			sqlText.append(" and state in (0,1,4) ");
			result = db.rawQuery(sqlText.toString(), null);
			
			result.setNotificationUri(context.getContentResolver(), 
					CONTENT_URI);			
		   break;
		
		case USER_LICENSE_DIVIDER:
			// Builds a single constant row with no from clause. Each selectionArgs entry is
			// spliced in as a column expression, not bound, and a fixed _id of -1 is added.
			// selectionArgs must be non-null. Example: {"'A' as title"} gives "select 'DIVIDER' as
			// viewtype ,'A' as title, -1 as _id".
			sqlText.append("select 'DIVIDER' as viewtype ");
			for (int i = 0; i < selectionArgs.length; i++) {
				sqlText.append("," + selectionArgs[i]);				
			}
			sqlText.append(", -1 as _id");
			
			result = db.rawQuery(sqlText.toString(), null);
			result.setNotificationUri(context.getContentResolver(), 
					CONTENT_URI);
			
			break;
	  case USER_LICENSE_SEARCH:
	        // Returns licensed items in the same column layout as the item queries. The viewtype
	        // is ULITEM, the license description replaces the null description, and _id is
	        // synthetic.
	        sqlText.append("select 'ULITEM' as viewtype");
	        sqlText.append(" ,tblItems.itemID as "+IColumns.ITEM_ID);
	        sqlText.append(" ,tblItems.type");
	        sqlText.append(" , tblItems.category");
	        sqlText.append(" ,tblItems.title");
	        sqlText.append(" ,tblItems.synopsis");
	        sqlText.append(" ,tblItems.mobileSynopsis");
	        sqlText.append(" ,tblItems.certificate");
	        sqlText.append(" ,tblItems.videoLanguage");
	        sqlText.append(" , tblItems.trailerUrl");
	        sqlText.append(" , tblItems.popularity");	
	        sqlText.append(" , tblItems.year");
	        sqlText.append(" ,tblItems.runningTime");
	        sqlText.append(" ,tblItems.filesize");
	        sqlText.append(" ,null as items");
	        sqlText.append(" ,null as cast");
	        sqlText.append(" , null as directors ");
	        sqlText.append(" ,null as buylicenses ");
	        sqlText.append(" ,null as rentlicenses ");
	        sqlText.append(" ,tblImages.url ");
	        sqlText.append(" ,tblUserLicenses.description ");
	        // Packs itemID into the high 32 bits plus userLicenseId, giving one long id per row
	        // for cursor consumers. Example: item 5 under license 3 gives 21474836483.
	        sqlText.append(" ,((tblItems.itemID << 32) + userlicenseId) as _id ");
	        // The derived table keeps one row per itemId. With a single MAX aggregate, SQLite
	        // takes parentItemId and userLicenseId from the row holding the highest
	        // realUserLicenseId, and that id drives the join to tblUserLicenses.
	        sqlText.append(" from (select itemId, parentItemId, userLicenseId, MAX(realUserLicenseId) as realUserLicenseId from tblUserLicenseItems group by itemId) as tblUserLicenseItems");
	        sqlText.append(" join tblItems on tblUserLicenseItems.itemId = tblItems.itemID");
	        sqlText.append(" join tblUserLicenses on  tblUserLicenses.[_id] = tblUserLicenseItems.realUserLicenseId");
	        sqlText.append(" left outer join tblImages on tblImages.[itemId] = tblItems.itemID ");

	       String[] searchArgs = null;
	       if( null!=selectionArgs && selectionArgs.length>0) {
	    	// Appended right after the left outer join, this condition becomes part of its on
	    	// clause. Images are limited to the requested geometry, while items without such an
	    	// image still appear with a null url. It must come before the where clause for that
	    	// reason, and it is the only bound argument.
	    	sqlText.append(" and geometry = ?");
	    	searchArgs = new String[] { selectionArgs[0] };
	       }
           if( selection != null)
           {
                  sqlText.append(" where ");
                  sqlText.append(selection);
           }
           // Same parental filter as in fetchItem, joined with where or and depending on whether a
           // selection was given.
           String pcWhere = getPaternatControlsWhereClause(db, context);
           if( pcWhere != null && pcWhere != "")
           {
                  sqlText.append( (selection == null)? " where ": " and ");
                  sqlText.append(" "+pcWhere);
           }

	        result = db.rawQuery(sqlText.toString(), searchArgs);
	        result.setNotificationUri(context.getContentResolver(), CONTENT_URI);
	        break;

        case USER_LICENSE_PERSON_SEARCH:
        	// The selection is spliced in as raw SQL, and group by is added only with it; without
        	// a selection the aggregate collapses everything into one row.
        	sqlText.append("select tblItemPersons.itemID,group_concat(tblPersons.name) from "
        			+"tblItemPersons join tblPersons on personID = [tblPersons].[personID] ");
        	if( selection != null && !selection.isEmpty()) {
        		sqlText.append("where (");
        		sqlText.append(selection);
        		sqlText.append(") group by itemID");
        	}
        	result = db.rawQuery(sqlText.toString(), null);
			result.setNotificationUri(context.getContentResolver(), 
					CONTENT_URI);
            break;
        case USER_LICENSE_TITLE_SEARCH:
        	// Returns one row holding the comma-joined ids of items that match the selection, or
        	// of all items when selection is null or empty.
        	sqlText.append("select group_concat(tblItems.itemID) from tblItems ");
        	if( selection != null && !selection.isEmpty()) {
        		sqlText.append("where (");
        		sqlText.append(selection);
        		sqlText.append(") ");
        	}
        	result = db.rawQuery(sqlText.toString(), null);
			result.setNotificationUri(context.getContentResolver(),
					CONTENT_URI);
            break;
        case USER_LICENSE_SEARCH_TITLE_PERSON:
            // Reads the keyword table named by PrebuildSearchKeyWords, filtered by the raw
            // selection when one is given.
            sqlText.append("select * from " + PrebuildSearchKeyWords.getTableName() + " ");
        	if( selection != null && !selection.isEmpty()) {
        		sqlText.append("where (");
        		sqlText.append(selection);
        		sqlText.append(") ");
        	}
            result = db.rawQuery(sqlText.toString(), null);
            result.setNotificationUri(context.getContentResolver(), 
                    CONTENT_URI);
            break;
        case USER_LICENSE_ITEMS_WITH_ITEM_ACCESS :
        	   // The left join keeps every license item; lastAccessedTime is null when
        	   // tblItemsAccessed has no row for that item and real license id. The selection is
        	   // appended as a raw where clause.
        	   sqlText.append("select ");
               sqlText.append(TAG + "." + IColumns.ITEM_ID + " ");
               sqlText.append(",tblUserLicenseItems." + IColumns.USER_LICENSE_ID + " ");
               sqlText.append(",tblItemsAccessed.lastAccessedTime ");
               sqlText.append("from " + TAG + " ");
               sqlText.append("left join tblItemsAccessed on tblUserLicenseItems." + IColumns.ITEM_ID + " = tblItemsAccessed.itemID ");
               sqlText.append("and tblUserLicenseItems." + IColumns.REAL_USER_LICENSE_ID + " = tblItemsAccessed.userLicenseId ");
               if( selection != null){
            	   sqlText.append("where ");
            	   sqlText.append(selection + " ");
               }
	           result = db.rawQuery(sqlText.toString(), null);
	           result.setNotificationUri(context.getContentResolver(), CONTENT_URI);
	           break;
		
		
		}
    	return result;
	}

	@Override
	public int update(SQLiteDatabase db, int uriMatch, 
			Uri url, ContentValues values, 
			String selection, String[] selectionArgs) 
	{
		int result = 0;
		String idText = null;
		String updateSQL = null;
		switch ( uriMatch ) {
		case USER_LICENSE_ITEMS_ID:
			idText = url.getPathSegments().get(1);
			// Unlike delete and insert, update matches the path id against _id, the row's own key.
			// The selection is ANDed in, with selectionArgs bound to it.
			updateSQL = "_id = "+idText;
			if (selection == null) {
				result = db.update(getTableName(), values, updateSQL, selectionArgs);
			} else {
				result = db.update(getTableName(), values, updateSQL +
						" and ("+selection+")", selectionArgs);
			}
		break;
		}    

    	return result;
	}


	@Override
	public boolean createTables(SQLiteDatabase db ) {
		String sql = "";
		// Create the table			
		sql =  "CREATE TABLE IF NOT EXISTS "+this.getTableName();
    
		// With AUTOINCREMENT, ids of deleted rows are not reused. updatedTimeStamp holds the epoch
		// milliseconds that insert fills in when missing.
		db.execSQL(sql+(" ( "
				+"_id  INTEGER  PRIMARY KEY"
				+" AUTOINCREMENT"
				+","+IColumns.ITEM_ID+"  INTEGER"	
				+","+IColumns.PARENT_ITEM_ID+"  INTEGER"	
				+","+IColumns.USER_LICENSE_ID+"  INTEGER"
				+","+IColumns.REAL_USER_LICENSE_ID+"  INTEGER"
				+","+IColumns.SOURCE_TYPE+"  INTEGER"
				+","+IColumns.PRESENTATION_TYPE+"  INTEGER"
				+",eTag TEXT"
				+", updatedTimeStamp INTEGER"				
				+" ); "));
		return true;
	}

	@Override
	public String getTableName() {
		return TAG;
	}

	@Override
	public void createIndexes(SQLiteDatabase db) {
		// These statements have no IF NOT EXISTS, so this must run once, after createTables; a
		// second run on the same database throws.
		String sql1 = "CREATE INDEX idx_"+this.getTableName()+"_userLicenseID"
				+" ON "+this.getTableName()+"("+IColumns.USER_LICENSE_ID+");";
		String sql2 = "CREATE INDEX idx_"+this.getTableName()+"_realUserLicenseID"
					+" ON "+this.getTableName()+"("+IColumns.REAL_USER_LICENSE_ID+");";		
		String sql3 = "CREATE INDEX idx_"+this.getTableName()+"_itemID"
						+" ON "+this.getTableName()+"("+IColumns.ITEM_ID+");";
		String sql4 = "CREATE INDEX idx_"+this.getTableName()+"_updatedTimeStamp"
				+" ON "+this.getTableName()+"(updatedTimeStamp);";
		String sql5 = "CREATE INDEX idx_"+this.getTableName()+"_eTag"
				+" ON "+this.getTableName()+"(eTag);";	
	
		db.execSQL(sql1);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
		db.execSQL(sql5);
	}


	@Override
	public void addMatcherUri(UriMatcher uriMatcher) {
		// "#" matches one numeric segment, which the id branches read as path segment 1. Singular
		// TAG paths address one row or an action; plural TAG+"s" paths address collections and
		// searches.
		uriMatcher.addURI("com.dalbevio.cache", 
				TAG+"/"+"#",USER_LICENSE_ITEMS_ID);
		uriMatcher.addURI("com.dalbevio.cache", 
				TAG+"s"+"/",USER_LICENSE_ITEMS_LIST);
		uriMatcher.addURI("com.dalbevio.cache", 
				TAG+"/divider",USER_LICENSE_DIVIDER);
	    uriMatcher.addURI("com.dalbevio.cache", 
	            TAG+"/expired",USER_LICENSE_ITEMS_EXPIRED);
	    uriMatcher.addURI("com.dalbevio.cache", 
                TAG+"/info",USER_LICENSE_ITEMS_INFO);
	    uriMatcher.addURI("com.dalbevio.cache", 
                TAG+"/sql/raw",USER_LICENSE_ITEMS_SQLRAW);
	    uriMatcher.addURI("com.dalbevio.cache", 
                TAG+"/sql/truncate",USER_LICENSE_ITEMS_TRUNCATE);
	    uriMatcher.addURI("com.dalbevio.cache", 
                TAG+"/sql/flush",USER_LICENSE_ITEMS_FLUSH);
	    uriMatcher.addURI("com.dalbevio.cache", 
                TAG+"/items/missing",USER_LICENSE_ITEMS_MISSING);
	    uriMatcher.addURI("com.dalbevio.cache", 
	    		TAG+"s/compoundkeys",USER_LICENSE_COMPOUNDKEYS);
	    uriMatcher.addURI("com.dalbevio.cache", 
	    		TAG+"s/search",USER_LICENSE_SEARCH);
        uriMatcher.addURI("com.dalbevio.cache",
                TAG+"s/person_search",USER_LICENSE_PERSON_SEARCH);
        uriMatcher.addURI("com.dalbevio.cache",
                TAG+"s/title_search",USER_LICENSE_TITLE_SEARCH);
        uriMatcher.addURI("com.dalbevio.cache",
                TAG+"s/title_person_search",USER_LICENSE_SEARCH_TITLE_PERSON);
        uriMatcher.addURI("com.dalbevio.cache", 
                TAG+"/items",USER_LICENSE_ITEM_IDS);
        uriMatcher.addURI("com.dalbevio.cache", 
	    		TAG+"s/item_access",USER_LICENSE_ITEMS_WITH_ITEM_ACCESS);

	}

	@Override
	public boolean dropTables(SQLiteDatabase db) {
		// A plain drop table fails if the table is absent, so this should follow a successful
		// createTables.
		String sql = "drop table "+this.getTableName()+";";		
		db.execSQL(""+sql);
		return true;
	}
	
	// Parental Controls methods
	private List<IParentalControlCertificate> getAllowedCertificatesForCertificateGroupId(SQLiteDatabase db, Context context, String certificateGroupId ) {

	    // Returns null when no certificate group is set in preferences, which means no filtering.
	    // Otherwise it returns the certificates from the provider's CONTENT_PCL lookup for the
	    // group, empty when the cursor is null or has no rows.
	    List<IParentalControlCertificate> ret = null;
	    boolean isParentalControlsEnabled = (PreferenceUtils.getParentalControlsCertificateGroupId(context) != null)? true:false;
	    if( isParentalControlsEnabled ) {
	      ret = new ArrayList<IParentalControlCertificate>();

	      // The group id is appended as a path segment, and each cursor row becomes one
	      // certificate through buildFromCursor.
	      Uri pclUri = Uri.withAppendedPath(SqliteCatalogProvider.CONTENT_PCL, certificateGroupId);
	      Cursor c = SqliteCatalogProvider.getInstance(context).query(pclUri, null,null,null,null);
	      if( c != null ) {
	        if( c.moveToFirst() ) {
	          do {
	            IMutableParentalControlCertificate parentalControlCertificate = new ParentalControlCertificate();
	            ret.add(parentalControlCertificate.buildFromCursor(c));
	          } while(c.moveToNext());        
	        }
	        c.close();
	      }
	    }
	    return ret;
	  }
	
	  /**
	   * Keeps the lookup's null-versus-empty distinction: null when parental controls are off,
	   * otherwise one certificate id string per row.
	   */
	  public List<String> getAllowedCertificatesForCertificateGroupIdAsStrings(SQLiteDatabase db, Context context, String certificateGroupId ) {

	    List<IParentalControlCertificate> pclList = getAllowedCertificatesForCertificateGroupId( db, context, certificateGroupId );
	    List<String> ret;
	    if( pclList == null ) {
	      ret = null;
	    } else {
	      ret = new ArrayList<String>();
	      for( IParentalControlCertificate pcl : pclList ) {
	        ret.add(pcl.getCertificateId());
	      }
	    }
	    return ret;
	  }

	  /**
	   * Builds an in-list on [tblItems].[certificate] from the allowed ids, each wrapped in double
	   * quotes. Example: ids A and B give [tblItems].[certificate] in ("A","B"). Returns null for
	   * a null or empty list, so callers then add no filter.
	   */
	  private String getPaternatControlsWhereClause(SQLiteDatabase db, Context context) {
	    // The same preference is read again inside the lookup to decide whether parental controls
	    // are on.
	    String parentalGroupID = PreferenceUtils.getParentalControlsCertificateGroupId(context);

	    List<String> validCert = getAllowedCertificatesForCertificateGroupIdAsStrings(db, context, parentalGroupID );

	    String ret = null;
	    
	    if( validCert != null && validCert.size() > 0 ) {
	      StringBuffer sb = new StringBuffer();
	      sb.append("[tblItems].[certificate] in (");
	      for( int i = 0 ; i < validCert.size() ; i++) {
	        sb.append("\""+validCert.get(i)+"\"");
	        if( i < validCert.size()-1) {
	          sb.append(",");
	        }
	      }
	      sb.append(")");
	      ret = sb.toString();
	      

	    }
	    return ret;
	  }
	
}
