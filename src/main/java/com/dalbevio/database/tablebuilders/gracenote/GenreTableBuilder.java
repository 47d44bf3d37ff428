/*
 * Manages the single gnGenre cache table behind content Uris under com.dalbevio.cache. The table
 * has a text _ID primary key, a name, and the shared ETAG and timestamp columns. The constructor
 * registers its paths in the given UriMatcher, and a caller passes each matched code to query,
 * insert, update or delete, which switch on it. Single-row Uris carry a numeric id that is placed
 * directly in the where text, and flush removes rows older than seven days. createTables must run
 * before createIndexes.
 */
package com.dalbevio.database.tablebuilders.gracenote;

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
 * A DataTableBuilder implementation to construct/manage/flush tables and Uris
 *
 */
public class GenreTableBuilder extends DataTableBuilder {
	public final static String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/gnGenre";
	public final static String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/gnGenres";
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/"+GenreTableBuilder.TAG); 
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/"+GenreTableBuilder.TAG+"s"); 
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/"+GenreTableBuilder.TAG+"/info"); 
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/"+GenreTableBuilder.TAG+"/sql/raw"); 
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/"+GenreTableBuilder.TAG+"/sql/truncate"); 
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/"+GenreTableBuilder.TAG+"/sql/flush"); 
	/**
	 * This is a compile-time constant, so the Uri fields above that use it see "gnGenre" rather
	 * than null.
	 */
	private final static String TAG = "gnGenre";
	/**
	 * Codes 100 to 107 must stay distinct from those of any other builder in the same UriMatcher;
	 * 100 equals GNConstants.DB_GENRE.
	 */
	private final static int GENRE = 100;
	private final static int GENRE_INFO = 101;
	private final static int GENRE_ID = 102;
	private final static int GENRE_LIST = 103;
	private final static int GENRE_SQLRAW = 104;
	private final static int GENRE_EXPIRED = 105;
	private final static int GENRE_TRUNCATE = 106;
	private final static int GENRE_FLUSH = 107;

	
	public GenreTableBuilder(UriMatcher uriMatcher, Context myContext){
		super(uriMatcher, myContext);
		addMatcherUri(uriMatcher);
	}
	/**
	 * Data Table Version
	 */

	public int getTableVersion(){
		return 1;
	}
	
	@Override
	public boolean supportsMatch(int match) {
		// Claims all eight codes from 100 to 107, so the caller routes them to this builder.
		if (match ==GENRE_INFO || match ==GENRE 
				|| match ==GENRE_ID|| match ==GENRE_LIST
				|| match ==GENRE_SQLRAW|| match ==GENRE_EXPIRED
				|| match ==GENRE_TRUNCATE
				|| match ==GENRE_FLUSH)
			return true;
		return false;
	}

	@Override
	public String getType(int match) {
		// GENRE, TRUNCATE and FLUSH have no case, so they get null.
		String ret = null;
		switch (match) {
		case GENRE_ID:
			ret = CONTENT_TYPE;
			break;
		case GENRE_INFO:
		case GENRE_LIST:
		case GENRE_SQLRAW:
		case GENRE_EXPIRED:
			ret = CONTENTS_TYPE;
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public int delete(SQLiteDatabase dbh, int match, Uri uri, String where, String[] whereArgs) throws SQLException {
		int ret = 0;
		switch (match) {
		case GENRE_ID:
			// Segment 1 is the id in gnGenre/<id>. The # pattern in addMatcherUri admits only
			// digits there, and whereArgs bind only the caller's own placeholders.
			String IDwhere_Text = IColumns._ID+" = "+uri.getPathSegments().get(1);
			if (where!=null)
				IDwhere_Text+=" and ("+where+")";
			ret = dbh.delete(getTableName(), IDwhere_Text, whereArgs);
			break;
		case GENRE_TRUNCATE:
			// A null where clause removes every row.
			ret = dbh.delete(getTableName(), null, null);
			break;
		case GENRE_FLUSH:
			// Removes rows whose timestamp is older than seven days, which is 604,800,000 ms. With
			// a current time of 1,000,000,000,000 the cutoff is 999,395,200,000. Rows with a null
			// timestamp are kept, because a comparison with NULL is never true.
			ret = dbh.delete(getTableName(), IColumns.UPDATED_TIMESTAMP + " < ?", new String[] { String.valueOf((new Date()).getTime() - 7L * 24 * 60 * 60 * 1000) });
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public Uri insert(SQLiteDatabase dbh, int match, Uri uri, ContentValues newvalue) throws SQLException {
		Uri ret = null;
		long rowID = 0;

		switch (match) {
		// Only the bare gnGenre path inserts. A missing timestamp is set to the current time in
		// milliseconds, which changes the caller's ContentValues.
		case GENRE:
			if (!newvalue.containsKey(IColumns.UPDATED_TIMESTAMP))
				newvalue.put(IColumns.UPDATED_TIMESTAMP, (new Date()).getTime());
			// INSERT OR REPLACE overwrites a row with the same _ID. A failure returns -1, so ret
			// stays null.
			rowID = dbh.replace(getTableName(), null, newvalue);
			break;
		default:
			break;
		}
		if (rowID > 0)
			ret = ContentUris.withAppendedId(CONTENT_URI, rowID);
		return ret;
	}

	@Override
	public Cursor query(SQLiteDatabase dbh, int match, Context ctx, Uri uri, String[] projection, String selection, String[] selectArgs,
			String sortOrder) {
		Cursor ret = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		switch (match){
		case GENRE_ID:
			// The same numeric id is placed in the text here. The cursor is notified on
			// CONTENT_URI.
			String IDwhere_Text = IColumns._ID+" = "+uri.getPathSegments().get(1);
			if (selection!=null)
				IDwhere_Text+=" and ("+selection+")";
			ret = qb.query(dbh, projection, IDwhere_Text, selectArgs, null, null, sortOrder);
			ret.setNotificationUri(ctx.getContentResolver(), CONTENT_URI);
			break;
		case GENRE_SQLRAW:
			// Raw and info run the selection itself as a complete SQL statement; projection and
			// sortOrder are ignored.
			ret = dbh.rawQuery(selection, selectArgs);
			ret.setNotificationUri(ctx.getContentResolver(), CONTENT_URI);
			break;
		case GENRE:
		case GENRE_LIST:
			// Queries the whole table, filtered only by the caller's selection.
			ret = qb.query(dbh, projection, selection, selectArgs, null, null, sortOrder);
			ret.setNotificationUri(ctx.getContentResolver(), CONTENT_URI);
			break;
		case GENRE_INFO:
			ret = dbh.rawQuery(selection, selectArgs);
			ret.setNotificationUri(ctx.getContentResolver(), CONTENT_URI);
			break;
		// EXPIRED, TRUNCATE and FLUSH return a null cursor.
		default:
			break;
		}
		return ret;
	}

	@Override
	public int update(SQLiteDatabase dbh, int match, Uri uri, ContentValues newvalue, String where, String[] whereArgs) {
		int ret = 0;
		switch (match) {
		// Only the single-row Uri updates; other codes return 0.
		case GENRE_ID:
			String IDwhere_Text = IColumns._ID+" = "+uri.getPathSegments().get(1);
			if (where!=null)
				IDwhere_Text+=" and ("+where+")";
			ret = dbh.update(getTableName(), newvalue, IDwhere_Text, whereArgs);
			break;
		default:
			
			break;
		}
		return ret;
	}

	@Override
	public boolean createTables(SQLiteDatabase dbh) {
		StringBuilder tableSB = new StringBuilder();
		
		// Re-running skips creation when the table already exists.
		tableSB.append("CREATE TABLE IF NOT EXISTS "+getTableName());
		tableSB.append(" ( ");
		tableSB.append(IColumns._ID+"  TEXT "+" PRIMARY KEY,");
		tableSB.append(IColumns.NAME+"  TEXT,");
		tableSB.append(IColumns.ETAG+" TEXT, ");
		tableSB.append(IColumns.UPDATED_TIMESTAMP+" INTEGER ); ");
		dbh.execSQL(tableSB.toString());
		return true;
	}

	@Override
	public String getTableName() {
		return GenreTableBuilder.TAG;
	}

	@Override
	public void createIndexes(SQLiteDatabase dbh) {
		// The indexes on name, timestamp and etag have no IF NOT EXISTS, so this must run once,
		// after createTables.
		String sql1 = "CREATE INDEX idx_"+getTableName()+"_"+IColumns.NAME+" ON "+getTableName()+"("+IColumns.NAME+");";
		String sql2 = "CREATE INDEX idx_"+getTableName()+"_"+IColumns.UPDATED_TIMESTAMP+" ON "+getTableName()+"("+IColumns.UPDATED_TIMESTAMP+");";
		String sql3 = "CREATE INDEX idx_"+getTableName()+"_"+IColumns.ETAG+" ON "+getTableName()+"("+IColumns.ETAG+");";
		// execSQL runs only one statement per call
		dbh.execSQL(sql1);
		dbh.execSQL(sql2);
		dbh.execSQL(sql3);
	}

	@Override
	public void addMatcherUri(UriMatcher um) {
		// # matches digits only, so expired, info and sql are never taken for an id, whatever
		// order the patterns are added in.
		um.addURI("com.dalbevio.cache", TAG+"/#", GENRE_ID);
		um.addURI("com.dalbevio.cache", TAG+"/", GENRE);
		um.addURI("com.dalbevio.cache", TAG+"s/", GENRE_LIST);
		um.addURI("com.dalbevio.cache", TAG+"/expired", GENRE_EXPIRED);
		um.addURI("com.dalbevio.cache", TAG+"/info", GENRE_INFO);
		um.addURI("com.dalbevio.cache", TAG+"/sql/raw", GENRE_SQLRAW);
		um.addURI("com.dalbevio.cache", TAG+"/sql/truncate", GENRE_TRUNCATE);
		um.addURI("com.dalbevio.cache", TAG+"/sql/flush", GENRE_FLUSH);
	}

	@Override
	public boolean dropTables(SQLiteDatabase dbh) {
		// Fails if gnGenre does not exist.
		String dropSQL="drop table "+getTableName()+";";
		dbh.execSQL(dropSQL+"");
		return true;
	}

	/**
	 * NAME is the only column defined here; _ID, ETAG and UPDATED_TIMESTAMP come from
	 * IBaseColumns.
	 */
	public interface IColumns extends IBaseColumns{
		public final static String NAME = "name";
	}
}
