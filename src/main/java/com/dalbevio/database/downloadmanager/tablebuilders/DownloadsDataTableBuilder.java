/*
 * Gives one download queue its own SQLite database file and its own UriMatcher, and serves the
 * tblDownloads table through them. The constructor opens or creates Download_<user>.db in the
 * queue's folder and runs the schema steps. It then registers paths whose authority is the queue
 * name. Match codes are small constants shifted by the offset the caller passes in, and every
 * routing method subtracts getMatcherOffset() before switching. getDatabase and getMatch expose
 * the opened database and the matcher to the caller.
 */
package com.dalbevio.database.downloadmanager.tablebuilders;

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
import com.dalbevio.database.downloadmanager.interfaces.IDownloadManagerDataTableBuilder;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;

import java.util.Date;

public class DownloadsDataTableBuilder extends DataTableBuilder implements IDownloadManagerDataTableBuilder{

	private static final String TAG = "tblDownloads";

	/*
	 * MIME types
	 */
		
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/"+TAG;
    	
    public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/"+TAG+ 's';

    /**
     * Private matcher created in the constructor and filled once by addMatcherUri.
     */
    private UriMatcher mMatcher = null;
    /**
     * Added to every constant below when registering and subtracted when routing; with offset 100,
     * code 102 is DOWNLOAD_ID.
     */
    private int mMatcherOffset = -1;
    
    /**
     * Base codes run 0 to 8: root 0, info 1, single row 2, list 3, raw SQL 4, expired 5, truncate
     * 6, flush 7, ids 8. They only mean something after the offset is removed.
     */
    private static final int DOWNLOADS_INFO = 1;
	private static final int DOWNLOADS = DOWNLOADS_INFO - 1;
	private static final int DOWNLOAD_ID = DOWNLOADS_INFO + 1;

	private static final int DOWNLOADS_LIST = DOWNLOAD_ID+1;
    private static final int DOWNLOADS_SQLRAW =  DOWNLOADS_LIST + 1;

	private static final int DOWNLOADS_EXPIRED = DOWNLOADS_SQLRAW + 1;
	private static final int DOWNLOADS_TRUNCATE = DOWNLOADS_EXPIRED + 1;
	private static final int DOWNLOADS_FLUSH = DOWNLOADS_TRUNCATE + 1;
	private static final int DOWNLOADS_ITEM_IDS = DOWNLOADS_FLUSH + 1;

	// Version of the database schema
	public static final int DATABASE_VERSION = 1;

	private SQLiteDatabase mDatabase = null;
	private String mQueueName;
	private String mDatabaseName;

	/**
	 * Keeps addMatcherUri from registering the paths twice.
	 */
	private boolean isMatcherInitialized = false;

	/**
	 * The order matters: the offset must be set before addMatcherUri builds codes from it. The
	 * queue name is checked and stored before the database opens and the paths are registered. A
	 * null queue name throws before any file is touched.
	 */
	public DownloadsDataTableBuilder(String userName, String queueName, String queuePath
			, int matchersOffset, Context context ) throws VariableNotAssignedException {
		super(null,context);
		mMatcher =  new UriMatcher(UriMatcher.NO_MATCH);
		mMatcherOffset = matchersOffset;

		if(queueName == null){
			throw new VariableNotAssignedException("QueueName is invalid.");
		}
		mQueueName = queueName;

		loadDownloadDatabase(context, queuePath, userName);
		
		addMatcherUri(mMatcher);

	}
	

	/**
	 * The file name depends only on the user, so queues of one user in the same folder share one
	 * file. A single slash is added when missing: /data/q with user bob gives
	 * /data/q/Download_bob.db. queuePath must not be null, since endsWith is called on it.
	 */
	private void loadDownloadDatabase(Context context, String queuePath, String userName) {
		mDatabaseName = String.format("Download_%s.db",userName);
		String databasePath = queuePath + (queuePath.endsWith("/")?"":"/") + getDataBaseName();
		
		mDatabase = context.openOrCreateDatabase(databasePath, Context.MODE_PRIVATE, null);

		// Schema steps run in this order on every open. This file's table and index statements use
		// IF NOT EXISTS, so reopening an existing file keeps its rows.
		if (mDatabase != null) {
			createTables(mDatabase);
			createIndexes(mDatabase);
			createTiggers(mDatabase);
			createViews(mDatabase);
			createViewTriggers(mDatabase);
			purgeDetails(mDatabase);
			preLoadDefaults(mDatabase);
		}
	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	
    /**
     * Removes the offset first, so with offset 100 only codes 100 to 108 are accepted.
     */
    @Override
	public boolean supportsMatch(int match) {
    	int offset = match - getMatcherOffset();
		return offset == DOWNLOADS
				|| offset == DOWNLOADS_ITEM_IDS
				|| offset == DOWNLOAD_ID
				|| offset == DOWNLOADS_LIST
				|| offset == DOWNLOADS_SQLRAW
				|| offset == DOWNLOADS_EXPIRED
				|| offset == DOWNLOADS_TRUNCATE
				|| offset == DOWNLOADS_FLUSH
				|| offset == DOWNLOADS_INFO;
				
	}
    
    /**
     * Checks against this builder's own matcher, so only uris whose authority is the queue name
     * match.
     */
    @Override
	public boolean supportsMatch(Uri contentUri) {
	    int match = mMatcher.match(contentUri);
		return match != UriMatcher.NO_MATCH;
	}

	/**
	 * The root code has no case and returns null; ids, list, info, raw SQL and expired share the
	 * directory type.
	 */
	@Override
	public String getType(int match) {
		
		String type = null;
		switch (match - getMatcherOffset()) {
			case DOWNLOADS_ITEM_IDS:
			case DOWNLOADS_LIST:
			case DOWNLOADS_INFO:
			case DOWNLOADS_SQLRAW:
			case DOWNLOADS_EXPIRED:
					return CONTENTS_TYPE;
			case DOWNLOAD_ID:
					return CONTENT_TYPE;
	
		}
		return type;
	}

	/**
	 * Other codes, including the root, list and ids, delete nothing and return 0.
	 */
	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri,
			String whereClause, String[] whereArgs) throws SQLException {
		String where;
		int count = 0;
		switch (match - getMatcherOffset()) {
	
			case DOWNLOAD_ID : 
					where = "_id = " + uri.getPathSegments().get(0);
	
					if (whereClause != null) {
						where = where + " and (" + whereClause + ")";
					}
					count = db.delete(getTableName(), where, whereArgs);
					break;
		
			// Flush and truncate both delete every row with an always-true clause, so delete
			// reports how many rows were removed.
			case DOWNLOADS_FLUSH :
				count = db.delete(getTableName(), " 1 = 1 ", null);
				break;

			case DOWNLOADS_TRUNCATE:
				count = db.delete(getTableName(), " 1 = 1 ", null);
				break;
			
		}
		return count;
	}

	

	/**
	 * Only the root and list codes insert; every other code returns null without writing.
	 */
	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri,
			ContentValues values) throws SQLException {
		long id = 0;
		Uri newUri = null;

		switch (match - getMatcherOffset()) {
	
			case DOWNLOADS_LIST:
			case DOWNLOADS:
		    	if (!values.containsKey("updatedTimeStamp")){
		    		values.put("updatedTimeStamp",(new Date()).getTime());
		    	}
			
		    	// createdTimeStamp is always reset to now, overriding any caller value, while a
		    	// supplied updatedTimeStamp is kept.
		    	values.put("createdTimeStamp",(new Date()).getTime());
			
		    	id = db.insert(getTableName(), null, values);
			  	break;
			  
		}
		 
		// insert returns -1 on failure, which gives null; otherwise the new id is appended to the
		// request uri.
		if (id > 0) {
			newUri = ContentUris.withAppendedId(uri, id);
		}

		return newUri;
	}


	/**
	 * Cursors here watch the request uri itself. Expired, truncate and flush have no case and
	 * return null.
	 */
	@Override
	public Cursor query(SQLiteDatabase db, int match, Context context,
			Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());

		switch (match - getMatcherOffset()) {

		case DOWNLOADS:
		case DOWNLOADS_LIST:
			cursor = qb.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			cursor.setNotificationUri(context.getContentResolver(), uri);
			break;
		case DOWNLOAD_ID:
			String where_id_Text = "_id = " + uri.getPathSegments().get(0);
			if (selection != null) {
				where_id_Text = where_id_Text + " and (" + selection + ")";
			}
	
			cursor = qb.query(db, projection, where_id_Text, selectionArgs, null,
					null, sortOrder);
			cursor.setNotificationUri(context.getContentResolver(), uri);

			break;

		// Returns a single row with one column holding the matching ids joined by commas, such as
		// 3,5,9, or null when no row matches. Arguments are passed only when a selection exists,
		// and no notification uri is set.
		case DOWNLOADS_ITEM_IDS:
			String ids_Query = "select group_concat(_id) from " + getTableName();

			if(selection != null){
				ids_Query += " where  " + selection; 
			}
			
			cursor = db.rawQuery(ids_Query, selection != null ? selectionArgs : null);
					
			break;

			// The selection is the whole SQL statement, and the projection and sort order are
			// unused.
			case DOWNLOADS_INFO:
				cursor = db.rawQuery(selection, selectionArgs);
  				cursor.setNotificationUri(context.getContentResolver(), uri);
    			break;
    			

			case DOWNLOADS_SQLRAW:
				cursor = db.rawQuery(selection, selectionArgs);
  				cursor.setNotificationUri(context.getContentResolver(), uri);
    			break;
			
		};

		return cursor;
	}

	/**
	 * Only single-row updates by id, read from path segment 0 as in delete; other codes return 0.
	 */
	@Override
	public int update(SQLiteDatabase db, int match, Uri uri,
			ContentValues values, String whereClause, String[] whereArgs) {

		int count = 0;
		switch (match - getMatcherOffset()) {

		case DOWNLOAD_ID:
			String where = "_id = " + uri.getPathSegments().get(0);
			if (whereClause != null) {
				where = where + " and (" + whereClause + ")";
			}
			count = db.update(getTableName(), values, where, whereArgs);

			break;
		}
		return count;
	}

	

	/**
	 * IF NOT EXISTS leaves an existing table and its rows untouched when the file is reopened.
	 */
	@Override
	public boolean createTables(SQLiteDatabase db){

		String sqlSB = "CREATE TABLE IF NOT EXISTS " + getTableName();
		sqlSB += 
		" ( " +
		"_id INTEGER " +
		" PRIMARY KEY AUTOINCREMENT,"+

		"eTag TEXT, " +
		"title TEXT, " +
		"imageURL TEXT, " +
		"imageRESId INTEGER, " +

		"destinationPath TEXT, " +
		"sourceUrl TEXT, " +
		"md5 TEXT, " +
		"state INTEGER, " +

        "userLicenseId INTEGER, " +
        "itemId INTEGER, " +
        "intenComplete TEXT, " +

        "intentProgress TEXT, " +
        "validatedDataCount BIGINT, " +
        "fileSize BIGINT, " +

        "queueOrder INTEGER, " +
        "retryCount INTEGER, " +
        "retryMessage INTEGER, " +
        
        "createdTimeStamp INTEGER, " +
        "updatedTimeStamp INTEGER " +
		" ); " ;

		db.execSQL(sqlSB);

		return true;
	}
	
	@Override
	public String getTableName() {
		return TAG;
	}

	/**
	 * IF NOT EXISTS lets these statements run on every open in loadDownloadDatabase.
	 */
	@Override
	public void createIndexes(SQLiteDatabase db){
		String sql = "CREATE INDEX IF NOT EXISTS idx_" + getTableName()+ "_updatedTimeStamp ON "
				+ getTableName() + "(updatedTimeStamp);";
       	db.execSQL(sql);
		
		sql = "CREATE INDEX IF NOT EXISTS idx_" + getTableName()
				+ "_eTag ON " + getTableName() + "(eTag);";
		db.execSQL(sql);
    }
    
	@Override
	public void addMatcherUri(UriMatcher matcher) {
		
		if (mQueueName != null && !isMatcherInitialized) {
			mMatcher.addURI(mQueueName, "#", getMatcherOffset() + DOWNLOAD_ID);
			mMatcher.addURI(mQueueName, "expired", getMatcherOffset() + DOWNLOADS_EXPIRED);
			mMatcher.addURI(mQueueName, "ids", getMatcherOffset() + DOWNLOADS_ITEM_IDS);
			mMatcher.addURI(mQueueName, "info", getMatcherOffset() + DOWNLOADS_INFO);
			mMatcher.addURI(mQueueName, "sql/raw", getMatcherOffset() + DOWNLOADS_SQLRAW);
			mMatcher.addURI(mQueueName, "sql/truncate", getMatcherOffset() + DOWNLOADS_TRUNCATE);
			mMatcher.addURI(mQueueName, "sql/flush", getMatcherOffset() + DOWNLOADS_FLUSH);
			mMatcher.addURI(mQueueName, "s", getMatcherOffset() + DOWNLOADS_LIST);
			mMatcher.addURI(mQueueName, "", getMatcherOffset() + DOWNLOADS);
			isMatcherInitialized = true;
		}
		
	}

	/**
	 * Drops only tblDownloads; the database stays open.
	 */
	@Override
	public boolean dropTables(SQLiteDatabase db){

		String sql = "drop table " + getTableName() + ";";
       	String errorSQL = "";

		db.execSQL(errorSQL + sql);
		return true;

	}

	@Override
	public String getQueueName() {
		return mQueueName;
	}


	@Override
	public String getDataBaseName() {
		return mDatabaseName ;
	}


	@Override
	public int getMatcherOffset() {
		return mMatcherOffset ;
	}


	@Override
	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}


	/**
	 * Returns the code with the offset still included, ready for the other methods; a uri this
	 * matcher does not know gives UriMatcher.NO_MATCH.
	 */
	@Override
	public int getMatch(Uri contentUri) {
		return mMatcher != null ? mMatcher.match(contentUri) : 0;
	}

}
