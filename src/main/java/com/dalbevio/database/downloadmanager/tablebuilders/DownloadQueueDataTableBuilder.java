/*
 * Defines the queue table, the queue item table, their triggers and the view that joins them
 * inside the com.dalbevio.cache provider, and serves the content URIs under tblDownloadQueue. The
 * constructor registers every path on the caller's UriMatcher, and each request's match code is
 * then handled by supportsMatch, getType, query, insert, update or delete here. Queue rows own
 * item rows through downloadQueueId: triggers delete the items when a queue is deleted or its
 * queueState moves off 1, and the view lists only items of queues whose state is 1. getQueueAlias
 * resolves a queue name and user to a stable queueUuid before a row is written.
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
import android.text.TextUtils;

import com.dalbevio.database.DataTableBuilder;
import com.dalbevio.database.downloadmanager.interfaces.IDownloadQueueDataTableBuilder;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.Date;

public class DownloadQueueDataTableBuilder  extends DataTableBuilder implements IDownloadQueueDataTableBuilder{



	private static final String TAG = "tblDownloadQueue";

  
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/tblDownloadQueue";

    
    public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/"+TAG);
    
    /**
     * Column positions in the select built by getQueueAlias, which lists queueUuid first and _id
     * second; change both together.
     */
    private static final int ALIAS_QUEUE_ID_INDEX = 1;
	private static final int ALIAS_QUEUE_UUID_INDEX = 0;
    
    public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "/info");
	
	/**
	 * Match codes are consecutive around this base: 32000 root, 32001 info, 32002 single row, then
	 * 32003 through 32008 for list, raw SQL, expired, truncate, flush and items.
	 */
	private static final int DOWNLOADQUEUES_INFO = 32001;
	
	private static final int DOWNLOADQUEUES = DOWNLOADQUEUES_INFO -1;
	private static final int DOWNLOADQUEUES_ID = DOWNLOADQUEUES_INFO + 1;
    
    public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/"+TAG+ 's');
    public static final String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/"+TAG+ 's';
	private static final int DOWNLOADQUEUES_LIST = DOWNLOADQUEUES_ID +1 ;
	private static final int DOWNLOADQUEUES_SQLRAW = DOWNLOADQUEUES_LIST +1 ;
	private static final int DOWNLOADQUEUES_EXPIRED = DOWNLOADQUEUES_SQLRAW + 1;
	private static final int DOWNLOADQUEUES_TRUNCATE = DOWNLOADQUEUES_EXPIRED + 1;
	private static final int DOWNLOADQUEUES_FLUSH = DOWNLOADQUEUES_TRUNCATE + 1;
	private static final int DOWNLOADQUEUES_ITEMS = DOWNLOADQUEUES_FLUSH + 1;

	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/" + TAG + "/sql/raw");
	
	 
    public static final Uri CONTENT_TRUNCATE = Uri
			.parse("content://com.dalbevio.cache/" + TAG+ "/sql/truncate");
	public static final Uri CONTENT_FLUSH = Uri
			.parse("content://com.dalbevio.cache/" + TAG+ "/sql/flush");


	/**
	 * Child table of items; each row points at its queue through downloadQueueId, which holds the
	 * queue's _id.
	 */
	private static final String DOWNLOADITEMTABLE = "tblDownloadQueueItem";
	private static final String VWRUNNINGQUEUEITEMS = "vwDownloadItemQueue";

	
	
	/**
	 * Registers the paths right away, so the matcher is ready as soon as the builder exists.
	 */
	public DownloadQueueDataTableBuilder(UriMatcher matcher, Context context) {
		super(matcher,context);
		addMatcherUri(matcher);

	}

	@Override
	public int getTableVersion() {
		return 1;
	}

	
	/**
	 * Accepts exactly the nine codes registered in addMatcherUri.
	 */
	@Override
	public boolean supportsMatch(int match) {
		return match == DOWNLOADQUEUES_INFO
				|| match == DOWNLOADQUEUES
				|| match == DOWNLOADQUEUES_ITEMS
				|| match == DOWNLOADQUEUES_ID
				|| match == DOWNLOADQUEUES_LIST
				|| match == DOWNLOADQUEUES_SQLRAW
				|| match == DOWNLOADQUEUES_EXPIRED
				|| match == DOWNLOADQUEUES_TRUNCATE
				|| match == DOWNLOADQUEUES_FLUSH;
	}

	/**
	 * Only the single row returns the item type. List, info, raw SQL and expired return the
	 * directory type, while the root, items, truncate and flush codes fall through to null.
	 */
	@Override
	public String getType(int match) {
		
		String type = null;
		switch (match) {
			case DOWNLOADQUEUES_ID:
					return CONTENT_TYPE;
			case DOWNLOADQUEUES_LIST:
			case DOWNLOADQUEUES_INFO:
			case DOWNLOADQUEUES_SQLRAW:
			case DOWNLOADQUEUES_EXPIRED:
					return CONTENTS_TYPE;
	
		}
		return type;
	}

	/**
	 * Codes without a case, including the root, list and expired, delete nothing and return 0.
	 * Deleting queue rows fires the delete trigger from createTiggers, which also removes their
	 * item rows.
	 */
	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri,
			String whereClause, String[] whereArgs) throws SQLException {
		String where;
		int count = 0;
		switch (match) {
	
			// The uri is tblDownloadQueue/<id>, so segment 1 is the id: tblDownloadQueue/7 gives
			// _id = 7. Any caller clause is ANDed in parentheses so its ORs cannot widen the
			// match.
			case DOWNLOADQUEUES_ID : 
					where = "_id = " + uri.getPathSegments().get(1);
	
					if (whereClause != null) {
						where = where + " and (" + whereClause + ")";
					}
					count = db.delete(getTableName(), where, whereArgs);
					break;
		
			// Flush and truncate behave the same. An always-true clause removes every queue row,
			// and the trigger removes their items, and delete reports the number of queue rows
			// removed.
			case DOWNLOADQUEUES_FLUSH :
				count = db.delete(getTableName(), " 1 = 1 ", null);
				break;

			case DOWNLOADQUEUES_TRUNCATE:
				count = db.delete(getTableName(), " 1 = 1 ", null);
				break;
			
			// Removes item rows directly by the caller's clause; the queue rows stay.
			case DOWNLOADQUEUES_ITEMS:
				count = db.delete(DOWNLOADITEMTABLE, whereClause, whereArgs);

				break;
			
		}
		return count;
	}

	

	/**
	 * Both tables are written with replace, so a row whose _id, or in the queue table whose
	 * queueUuid, already exists is replaced rather than duplicated. getQueueAlias fills those two
	 * keys so a known queue is overwritten in place.
	 */
	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri,
			ContentValues values) throws SQLException {
		long id = 0;
		Uri newUri = null;

		// Stamps the current time in milliseconds when the caller gave none; this runs for every
		// code, item rows included.
		if (!values.containsKey("updatedTimeStamp")){
			values.put("updatedTimeStamp",(new Date()).getTime());
		}
	
		 switch (match) {
	
			case DOWNLOADQUEUES_ITEMS:
				id = db.replace(DOWNLOADITEMTABLE, null, values);
				break;
			default:
				id = db.replace(getTableName(), null, values);
			break;
		}
		 
		// replace returns -1 on failure, so a null uri means nothing was written. The id is always
		// appended to the queue CONTENT_URI, even for an item row.
		if (id > 0) {
			newUri = ContentUris.withAppendedId(CONTENT_URI, id);
		}

		return newUri;
	}


	/**
	 * Starts from the queue table, and the items case swaps in the view. Every returned cursor
	 * watches CONTENT_URI, so a change notified on that uri refreshes any of them. Codes without a
	 * case, such as expired, truncate and flush, return null.
	 */
	@Override
	public Cursor query(SQLiteDatabase db, int match, Context context,
			Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());

		switch (match) {

		case DOWNLOADQUEUES:
		case DOWNLOADQUEUES_LIST:
			cursor = qb.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
			break;
		case DOWNLOADQUEUES_ID:
			// Same id rule as delete: segment 1 of tblDownloadQueue/<id>, with the caller's
			// selection ANDed in parentheses.
			String where_id_Text = "_id = " + uri.getPathSegments().get(1);
			if (selection != null) {
				where_id_Text = where_id_Text + " and (" + selection + ")";
			}
	
			cursor = qb.query(db, projection, where_id_Text, selectionArgs, null,
					null, sortOrder);
			cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);

			break;
    			
			// For info and raw SQL the selection is the whole SQL statement, run as given with its
			// arguments; the projection and sort order are ignored.
			case DOWNLOADQUEUES_INFO:
				cursor = db.rawQuery(selection, selectionArgs);
  				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
    			    			
    			break;
    			
			case DOWNLOADQUEUES_SQLRAW:
				cursor = db.rawQuery(selection, selectionArgs);
  				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
    			break;
    			
			// Reads the view built in createViews, so only items of queues whose queueState is 1
			// come back. The sort is fixed to newest updatedTimeStamp first, and the caller's
			// sortOrder is ignored.
			case DOWNLOADQUEUES_ITEMS:
				qb.setTables(VWRUNNINGQUEUEITEMS);
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, "updatedTimeStamp desc");

				cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);

			
			break;
				
			default:
				cursor = null;
		};

		return cursor;
	}

	/**
	 * Only single-row updates are handled; any other code changes nothing and returns 0. Changing
	 * queueState fires the update trigger, which drops the queue's items when the new state is not
	 * 1.
	 */
	@Override
	public int update(SQLiteDatabase db, int match, Uri uri,
			ContentValues values, String whereClause, String[] whereArgs) {

		int count = 0;
		switch (match) {

		case DOWNLOADQUEUES_ID:
			String where = "_id = " + uri.getPathSegments().get(1);
			if (whereClause != null) {
				where = where + " and (" + whereClause + ")";
			}
			count = db.update(getTableName(), values, where, whereArgs);

			break;
		}
		return count;
	}

	

	/**
	 * Both tables use IF NOT EXISTS, so calling this again leaves existing tables and rows alone.
	 */
	@Override
	public boolean createTables(SQLiteDatabase db){

		StringBuilder sqlSB = new StringBuilder();
		
		
		sqlSB.append("CREATE TABLE IF NOT EXISTS " + getTableName());
		sqlSB.append(" ( ");
		sqlSB.append("_id  INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlSB.append("queueId TEXT, ");
		sqlSB.append("userName TEXT, ");
		sqlSB.append("queueUuid TEXT, ");
		sqlSB.append("name TEXT, ");
		sqlSB.append("queuePath TEXT, ");
		sqlSB.append("queuePathCanonical TEXT, ");
		sqlSB.append("queueState TEXT, ");
		sqlSB.append("threadPoolId INTEGER, ");
		sqlSB.append("createdTimeStamp INTEGER, ");
		sqlSB.append("updatedTimeStamp INTEGER ); ");

		
		db.execSQL(sqlSB.toString());
		sqlSB.setLength(0);

		sqlSB.append("CREATE TABLE IF NOT EXISTS " + DOWNLOADITEMTABLE);
		sqlSB.append(" ( ");
		sqlSB.append("_id  INTEGER PRIMARY KEY AUTOINCREMENT,");
		// Holds the owning queue's _id; the delete and update triggers and the view all join on
		// it.
		sqlSB.append("downloadQueueId TEXT, ");
		sqlSB.append("remoteDownloadQueueId TEXT, ");
		sqlSB.append("queueDownloadQueueUri TEXT, ");
		sqlSB.append("queuePathCanonical TEXT, ");
		sqlSB.append("downloadState INTEGER, ");

		sqlSB.append("updatedTimeStamp INTEGER ); ");

		 
		
		db.execSQL(sqlSB.toString());
		return true;
	}
	
	@Override
	public String getTableName() {
		return TAG;
	}

	/**
	 * The unique index on queueUuid lets insert's replace overwrite a queue by its uuid, so a
	 * second queue with the same uuid replaces the first.
	 */
	@Override
	public void createIndexes(SQLiteDatabase db){
		String sql = "CREATE INDEX idx_" + getTableName()+ "_updatedTimeStamp ON "
				+ getTableName() + "(updatedTimeStamp);";
       	db.execSQL(sql);
		
       	sql = "CREATE INDEX idx_" + getTableName()+ "_queueId_userName ON "
				+ getTableName() + "(queueId,userName);";
       	db.execSQL(sql);
		     	
		sql = "CREATE UNIQUE INDEX idx_" + getTableName()
				+ "_queueUuid ON " + getTableName() + "(queueUuid);";
		db.execSQL(sql);
    }
    
	/**
	 * All paths use the com.dalbevio.cache authority. The list and items paths sit under the
	 * plural tblDownloadQueues and the others under tblDownloadQueue. The # wildcard matches only
	 * numeric segments, so tblDownloadQueue/expired and tblDownloadQueue/info reach their own
	 * codes.
	 */
	@Override
	public void addMatcherUri(UriMatcher matcher) {
		matcher.addURI("com.dalbevio.cache", TAG + "/#", DOWNLOADQUEUES_ID);
		matcher.addURI("com.dalbevio.cache", TAG + "/", DOWNLOADQUEUES);
		matcher.addURI("com.dalbevio.cache", TAG + 's' + "/", DOWNLOADQUEUES_LIST);
		matcher.addURI("com.dalbevio.cache", TAG + "/expired", DOWNLOADQUEUES_EXPIRED);
		matcher.addURI("com.dalbevio.cache", TAG + "/info", DOWNLOADQUEUES_INFO);
		matcher.addURI("com.dalbevio.cache", TAG + "/sql/raw", DOWNLOADQUEUES_SQLRAW);
		matcher.addURI("com.dalbevio.cache", TAG + "/sql/truncate", DOWNLOADQUEUES_TRUNCATE);
		matcher.addURI("com.dalbevio.cache", TAG + "/sql/flush", DOWNLOADQUEUES_FLUSH);
		matcher.addURI("com.dalbevio.cache", TAG + 's' + '/' + "items", DOWNLOADQUEUES_ITEMS);
       
	}

	/**
	 * Drops only the queue table; the item table and the view are left in place.
	 */
	@Override
	public boolean dropTables(SQLiteDatabase db){

		String sql = "drop table " + getTableName() + ";";
       	String errorSQL = "";

		db.execSQL(errorSQL + sql);
		return true;

	}

	/**
	 * Two triggers keep items tied to their queue. The first removes all items of each deleted
	 * queue row.
	 */
	@Override
	public void createTiggers(SQLiteDatabase db){

		StringBuilder sqlSB = new StringBuilder();

		sqlSB.append("CREATE TRIGGER IF NOT EXISTS onDelete_" + getTableName() + "_Trigger DELETE ON " + getTableName());
		sqlSB.append(" FOR EACH ROW BEGIN ");
		sqlSB.append(" delete from " + DOWNLOADITEMTABLE + " where downloadQueueId = old._id;");
		sqlSB.append(" END ");

		db.execSQL(sqlSB.toString());

		sqlSB.setLength(0);
		// Fires only when queueState is set by an update. It deletes the queue's items unless the
		// new state is 1, so moving a queue from 1 to 2 empties it, while setting 1 keeps them.
		sqlSB.append("CREATE TRIGGER IF NOT EXISTS onUpdate_" + getTableName() + "_Trigger UPDATE OF queueState ON " + getTableName());
		sqlSB.append(" BEGIN ");
		sqlSB.append(" delete from " + DOWNLOADITEMTABLE );
		sqlSB.append(" where downloadQueueId = new._id");
		sqlSB.append(" and 1 <> new.queueState;");
		sqlSB.append(" END ");

		db.execSQL(sqlSB.toString());
	}

	// Returns the stored uuid of the queue, or a new random one if the queue is unknown.
	@Override
	public String getQueueAlias(SQLiteDatabase db, String username, final String queueName, ContentValues contentValues) {
		// Looks up the queue by name and user. String.valueOf turns a null name or user into the
		// text "null", which is then matched literally.
		String queueUUID = null;

		String staticColumns = " from " + getTableName();
		String where = " where name = ?";
		String whereAnd = " and userName = ?";

		String sql = " select " + " queueUuid," + " _id" + staticColumns + where + whereAnd;

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(queueName), String.valueOf(username) });

		if(cursor != null){
			try{
				if(cursor.moveToFirst()){
					queueUUID = cursor.getString(ALIAS_QUEUE_UUID_INDEX);

					// A found uuid also copies the row's _id and uuid into contentValues, so an
					// insert with those values replaces the existing row instead of adding one.
					if(!TextUtils.isEmpty(queueUUID) && contentValues != null){
						contentValues.put("_id", Long.valueOf(cursor.getLong(ALIAS_QUEUE_ID_INDEX)));
						contentValues.put("queueUuid", queueUUID);
					}
				}

			}finally{
				cursor.close();
			}
		}

		// When no row matched or its uuid was empty, a new value is made. contentValues then gets
		// only queueUuid and no _id, so the insert adds a new row.
		if(TextUtils.isEmpty(queueUUID)){
			queueUUID = UUID.randomUUID().toString();

			if(!TextUtils.isEmpty(queueUUID) && contentValues != null){
				contentValues.put("queueUuid", queueUUID);
			}
		}

		return queueUUID;
	}

	/**
	 * Runs the base class views first, then adds the item view.
	 */
	@Override
	public void createViews(SQLiteDatabase db){
		super.createViews(db);

		StringBuilder sqlSB = new StringBuilder();
		sqlSB.append("CREATE VIEW IF NOT EXISTS " + VWRUNNINGQUEUEITEMS + " as ");

        sqlSB.append(" select (");
        sqlSB.append("'content://' || queueUuId || '/' || " +DOWNLOADITEMTABLE + "._id");
        sqlSB.append(") as downloadQueueItemUri ");
		sqlSB.append(" ," + DOWNLOADITEMTABLE + ".updatedTimeStamp ");
        sqlSB.append(" ," + DOWNLOADITEMTABLE + ".downloadState ");
		sqlSB.append(" ,userName ");
        sqlSB.append(" ,name ");
		sqlSB.append(" ," +getTableName()+".");
        // The queue's own _id is exposed as queueId, not the queueId text column of the queue
        // table.
        sqlSB.append("_id as queueId");
		sqlSB.append(" , queueUuid ");
		sqlSB.append(" FROM " + getTableName() + " JOIN " + DOWNLOADITEMTABLE);
		
		sqlSB.append(" ON ");
		sqlSB.append(getTableName() + "._id");
		sqlSB.append(" = ");
		sqlSB.append(DOWNLOADITEMTABLE + ".downloadQueueId ");
		// Only queues with queueState 1 contribute rows, and the inner join also drops items whose
		// downloadQueueId matches no queue.
		sqlSB.append(" WHERE queueState = 1; ");

		db.execSQL(sqlSB.toString());

	}

}
