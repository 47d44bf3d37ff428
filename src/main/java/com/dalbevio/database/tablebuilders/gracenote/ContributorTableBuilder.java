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
public class ContributorTableBuilder extends DataTableBuilder {
	public final static String CONTENT_TYPE = "vnd.android.cursor.item/vnd.dalbevio.cache/gnContributor";
	public final static String CONTENTS_TYPE = "vnd.android.cursor.dir/vnd.dalbevio.cache/gnContributors";
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalbevio.cache/"+ContributorTableBuilder.TAG); 
	public static final Uri CONTENTS_URI = Uri.parse("content://com.dalbevio.cache/"+ContributorTableBuilder.TAG+"s"); 
	public static final Uri INFO_URI = Uri.parse("content://com.dalbevio.cache/"+ContributorTableBuilder.TAG+"/info"); 
	public static final Uri SQLRAW_URI = Uri.parse("content://com.dalbevio.cache/"+ContributorTableBuilder.TAG+"/sql/raw"); 
	public static final Uri CONTENT_TRUNCATE = Uri.parse("content://com.dalbevio.cache/"+ContributorTableBuilder.TAG+"/sql/truncate"); 
	public static final Uri CONTENT_FLUSH = Uri.parse("content://com.dalbevio.cache/"+ContributorTableBuilder.TAG+"/sql/flush"); 
	private final static String TAG = "gnContributor";
	private final static int CONTRIBUTOR = 600;
	private final static int CONTRIBUTOR_INFO = 601;
	private final static int CONTRIBUTOR_ID = 602;
	private final static int CONTRIBUTOR_LIST = 603;
	private final static int CONTRIBUTOR_SQLRAW = 604;
	private final static int CONTRIBUTOR_EXPIRED = 605;
	private final static int CONTRIBUTOR_TRUNCATE = 606;
	private final static int CONTRIBUTOR_FLUSH = 607;
	private final static int CONTRIBUTOR_FLUSH_ID = 608;
	
	private final String[] mExtTables = new String[]{
			"gnPlaces",
			"gnDates",
			"gnContribution",
			"gnContributorTypes", 
	};
	
	public ContributorTableBuilder(UriMatcher uriMatcher, Context myContext){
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
		if (match ==CONTRIBUTOR_INFO || match ==CONTRIBUTOR 
				|| match ==CONTRIBUTOR_ID|| match ==CONTRIBUTOR_LIST
				|| match ==CONTRIBUTOR_SQLRAW|| match ==CONTRIBUTOR_EXPIRED
				|| match ==CONTRIBUTOR_TRUNCATE
				|| match ==CONTRIBUTOR_FLUSH_ID
				|| match ==CONTRIBUTOR_FLUSH
				)
			return true;
		return false;
	}

	@Override
	public String getType(int match) {
		String ret = null;
		switch (match) {
		case CONTRIBUTOR_ID:
			ret = CONTENT_TYPE;
			break;
		case CONTRIBUTOR_INFO:
		case CONTRIBUTOR_LIST:
		case CONTRIBUTOR_SQLRAW:
		case CONTRIBUTOR_EXPIRED:
			ret = CONTENTS_TYPE;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Puts the id from the Uri in front of the given selection arguments.
	 */
	private static String[] withIdArg(String id, String[] args) {
		if (args == null)
			return new String[]{id};
		String[] ret = new String[args.length + 1];
		ret[0] = id;
		System.arraycopy(args, 0, ret, 1, args.length);
		return ret;
	}

	@Override
	public int delete(SQLiteDatabase dbh,int match, Uri uri, String where, String[] whereArgs) throws SQLException {
		int ret = 0;
		switch (match) {
		case CONTRIBUTOR_ID:
			String IDwhere_Text = IColumns._ID+" = ?";
			if (where!=null)
				IDwhere_Text+=" and ("+where+")";
			ret = dbh.delete(getTableName(), IDwhere_Text, withIdArg(uri.getPathSegments().get(1), whereArgs));
			break;
		case CONTRIBUTOR_TRUNCATE:
			ret = dbh.delete(getTableName(), null, null);
			break;
		case CONTRIBUTOR_FLUSH:
		case CONTRIBUTOR_FLUSH_ID:
			ret = dbh.delete(getTableName(), " 1 = 1 ", null);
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
		case CONTRIBUTOR_ID:
			String docId = uri.getPathSegments().get(1);
			if (docId!=null && docId.length()>0 && !newvalue.containsKey(IColumns._ID))
				newvalue.put(IColumns._ID, docId);
			if (!newvalue.containsKey(IColumns.UPDATED_TIMESTAMP))
				newvalue.put(IColumns.UPDATED_TIMESTAMP, (new Date()).getTime());
			rowID = dbh.replace(getTableName(), null, newvalue);
			break;
		default:
			break;
		}
		if (rowID > 0 && newvalue.getAsString(IColumns._ID) != null)
			ret = CONTENT_URI.buildUpon().appendPath(newvalue.getAsString(IColumns._ID)).build();
		else if (rowID > 0)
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
		case CONTRIBUTOR_ID:
			String IDwhere_Text = IColumns._ID+" = ?";
			if (selection!=null)
				IDwhere_Text+=" and ("+selection+")";
			ret = qb.query(dbh, projection, IDwhere_Text, withIdArg(uri.getPathSegments().get(1), selectArgs), null, null, sortOrder);
			ret.setNotificationUri(ctx.getContentResolver(), CONTENT_URI);
			break;
		case CONTRIBUTOR_SQLRAW:
			ret = dbh.rawQuery(selection, selectArgs);
			ret.setNotificationUri(ctx.getContentResolver(), CONTENT_URI);
			break;
		case CONTRIBUTOR:
		case CONTRIBUTOR_LIST:
			ret = qb.query(dbh, projection, selection, selectArgs, null, null, sortOrder);
			ret.setNotificationUri(ctx.getContentResolver(), CONTENT_URI);
			break;
		case CONTRIBUTOR_INFO:
			ret = dbh.rawQuery(selection, selectArgs);
			ret.setNotificationUri(ctx.getContentResolver(), CONTENT_URI);
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public int update(SQLiteDatabase dbh, int match, Uri uri, ContentValues newvalue, String where, String[] whereArgs) {
		int ret = 0;
		switch (match) {
		case CONTRIBUTOR_ID:
			String IDwhere_Text = IColumns._ID+" = ?";
			if (where!=null)
				IDwhere_Text+=" and ("+where+")";
			ret = dbh.update(getTableName(), newvalue, IDwhere_Text, withIdArg(uri.getPathSegments().get(1), whereArgs));
			break;
		default:
			
			break;
		}
		return ret;
	}

	@Override
	public boolean createTables(SQLiteDatabase dbh) {
		StringBuilder tableSB = new StringBuilder();
		
		// Places
		tableSB.append("CREATE TABLE IF NOT EXISTS "+mExtTables[0]);
		tableSB.append(" ( ");
		tableSB.append(IColumns.IPlaces._ID+"  INTEGER PRIMARY KEY AUTOINCREMENT,");
		tableSB.append(IColumns.IPlaces.PARENT_ID+"  TEXT,");
		tableSB.append(IColumns.IPlaces.PARENT_TYPE+"  TEXT,");
		tableSB.append(IColumns.IPlaces.NAME+"  TEXT,");
		tableSB.append(IColumns.IPlaces.VALUE+"  TEXT,");
		tableSB.append(IColumns.ETAG+" TEXT, ");
		tableSB.append(IColumns.UPDATED_TIMESTAMP+" INTEGER ); ");
		dbh.execSQL(tableSB.toString());
		tableSB.setLength(0);
		
		// Dates
		tableSB.append("CREATE TABLE IF NOT EXISTS "+mExtTables[1]);
		tableSB.append(" ( ");
		tableSB.append(IColumns.IDates._ID+"  INTEGER PRIMARY KEY AUTOINCREMENT,");
		tableSB.append(IColumns.IDates.PARENT_ID+"  TEXT,");
		tableSB.append(IColumns.IDates.PARENT_TYPE+"  TEXT,");
		tableSB.append(IColumns.IDates.NAME+"  TEXT,");
		tableSB.append(IColumns.IDates.VALUE+"  TEXT,");
		tableSB.append(IColumns.ETAG+" TEXT, ");
		tableSB.append(IColumns.UPDATED_TIMESTAMP+" INTEGER ); ");
		dbh.execSQL(tableSB.toString());
		tableSB.setLength(0);
		
		// Contribution
		tableSB.append("CREATE TABLE IF NOT EXISTS "+mExtTables[2]);
		tableSB.append(" ( ");
		tableSB.append(IColumns.IContribution._ID+"  INTEGER PRIMARY KEY AUTOINCREMENT,");
		tableSB.append(IColumns.IContribution.PARENT_ID+"  TEXT,");
		tableSB.append(IColumns.IContribution.PARENT_TYPE+"  TEXT,");
		tableSB.append(IColumns.IContribution.TYPE+"  TEXT,");
		tableSB.append(IColumns.IContribution.TYPE_ID+"  TEXT,");
		tableSB.append(IColumns.IContribution.TYPE_MEDIA_SPACE+"  TEXT,");
		tableSB.append(IColumns.IContribution.CHARACTER+"  TEXT,");
		tableSB.append(IColumns.ETAG+" TEXT, ");
		tableSB.append(IColumns.UPDATED_TIMESTAMP+" INTEGER ); ");
		dbh.execSQL(tableSB.toString());
		tableSB.setLength(0);

		// ContributorTypes
		tableSB.append("CREATE TABLE IF NOT EXISTS "+mExtTables[3]);
		tableSB.append(" ( ");
		tableSB.append(IColumns.IContributorTypes._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,");
		tableSB.append(IColumns.IContributorTypes.PARENT_ID+"  TEXT,");
		tableSB.append(IColumns.IContributorTypes.PARENT_TYPE+"  TEXT,");
		tableSB.append(IColumns.IContributorTypes.RANK+"  TEXT,");
		tableSB.append(IColumns.IContributorTypes.NAME+"  TEXT,");
		tableSB.append(IColumns.ETAG+" TEXT, ");
		tableSB.append(IColumns.UPDATED_TIMESTAMP+" INTEGER ); ");
		dbh.execSQL(tableSB.toString());
		tableSB.setLength(0);
		
		// Contributor
		tableSB.append("CREATE TABLE IF NOT EXISTS "+getTableName());
		tableSB.append(" ( ");
		tableSB.append(IColumns._ID+"  TEXT PRIMARY KEY,");
		tableSB.append(IColumns.NAME+"  TEXT,");
		tableSB.append(IColumns.RANK+"  TEXT,");
		tableSB.append(IColumns.BIOGRAPHY+"  TEXT,");
		tableSB.append(IColumns.FULL+"  INTEGER,");
		tableSB.append(IColumns.ETAG+" TEXT, ");
		tableSB.append(IColumns.UPDATED_TIMESTAMP+" INTEGER ); ");
		dbh.execSQL(tableSB.toString());
		
		return true;
	}

	@Override
	public String getTableName() {
		return ContributorTableBuilder.TAG;
	}

	@Override
	public void createIndexes(SQLiteDatabase dbh) {
		// execSQL runs only one statement per call
		for (String t : mExtTables) {
			dbh.execSQL("CREATE INDEX idx_"+t+"_"+IColumns.IContribution.PARENT_ID+"_"+IColumns.IContribution.PARENT_TYPE+" ON "+t+"("+IColumns.IContribution.PARENT_ID+","+IColumns.IContribution.PARENT_TYPE+");");
		}
		dbh.execSQL("CREATE INDEX idx_"+getTableName()+"_"+IColumns.UPDATED_TIMESTAMP+" ON "+getTableName()+"("+IColumns.UPDATED_TIMESTAMP+");");
		dbh.execSQL("CREATE INDEX idx_"+getTableName()+"_"+IColumns.ETAG+" ON "+getTableName()+"("+IColumns.ETAG+");");
	}

	@Override
	public void addMatcherUri(UriMatcher um) {
		um.addURI("com.dalbevio.cache", TAG+"/", CONTRIBUTOR);
		um.addURI("com.dalbevio.cache", TAG+"s/", CONTRIBUTOR_LIST);
		um.addURI("com.dalbevio.cache", TAG+"/expired", CONTRIBUTOR_EXPIRED);
		um.addURI("com.dalbevio.cache", TAG+"/info", CONTRIBUTOR_INFO);
		um.addURI("com.dalbevio.cache", TAG+"/sql/raw", CONTRIBUTOR_SQLRAW);
		um.addURI("com.dalbevio.cache", TAG+"/sql/truncate", CONTRIBUTOR_TRUNCATE);
		um.addURI("com.dalbevio.cache", TAG+"/sql/flush", CONTRIBUTOR_FLUSH);
		um.addURI("com.dalbevio.cache", TAG+"/sql/flush/#", CONTRIBUTOR_FLUSH_ID);
		um.addURI("com.dalbevio.cache", TAG+"/*", CONTRIBUTOR_ID);
	}

	@Override
	public boolean dropTables(SQLiteDatabase dbh) {
		String dropSQL="drop table "+getTableName()+";";
		dbh.execSQL(dropSQL+"");
		return true;
	}

	@Override
	/**
	 * Delete the child tables with parent table
	 */
	public void createTiggers(SQLiteDatabase dbh) {
		StringBuilder sqlSB = new StringBuilder();
		sqlSB.append("CREATE TRIGGER IF NOT EXISTS deleteContributorTrigger DELETE ON "+getTableName());
		sqlSB.append(" FOR EACH ROW BEGIN ");
		for (String t : mExtTables) {
			sqlSB.append(" delete from "+t+" where "+IColumns.IContribution.PARENT_ID+" = old."+IColumns._ID+" and "+IColumns.IContribution.PARENT_TYPE+" = '"+GNConstants.PARENT_TYPE_CONTRIBUTOR+"'; ");
		}
		sqlSB.append(" END ");
		dbh.execSQL(sqlSB.toString());
	}

	public interface IColumns extends IBaseColumns{
		/** 
		 * Contributor Name -  A string representing the name of the contributor. This is a required element. 
		 */
		public final static String NAME = "name";
		/** 
		 * Rank - High-level menu category that has the specified media type and genre.  This is a required element. 
		 */
		public final static String RANK = "rank";
		/** 
		 * Biography - A URL directly to the current biography summary page for this contributor, if available. 
		 */
		public final static String BIOGRAPHY = "biography";
		/** 
		 * Full Element - Reserved for future use. 
		 */
		public final static String FULL = "full";
		
		public interface IContribution extends IBaseColumns{
			/** 
			 * Parent ID 
			 */
			public final static String PARENT_ID = "parentId";

			/** 
			 * Parent Type 
			 */
			public final static String PARENT_TYPE = "parentType";

			/**
			 * Type - <type> element of the <contribution> group. 
			 * Returns the subtype descriptor for the contributor’s role. For example, if the role is performer, this element will contain the contributor’s 
			 * instrument specified. If the contributor role is producer, this element will contain the producer’s specific responsibility (for example, 
			 * producer, vice president of video production, president of status productions). 
			 */
			public final static String TYPE = "type";

			/**
			 * Type - <typeId> element of the <contribution> group. 
			 * Returns a GracenoteTM-assigned media space specific identifier that uniquely identifies an instance of type information.
			 */
			public final static String TYPE_ID = "typeId";

			/**
			 * Type Media Space - <typeMediaSpace> element of the <contribution> group. 
			 * Returns the Media space value for the <type> element.
			 */
			public final static String TYPE_MEDIA_SPACE = "typeMediaSpace";

			/**
			 * Character - The value of the character the actor played. 
			 */
			public final static String CHARACTER = "character";
		}
		public interface IContributorTypes extends IBaseColumns{
			/** 
			 * Parent ID 
			 */
			public final static String PARENT_ID = "parentId";

			/** 
			 * Parent Type 
			 */
			public final static String PARENT_TYPE = "parentType";

			/**
			 * Rank - The rank is the categorical role type. See <contributors> for values. An Actor can have the same 
			 * rank value set at both high level and lower levels, in parallel, provided that the children element set 
			 * contain different values.. 
			 */
			public final static String RANK = "rank";

			/**
			 * Name - The name of the specific role the contributor played. This may contain specific names for a person 
			 * instead of a category of contributor. 
			 */
			public final static String NAME = "name";
		}
		public interface IPlaces extends IBaseColumns{
			/** 
			 * Parent ID 
			 */
			public final static String PARENT_ID = "parentId";

			/** 
			 * Parent Type 
			 */
			public final static String PARENT_TYPE = "parentType";

			/** 
			 * Place Name - A string representing the name of the place that this contributor is associated with.
			 * A different place name should be returned for each potential place type (for example, birth, death, residence). 
			 * For places, the place context or name (for example, birth, death, residence) should be returned in the @name attribute of the 
			 * <value> tag. There can be numerous places returned for information sets that have more than one value for the place context. 
			 */
			public final static String NAME = "name";

			/** 
			 * Place Value - Place values must include at minimum a city and state. No restrictions on length. 
			 */
			public final static String VALUE = "value";

		}
		public interface IDates extends IBaseColumns{
			/** 
			 * Parent ID 
			 */
			public final static String PARENT_ID = "parentId";

			/** 
			 * Parent Type 
			 */
			public final static String PARENT_TYPE = "parentType";

			/** 
			 * Date Name - A string representing the date context of the value. Examples are birth, death, first_concert. 
			 * It is possible, and very common, to have the same <name> attribute value with multiple <value> attributes 
			 * (for example, you could have three dates for person x with <name> = death and <value> = 1900-01-01, 
			 * 1908-01-01, 1925-01-01. This could occur where the exact day of death was not known and the first 
			 * date transmitted could be beginning date of death window and so on.
			 */
			public final static String NAME = "name";


			/** 
			 * Date Value -  There are four possible formats to this element: 
			 * YYYY - This format is used if only the year is known. 
			 * YYYY-MM - This format is used if the month is known but the day is not. 
			 * YYYY-MM-DD - This format is used if the day of the month is known. 
			 * YYYY-MM-DDK - This format is used if some approximation info is associated with the date. The K field will include an indicator. 
			 * Date (unknown)
			 * K - Unknown Approximate Date 
			 * c - Circa (about) 
			 * + - Date is equal to or after value given. 
			 * - - Date is equal to or before value given. 
			 */
			public final static String VALUE = "value";
		}
	}
}
